/*
 * Wraps one response body; a null body becomes "", so getBody never returns null.
 */
package com.qualemex.sdk.net;

/**
 * 一次 HTTP 请求的应答正文；连接失败时为空串。
 */
public class MEResponse {
    private final String body;

    public MEResponse(String body) {
        this.body = body == null ? "" : body;
    }

    public String getBody() {
        return body;
    }
}
