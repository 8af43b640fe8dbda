/*
 * Payment contract: on Android, fixed or unfixed payments are started from a context; on iOS,
 * channel pay parameters are returned as a JSON string.
 */
package com.qualemex.game;

import android.content.Context;

public interface MECharger {
    //android中需要实现的方法
    public void payFixed(Context cxt, MEPayParam cp);
    public void payUnFixed(Context cxt, MEPayParam cp);

    //ios中需要实现的方法
    //返回的结果为一个json,该json会透传给lua层的回调,供ME内部使用,具体格式为: {"channel":"anzhi","et":10,"gi":"yibao","id":"aliyibao","kb":"anzhi"}
    public String getChannelPayParams(MEPayParam cp);
}
