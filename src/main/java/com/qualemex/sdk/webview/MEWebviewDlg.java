/*
 * A full-screen translucent dialog that shows a page in an MEBridgeWebView with a close image on
 * top, and reports the outcome to a DialogListener. Page script reports a pay status through
 * setPayStatus, exposed as "Atme", and that status decides what closing the dialog sends to the
 * listener. The web view and close image stay hidden, with a spinner showing, until a page
 * finishes loading. Load errors go to onError and dismiss the dialog. The back key steps through
 * page history first and only then asks for confirmation before closing.
 */
package com.qualemex.sdk.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualemex.game.MEConst;
import com.qualemex.game.atme.MEConfig;
import com.qualemex.sdk.utils.MEUtils;

public class MEWebviewDlg extends Dialog {
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	static final int FB_BLUE = 0xFF6D84B4;
	static final String DISPLAY_STRING = "touch";
	static final String FB_ICON = "icon.png";

	static final int MARGIN = 2;
	static final int PADDING = 2;

	private String mUrl;
	private String htmlData;
	private DialogListener mListener;
	private ProgressDialog mSpinner;
	private MEBridgeWebView mWebView;
	private FrameLayout mContent;
	/**
	 * Stays null until the page calls setPayStatus; payCallback maps null to onCancel, 1 to pay 0,
	 * and any other value to pay -991018.
	 */
	private Integer mStatus = null;
	private ImageView mCrossImage;
	/**
	 * Must be an Activity, because setPayStatus casts it to post work onto the UI thread.
	 */
	private Context mContext;

	@Override
	public void onBackPressed() {
		// After status 1, setPayStatus clears the history, so from then on the back key goes
		// straight to the confirmation prompt.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			AlertDialog.Builder builderTip = new AlertDialog.Builder(mContext);
			builderTip.setTitle(MEConfig.instance().code2msg("local_tip"));
			builderTip.setMessage(MEConfig.instance().code2msg("local_store_not_complete"));
			builderTip.setPositiveButton(MEConfig.instance().code2msg("local_ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Confirming closes through payCallback, the same path as the close image; the
					// negative button does nothing and leaves the dialog open.
					payCallback();
				}
			});
			builderTip.setNegativeButton(MEConfig.instance().code2msg("local_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builderTip.create().show();
		}
	}

	public MEWebviewDlg(Context context, String url, String htmldata, DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mUrl = url;
		htmlData = htmldata;
		mListener = listener;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setCanceledOnTouchOutside(false);
		mSpinner.setMessage("Loading...");

		final Dialog dlg = this;
		// Cancelling the spinner stops the load, and closes the whole dialog only when there is no
		// earlier page to stay on.
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mWebView.stopLoading();
				mSpinner.dismiss();
				if (!mWebView.canGoBack()) {
					dlg.dismiss();
				}
			}

		});


		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContent = new FrameLayout(getContext());
		setCanceledOnTouchOutside(false);

		/* 创建退出按钮 */
		createCrossImage();
		int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();

		setUpWebView(crossWidth / 2);
		// Added after the web view container so the FrameLayout draws the close image on top of
		// the page.
		mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * 创建退出按钮
	 */
	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());

		mCrossImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payCallback();
			}

		});
		Bitmap crossBMP = MEUtils.Bytes2Bitmap(MEConst.BYTES_CROSS_IMAGE);
		mCrossImage.setImageBitmap(crossBMP);
		// Kept hidden until onPageFinished, so the user cannot close the dialog before the first
		// page has loaded.
		mCrossImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Traced examples: status 1 sends a bundle with pay=0, status 2 sends pay=-991018, and no
	 * status calls onCancel; the dialog is dismissed in every case.
	 */
	private void payCallback() {
		if (mStatus == null) {
			mListener.onCancel();
		} else if (1 == mStatus) {

			Bundle b = new Bundle();
			b.putInt("pay", 0);
			mListener.onComplete(b);
		} else {
			Bundle b = new Bundle();
			b.putInt("pay", -991018);
			mListener.onComplete(b);
		}
		dismiss();

	}

	private void setUpWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(getContext());

		mWebView = new MEBridgeWebView(getContext(), null, newWebviewClient());

		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this dialog's @JavascriptInterface methods, such as setPayStatus, to page script
		// as the object Atme.
		mWebView.addJavascriptInterface(this, "Atme");

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// If both a URL and HTML are given, both loads are issued, with the HTML load last.
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
		if (htmlData != null) {
			mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
		}

		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);
		webViewContainer.setPadding(0, 0, 0, 0);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);

	}

	/**
	 * Called on the WebView's script thread rather than the UI thread, so clearHistory has to be
	 * posted through runOnUiThread.
	 */
	@JavascriptInterface
	public void setPayStatus(int status) {
		mStatus = status;

		if (1 == mStatus) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.clearHistory();
				}
			});

		}
	}

	public WebViewClient newWebviewClient() {
		return new QWWebviewDlgClient();
	}

	/**
	 * Passing null restores this dialog's own client, which drives the spinner, the reveal and
	 * error reporting.
	 */
	public void updateWebviewClient(WebViewClient webViewClient) {
		if (webViewClient == null) {
			mWebView.setWebViewClient(new QWWebviewDlgClient());
		} else {
			mWebView.setWebViewClient(webViewClient);
		}
	}

	public class QWWebviewDlgClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the request, so the page does not load.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The listener is told first, and then the dialog closes.
			mListener.onError(new DialogError(description, errorCode, failingUrl));
			MEWebviewDlg.this.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown again at the start of each page load, including later navigations within the
			// dialog.
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();

			// The first finished load reveals the page and the close image together.
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
			mCrossImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every method is a no-op by default, so callers override only the callbacks they need.
	 */
	public static class DialogListener {
		public void onComplete(Bundle values) {
		}

		public void onError(DialogError e) {
		}

		public void onCancel() {
		}
	}

}
