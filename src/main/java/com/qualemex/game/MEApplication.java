package com.qualemex.game;

import android.app.Application;

/**
 * 使用SDK的游戏的Application基类。游戏的Application应为它或它的子类，登录时会检查
 */
public class MEApplication extends Application {
}
