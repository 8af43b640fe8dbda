/*
 * Exiter without any exit screen: every call reports onNo3rdExiterProvide to the callback at once.
 */
package com.qualemex.game;

import android.app.Activity;

public class MEExiterEmpty implements MEExiter {
    @Override
    public void exit(Activity context, MEExitCallback callback) {
        callback.onNo3rdExiterProvide();
    }
};
