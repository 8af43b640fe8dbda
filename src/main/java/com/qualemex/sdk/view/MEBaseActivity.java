/*
 * Base activity for the SDK screens: during creation it removes the window title bar and locks the
 * screen orientation from the shared MEVar.orientation value.
 */
package com.qualemex.sdk.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.qualemex.game.MEVar;

/**
 * atme sdk activity基类
 * 用于去除标题栏并设置横竖屏方向
 */
public class MEBaseActivity extends FragmentActivity {
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // This must run before any content view is set, so subclasses should call super.onCreate
        // before they call setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // orientation为0时横屏，否则竖屏
        if (MEVar.orientation == 0 ){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        }
        
    }
}
