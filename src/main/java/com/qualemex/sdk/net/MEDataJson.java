/*
 * Narrows MEFrameDataJson's init to return MEDataJson, so a call such as new
 * MEDataJson().init(body) can be chained; the one-argument form passes check_info as false.
 */
package com.qualemex.sdk.net;

import com.qualemex.game.MEFrameDataJson;

/**
 * 平台应答 {errno, errmsg, data}，解析由 MEFrameDataJson 完成。
 */
public class MEDataJson extends MEFrameDataJson {

    public MEDataJson init(String jsonString) {
        return init(jsonString, false);
    }

    @Override
    public MEDataJson init(String jsonString, boolean check_info) {
        super.init(jsonString, check_info);
        return this;
    }
}
