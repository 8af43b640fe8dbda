/*
 * Shows a short Toast on the main thread. It shows it directly when the caller is already on that
 * thread; otherwise it posts to a Handler bound to the main Looper, so the call returns before the
 * toast appears.
 */
package com.qualemex.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示提示信息。可在任意线程调用，提示总是在主线程显示
 */
public class METoast {

    public static void showMessage(final Context cxt, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
