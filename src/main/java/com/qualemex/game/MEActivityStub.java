/*
 * Hooks that an activity host calls at application start and end and at each matching activity
 * lifecycle callback; each hook gets the activity, except onNewIntent, which gets only the intent.
 */
package com.qualemex.game;

import android.app.Activity;
import android.content.Intent;

public interface MEActivityStub {
    //下面的方法会在ME中Activity层的对应回调中进行回调,注意,该方法因为是被外界调用,所以内部的逻辑不可以阻塞
    public void applicationInit(Activity activity);
    public void applicationDestroy(Activity activity);

    public void onCreate(Activity activity);
    public void onStart(Activity activity);
    public void onRestart(Activity activity);
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onDestroy(Activity activity);
    public void onNewIntent(Intent intent);
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
