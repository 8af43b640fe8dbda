package com.qualemex.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户登录账号等通用处理
 */
public interface MEUserManager {

    /**
     * 用户中心等
     *
     * @param context 上下文
     */
    void userCenter(Activity context);

    /**
     * 判断是否有用户中心
     * @return 是有用户中心
     */
    boolean isHasUserCenter();

    /**
     * 判断是否支持登录切换
     *
     * @return 是支持登录切换
     */
    boolean isSupportChangeAccount();

    /**
     * 切换用户
     *
     * @param context 上下文
     * @param param   要传递的数据
     */
    void changeAccount(Activity context, Bundle param);

    /**
     * 用户登录
     *
     * @param context 上下文
     * @param param   要传递的参数
     */
    void login(Activity context, Bundle param);

    /**
     * 登出
     *
     * @param context 上下文
     * @param param   要传递的参数
     */
    void logout(Activity context, Bundle param);

    /**
     * 提交扩展数据
     *
     * @param context 上下文
     * @param param   参数
     */
    void submitExtendData(Activity context, Bundle param);

    /**
     * 设置用户监听
     *
     * @param context  上下文
     * @param listener 监听
     */
    void setUserListener(Activity context, MEUserListener listener);


}
