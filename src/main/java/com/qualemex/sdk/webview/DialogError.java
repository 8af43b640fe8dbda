/*
 * Throwable for a web page that failed to load, with the given description as its message.
 */
package com.qualemex.sdk.webview;

/**
 * 网页加载失败：WebViewClient.onReceivedError给出的描述
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
