/*
 * Wraps an MEResponse so its body can be handed on as JSON text; bodyString returns getBody()
 * unchanged and parses nothing.
 */
package com.qualemex.sdk.net;

/**
 * 应答正文（JSON 文本），交给 MEDataJson / MEFrameDataJson 解析。
 */
public class MEResponseJson {
    private final MEResponse response;

    public MEResponseJson(MEResponse response) {
        this.response = response;
    }

    public String bodyString() {
        return response.getBody();
    }
}
