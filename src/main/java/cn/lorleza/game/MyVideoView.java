/*
 * Plays a bundled video over the game window and reports when it ends back to native code. The
 * static playVideo builds the view on the UI thread, sizes it to fit the screen at a 960x640
 * aspect, attaches it to the window's decor view and starts it. On completion, onVideoFinish
 * clears the playing flag, removes the view and, if a callback handle was set, hands it to the
 * native doLuaFinishCallback. init must run before playback so that both listeners point at this
 * view.
 */
package cn.lorleza.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaeger.sanguo.uc.R;
import com.jaeger.sanguo.uc.SanGuoGame;
import com.jaeger.util.Util;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MyVideoView extends android.widget.VideoView implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
	private int position;  
	private static final String TAG = "VideoView";
	/**
	 * Native callback handle passed to doLuaFinishCallback when playback ends; 0 means no callback
	 * is sent.
	 */
	private int luaOnFinishCallback = 0;
	private boolean playFlag;
	public MyVideoView(Context context) {
        super(context);
	 }
	 public void setPosition(int pos){
		position = pos;
	 }
	 
	 public int getPosition() {
		return position;
	 }
	 
	 public void setPlayFlag(boolean flag){
		 playFlag = flag;
	 }
	 /**
	  * Returns this class's own flag rather than asking the media player; it is false after init
	  * and after onVideoFinish.
	  */
	 public boolean isPlaying(){
		 return playFlag;
	 }
	 
	 public void init(){
		 setOnCompletionListener(this);
		 setOnErrorListener(this);
		 playFlag = false;
		 setPosition(0);
	 }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back shows the game's dialog and then falls through to the menu case, so both keys
		// return true and are consumed; every other key gets the default handling.
		switch (keyCode) {
		   case KeyEvent.KEYCODE_BACK:
			   Cocos2dxGLSurfaceView.dialog.show();
			   // 弹出对话框后同样拦截该按键
		   case KeyEvent.KEYCODE_MENU:
		   	   break;
		   default:
			   ret = super.onKeyDown(keyCode, event);
			   break;
		}
		return ret;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError play error:"+what+","+extra);
		// Returns false, so the error is reported as not handled by this listener.
		return false;
	}
	
	public void setLuaOnFinishCallback(int callback) {
		luaOnFinishCallback = callback;
	}
	
	public  void onCompletion(MediaPlayer mp) { 
		onVideoFinish();
	} 
	
	public native void doLuaFinishCallback(int callback);
	
	public void onVideoFinish() {
		Log.i(TAG, "onVideoFinish");
    	final SanGuoGame context =Util.instance;
    	try {
    		playFlag = false;
	    	if (context != null) {
				final MyVideoView self = this;
				// Both tasks are posted to the UI thread in this order, so the view is removed
				// before the native callback runs; each task catches its own exceptions.
				context.runOnUiThread(new Runnable() {
					public void run() {
						try{
							ViewGroup group = (ViewGroup)context.getWindow().getDecorView();  
							group.removeView(self);
						}catch (Exception e){
							Log.i(TAG, "removeViDeoView error");
							e.printStackTrace();	
						}
					}
		        });
		    	if (luaOnFinishCallback != 0) {
					context.runOnUiThread(new Runnable() {
						public void run() {
							try{
								doLuaFinishCallback(luaOnFinishCallback);
							}catch (Exception e){
								Log.i(TAG, "removeViDeoView error");
								e.printStackTrace();	
							}
						}
			        });
		    	}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//播放视频
	public static void playVideo(final String name, int finishCallback) {
		final SanGuoGame  context = Util.instance;
		if (context != null) {
					context.runOnUiThread(new Runnable() {
						public void run() {
							
							MyVideoView videoView = new MyVideoView(context);
							videoView.init();
							videoView.setLuaOnFinishCallback(finishCallback);
							Log.i(TAG, name);
						     //通过Uri设置路径
						     String path = "android.resource://" + context.getPackageName() + "/" + R.raw.video2;
						     Uri uri = Uri.parse(path);
						     videoView.setVideoURI(uri);
						
						     //设置视频的大小和显示位置
						     int wWidth = Util.sw;
						     int wHeight = Util.sh;
						     Log.i("cocos2d-x-android", " wWidth " + wWidth + " wHeight " + wHeight);
						     int vWidth = 960;
						     int vHeight = 640;
						     Log.i("cocos2d-x-android", " vWidth " + vWidth + " vHeight " + vHeight);
						     // Dividing by the larger ratio makes the view fit inside the screen
						     // in both directions with the same aspect; a 480x480 screen gives
						     // ratios 2 and about 1.33, so ratio 2 and a centered 480x320 view.
						     float wRatio = (float)vWidth/wWidth;
						     float hRatio = (float)vHeight/wHeight;
						     float ratio = Math.max(wRatio, hRatio);
							 vWidth = (int)Math.ceil((float)vWidth/ratio);     
						     vHeight = (int)Math.ceil((float)vHeight/ratio);  
						     FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(vWidth,vHeight);   
						     fl.gravity = Gravity.CENTER;
							 videoView.setLayoutParams(fl);
							 // The view is added straight to the decor view as its last child, so
							 // it draws over the game, and it takes focus so onKeyDown receives
							 // key presses.
							 ViewGroup group = (ViewGroup)context.getWindow().getDecorView();  
							 group.addView(videoView);
						     videoView.requestFocus();
							 videoView.start();
							 videoView.setZOrderMediaOverlay(true);
						}
					 });
				}
		   }
}
