/*
 * Default hooks that forward application and activity lifecycle events to the MEStatSDK singleton,
 * except onStart, onNewIntent and onActivityResult, which do nothing.
 */
package com.qualemex.game;

import android.app.Activity;
import android.content.Intent;

public class MEActivityStubBase implements MEActivityStub{

    @Override
    public void applicationDestroy(Activity activity) {
        MEStatSDK.getInstance().applicationDestroy(activity);
    }

    @Override
    public void applicationInit(Activity context) {
        // The flag is set before forwarding, so it is already true while the SDK handles this
        // call.
        MEVar.applicationInit=true;
        MEStatSDK.getInstance().applicationInit(context);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onCreate(Activity context) {
        // Same order as applicationInit: record in MEVar that onCreate ran, then forward the call.
        MEVar.onCreateCalled=true;
        MEStatSDK.getInstance().onCreate(context);
    }
    @Override
    public void onDestroy(Activity context) {
        MEStatSDK.getInstance().onDestroy(context);
    }
    @Override
    public void onNewIntent(Intent intent) {
    }
    @Override
    public void onPause(Activity context) {
        MEStatSDK.getInstance().onPause(context);
    }
    @Override
    public void onRestart(Activity context) {
        MEStatSDK.getInstance().onRestart(context);
    }
    @Override
    public void onResume(Activity context) {
        // Records in MEVar that a resume happened; nothing in this class clears the flag, so it
        // stays true after later pauses.
        MEVar.onResumeCalled=true;
        MEStatSDK.getInstance().onResume(context);
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
        MEStatSDK.getInstance().onStop(context);
    }
}
