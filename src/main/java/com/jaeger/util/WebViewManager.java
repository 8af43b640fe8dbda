/*
 * Shows an announcement page in a WebView laid over the game, and hides it again. setContext must
 * run first, since both calls post work to the activity's UI thread. showAnnouncementView creates
 * a new WebView on each call, scales it from the ratio of the given background width to a
 * reference width, and shows a progress dialog until loading reaches 100 percent. The most recent
 * view is kept in webView, and removeAnnouncementView only sets it to GONE without removing it.
 * The Back key inside the page shows Cocos2dxGLSurfaceView.dialog.
 */
package com.jaeger.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaeger.sanguo.uc.SanGuoGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewManager {
	private static WebViewManager instance = null;
	public  static WebViewManager getInstance() {
		if (instance == null) {
			instance = new WebViewManager();
		}
		return instance;
	}
	static SanGuoGame context = null;
	public void setContext(SanGuoGame context) {
		// The static field is assigned through the instance, so every caller shares the same game
		// context.
		this.context = context;
	}
	
	public static int getCurrAndroidVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	/**
	 * Refers only to the most recent view; earlier views stay in the layout.
	 */
	public static WebView webView = null;

	public static void removeAnnouncementView(){
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The view is hidden, not removed, so repeated shows add views that stay in the
				// hierarchy.
				webView.setVisibility(WebView.GONE);
			}	
        });
	}
	
	public static void showAnnouncementView(final String file,final float bgStartX,final float bgStartY,
			final float bgWidth,final float bgHeight,final int ccbBgWidth){ 
		Log.d("webView", "public static void showAnnouncementView");
		context.runOnUiThread(new Thread(){  
            @SuppressLint("SetJavaScriptEnabled")
			public void run(){  
                // The indeterminate dialog stays up until onProgressChanged reports 100.
                final ProgressDialog myDialog=ProgressDialog.show(context,   // context 
                        null,       // title 
                        "加载中...",    // message 
                        true);   
                Log.e("webView", "tempFile = "+file);
         			WebView wv = new WebView(context){
         				@Override
         				public boolean onKeyDown(int keyCode, KeyEvent event) {
         					// Back falls through to Menu's break, so it shows the exit dialog and
         					// returns true; Menu is consumed, and every other key goes to the
         					// default handling.
         					boolean ret = true;
         					switch (keyCode) {
         					case KeyEvent.KEYCODE_BACK:
         						Cocos2dxGLSurfaceView.dialog.show();
         					case KeyEvent.KEYCODE_MENU:
         						break;
         					default:
         						  	ret = super.onKeyDown(keyCode, event);
         						break;
         					}
         					return ret; 
         				}
         			};
         			webView = wv;
         			WebSettings webSettings = wv.getSettings();
         			DisplayMetrics metrics = new DisplayMetrics();
         			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
         			int screenDensity = metrics.densityDpi; 
         			WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.FAR;
         			Log.e("webView", "screenDensity = "+screenDensity);
         			// Only low, medium and high densities are mapped; any other density keeps FAR.
         			switch (screenDensity)  
         			{  
         			    case DisplayMetrics.DENSITY_LOW:  
         			        zoomDensity = WebSettings.ZoomDensity.CLOSE;  
         			        Log.e("webView", "zoomDensity DENSITY_LOW = "+zoomDensity);
         			        break;  
         			    case DisplayMetrics.DENSITY_MEDIUM:  
         			        zoomDensity = WebSettings.ZoomDensity.MEDIUM;  
         			        Log.e("webView", "zoomDensity DENSITY_MEDIUM = "+zoomDensity);
         			        break;  
         			    case DisplayMetrics.DENSITY_HIGH:  
         			        zoomDensity = WebSettings.ZoomDensity.FAR;  
         			        Log.e("webView", "zoomDensity DENSITY_HIGH = "+zoomDensity);
         			        break;  
         			}  
         			Log.e("webView", "zoomDensity = "+zoomDensity);
         			webSettings.setDefaultZoom(zoomDensity);  
         			webSettings.setDefaultFontSize(10);
         			webSettings.setJavaScriptEnabled(true);
         			webSettings.setSupportZoom(true);  
         			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
         			webSettings.setUseWideViewPort(true);
         			webSettings.setLoadWithOverviewMode(true);
         			// bgWidth is truncated to an int before dividing: for bgWidth 800.7 and
         			// ccbBgWidth 1000, the scale is 80 percent. A zero ccbBgWidth gives float
         			// infinity, which the cast turns into Integer.MAX_VALUE.
         			int viewScale = (int) ((float)((int)bgWidth)/ccbBgWidth*100);
         			
         			wv.setInitialScale(viewScale);
         			Log.e("webView", "viewScala = "+viewScale);
         			wv.setWebChromeClient(new WebChromeClient() {
         				@Override
         				public void onProgressChanged(WebView view, int newProgress) {
         					super.onProgressChanged(view, newProgress);
         					if (newProgress == 100 && null != myDialog && myDialog.isShowing()) {
         						myDialog.dismiss();
         					}
         				}
         			});
         			// The no-cache mode and the cleared cache make each show load the page fresh.
         			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
       		        wv.clearCache(true);
       		        wv.clearHistory();
         			wv.setVisibility(WebView.VISIBLE);
         			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      	    	    wv.getSettings().setDefaultTextEncodingName("utf-8");
         			wv.loadUrl(file);
       	    	    wv.setBackgroundColor(Color.TRANSPARENT);  
         			int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
         			int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
         			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
         					(int)bgWidth, (int)bgHeight);
         			
         			params.gravity = Gravity.CENTER;
         			
         			// Each margin is half the screen size on its axis; on a 1280x720 screen that
         			// is 640 left and right and 360 top and bottom.
         			int leftMargin = screenWidth/2;
         			int topMargin = screenHeight/2;
         			int rightMargin = screenWidth/2;
         			int bottomMargin = screenHeight/2;
         			params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
         			// The view is added to the activity's content, on top of the game's surface.
         			context.addContentView(wv, params);
            }  
        }); 
	}
}
