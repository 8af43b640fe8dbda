/*
 * Gives one shared instance, created on the first getInstance call through double-checked locking,
 * whose application and activity lifecycle hooks have empty bodies and do nothing.
 */
package com.qualemex.game;

import android.app.Activity;

public class MEStatSDK {
    private static MEStatSDK instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static MEStatSDK getInstance() {
        if (instance == null) {
            synchronized (MEStatSDK.class) {
                if (instance == null) {
                    instance = new MEStatSDK();
                }
            }
        }
        return instance;
    }

    public void applicationInit(final Activity context) {
    }

    public void onCreate(final Activity context) {
    }

    public void onStop(final Activity context) {
    }

    public void onResume(final Activity context) {
    }

    public void onPause(final Activity context) {
    }

    public void onRestart(final Activity context) {
    }

    public void onDestroy(final Activity context) {
    }

    public void applicationDestroy(final Activity activity) {
    }
}
