package com.qualemex.sdk.webview;

/**
 * 网页加载失败：WebViewClient.onReceivedError给出的描述、错误码和失败的地址
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;
	private final String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
