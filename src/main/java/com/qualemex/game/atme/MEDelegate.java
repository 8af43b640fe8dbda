/*
 * Callback types used across the SDK, grouped as nested abstract classes that callers subclass
 * inline.
 */
package com.qualemex.game.atme;

import android.os.Bundle;

import com.qualemex.game.MEResult;
import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.net.MEResponse;
import com.qualemex.sdk.net.MEResponseJson;

public class MEDelegate {
    public static abstract class ResumeGame {
        public abstract void resume();
    }

    public static abstract class CommonResult {
        /**
         * Final overload that forwards with an empty Bundle, so subclasses only implement the
         * two-argument form.
         */
        public final void onComplete(MEResult ret) {
            this.onComplete(ret, new Bundle());
        }

        public abstract void onComplete(MEResult ret, Bundle info);
    }

    public static abstract class CommonResultWithDataJson {
        /**
         * Does nothing by default; subclasses receive their data through onComplete(MEDataJson).
         */
        public void onComplete(MEResult ret, Bundle info) {
        }

        public abstract void onComplete(MEDataJson data);
    }

    public static abstract class HttpRequestDelegate {
        /**
         * Wraps the raw response in MEResponseJson and passes it on, so subclasses only implement
         * onComplete.
         */
        public void response(MEResponse response) {
            this.onComplete(new MEResponseJson(response));
        }

        public abstract void onComplete(MEResponseJson data);
    }
}
