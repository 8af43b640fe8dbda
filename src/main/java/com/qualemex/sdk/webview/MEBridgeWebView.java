/*
 * A WebView subclass that installs the given chrome and page clients when it is built and, once
 * setup() is called, applies focus, zoom, JavaScript, caching and storage settings and switches to
 * software rendering. The storage settings are applied by method name through MEBridgeReflect. The
 * database path comes from the application's private "database" directory.
 */
package com.qualemex.sdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class MEBridgeWebView extends WebView {
	// The context given to the constructor, kept so setup() can reach the application context for
	// the database directory.
	protected Context mBrige;

	@SuppressWarnings("deprecation")
	public MEBridgeWebView(Context context, WebChromeClient chromeClient, WebViewClient webViewClient) {
		super(context);
		mBrige = context;
		// A null chrome client is replaced by a plain WebChromeClient, while the page client is
		// passed on exactly as given.
		setWebChromeClient(chromeClient == null ? new WebChromeClient() : chromeClient);
		setWebViewClient(webViewClient);
	}

	// Settings are applied only when this is called; until then the view keeps WebView defaults
	// apart from its two clients.
	public void setup() {
		setInitialScale(0);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);

		requestFocusFromTouch();
		requestFocus();
		setFocusable(true);

		WebSettings setting = getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setNeedInitialFocus(true);
		setting.setSaveFormData(false);
		setting.setSavePassword(false);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The runtime settings class is captured so the calls below can look up each setter by
		// name and parameter types through MEBridgeReflect.
		Class<?> webSettingCls = setting.getClass();
		disableGPU();
		MEBridgeReflect.invokeMethod(webSettingCls, setting, "setDomStorageEnabled", new Class[] { boolean.class },
				new Object[] { true });

		MEBridgeReflect.invokeMethod(webSettingCls, setting, "setPageCacheCapacity", new Class[] { int.class },
				new Object[] { 20 });
		MEBridgeReflect.invokeMethod(webSettingCls, setting, "setDatabaseEnabled", new Class[] { boolean.class },
				new Object[] { true });

		// getDir creates the private directory if it does not exist yet, so the path handed to
		// setDatabasePath points at a real folder.
		String databasePath = mBrige.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		MEBridgeReflect.invokeMethod(webSettingCls, setting, "setDatabasePath", new Class[] { String.class },
				new Object[] { databasePath });
	}

	/**
	 * Switches the view to software rendering on API level 11 and above.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableGPU() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Any exception here is printed and ignored, which leaves the view on its default
				// layer type.
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
