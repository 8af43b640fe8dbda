/*
 * Starts an exit flow for an activity and reports its outcome to the callback.
 */
package com.qualemex.game;

import android.app.Activity;

public interface MEExiter {
    public void exit(Activity context, MEExitCallback callback);
}
