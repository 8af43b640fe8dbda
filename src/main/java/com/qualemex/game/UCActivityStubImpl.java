/*
 * Activity lifecycle hook for the UC channel. On create it runs the base handling, logs, then
 * starts UC SDK setup through the shared UCWrapper; on destroy it only runs the base handling and
 * logs.
 */
package com.qualemex.game;

import android.app.Activity;
import android.util.Log;

public class UCActivityStubImpl extends MEActivityStubBase {

	 // 本类是一个单例,在程序运行期间，会通过instance()来获取本类的句柄
    private static UCActivityStubImpl uniqueInstance = null;

    /**
     * 获取本类的句柄
     */
    public static UCActivityStubImpl instance() {
        if (uniqueInstance == null)
            uniqueInstance = new UCActivityStubImpl();
        return uniqueInstance;
    }
	
	@Override
    public void onCreate(Activity context) {
	    super.onCreate(context);
	    Log.i("me-uc", "onCreate");
	    // Passing the Activity here is what gives UCWrapper the main activity that its
	    // float-button removal later depends on.
	    UCWrapper.instance().init(context);
    }
	
	@Override
	public void onDestroy(Activity context) {
		super.onDestroy(context);
		Log.i("me-uc", "onDestroy");
	}

}
