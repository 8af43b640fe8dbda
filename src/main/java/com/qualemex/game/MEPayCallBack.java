/*
 * Receives the outcome of a payment request as one MEResult.
 */
package com.qualemex.game;

public interface MEPayCallBack {
    void onPay(MEResult result);
}
