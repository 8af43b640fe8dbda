/*
 * Plays a full-screen intro video over the game window, with a skip button, and reports the end to
 * a callback handle given by the caller. Its state is static and shared: setContext must run first
 * to create the video view and button and to register this object for completion and error events.
 * playVideo does its layout and starts playback on the UI thread, and pause and resume keep the
 * position in between while playFlag is set. Completion, an unhandled error or the skip button all
 * lead to onVideoFinish, which removes both views on the UI thread and queues the finish callback
 * on the GL surface's thread.
 */
package com.jaeger.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.lorleza.game.MyVideoView;

import com.jaeger.sanguo.uc.R;
import com.jaeger.sanguo.uc.SanGuoGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class VideoViewManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * playFlag is true from playVideo until onVideoFinish; position holds the playback offset in
	 * milliseconds saved by pause and restored by resume.
	 */
	static boolean playFlag = false;
	static int position = 0;
	static MyVideoView videoView;

	private static int luaOnFinishCallback;
	public static boolean isPlaying(){
		return playFlag;
	}
	
	private final static String TAG = "VideoView";

	private static VideoViewManager instance;
	static SanGuoGame context;
	
	static Button button;
	/**
	 * Lazily creates the single instance on first call.
	 */
	public  static VideoViewManager getInstance() {
		if (instance == null) {
			instance = new VideoViewManager();
		}
		return instance;
	}
	
	/**
	 * Each call builds a new video view and button; views from an earlier call are no longer
	 * referenced.
	 */
	public void setContext(SanGuoGame cont){
		context = cont;
		videoView = new MyVideoView(context);
		
		button = new Button(context);
		button.setBackgroundResource(R.drawable.v2_button_skip);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onVideoFinish();
			}
		});
		
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
	}
	
	/**
	 * Returning false makes the media player report completion afterwards, so an error also ends
	 * in onVideoFinish.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError play error:" + what + "," + extra);
		return false;
	}

	public static void setLuaOnFinishCallback(int callback){
		VideoViewManager.luaOnFinishCallback = callback;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		onVideoFinish();
	}
	public static void pause(){
		if(playFlag){
			Log.i(TAG, "VideoViewManager pause runOnUiThread22222");
			videoView.pause();
			// The position is read after pausing, so resume continues from where playback stopped.
			position = videoView.getCurrentPosition();
		}
	}
	
	public static void resume(){
		if(playFlag){
			videoView.setVisibility(View.VISIBLE);
			videoView.resume();
			videoView.requestFocus();
			videoView.start();
			// seekTo follows start so the saved offset applies to the restarted playback.
			videoView.seekTo(position);
			videoView.setZOrderMediaOverlay(true);
		}
	}
	public static void playVideo(final String name,final int luaCallback) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The position is reset so a new video starts at zero. name is only logged;
					// the URI always points at the raw logo resource.
					position = 0;
					playFlag = true;
					setLuaOnFinishCallback(luaCallback);
					Log.i(TAG, name);
					Uri uri = Uri.parse("android.resource://" 
		                    + context.getPackageName()  
		                    + "/" + R.raw.logo);    
					videoView.setVideoURI(uri);
					
					int wWidth = Util.sw;
					int wHeight = Util.sh;
					Log.i("cocos2d-x-android"," wWidth "+wWidth+" wHeight "+wHeight);
					int vWidth = 960;
					int vHeight = 640;
					Log.i("cocos2d-x-android"," vWidth "+vWidth+" vHeight "+vHeight);
					// The larger ratio fits the 960x640 video inside the screen while keeping its
					// shape. On a 1280x720 screen, wRatio is 0.75 and hRatio about 0.889, so the
					// video becomes 1080x720.
					float wRatio = (float)vWidth/(float)wWidth;
					float hRatio = (float)vHeight/(float)wHeight;
					float ratio = Math.max(wRatio, hRatio);
					vWidth = (int) Math.ceil((float)vWidth/ratio);
					vHeight = (int) Math.ceil((float)vHeight/ratio);
					
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(vWidth, vHeight);
					fl.gravity = Gravity.CENTER;
					videoView.setLayoutParams(fl);
					ViewGroup group = (ViewGroup) context.getWindow().getDecorView();
					// addView throws if the view already has a parent, so it is removed first.
					group.removeView(videoView); // still there when the last video has not finished
					group.addView(videoView);
					
					int pWidth = 92;
					int pHeight = 47; 
					Log.i("cocos2d-x-android"," vWidth "+vWidth+" vHeight "+vHeight);
					// The skip button uses the same ratio; in the 1280x720 example, 92x47 becomes
					// 104x53.
					pWidth = (int) Math.ceil((float)pWidth/ratio);
					pHeight = (int) Math.ceil((float)pHeight/ratio);
					
					FrameLayout.LayoutParams pfl = new FrameLayout.LayoutParams(pWidth, pHeight);
					Log.i("cocos2d-x-android"," pWidth "+pWidth+" pHeight "+pHeight);
					pfl.gravity = Gravity.TOP|Gravity.LEFT;
					
					button.setLayoutParams(pfl);
					
					group.removeView(button);
					group.addView(button);
					// The button stays hidden for the first 2000 ms and is then shown from the UI
					// thread.
					button.setVisibility(View.INVISIBLE);
					
					new Handler().postDelayed(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                            button.setVisibility(View.VISIBLE);
	                            button.requestLayout();
	                            Log.i("cocos2d-x-android","jak;jsdf;ljasl;djfl;asjdfjlsdjfl;");
	                    }
	            }, 2000);
					
					videoView.requestFocus();
					videoView.start();
					videoView.seekTo(position);
					videoView.setZOrderMediaOverlay(true);
				}
			});
		}
	}
	

	public static void onVideoFinish() {
		Log.i(TAG, "onVideoFinish");
		try {
			// The flag is cleared first so that pause and resume stop acting on the view. If
			// context is null, the outer catch handles the failure.
			playFlag = false;
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						ViewGroup group = (ViewGroup) context.getWindow().getDecorView();
						group.removeView(videoView);
						group.removeView(button);
					}catch(Exception e){
						Log.i(TAG, "removeViDeoView error");
						e.printStackTrace();
					}	
				}
			});
			// The finish callback is queued on the GL surface's thread; errors there are logged
			// and do not propagate.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				public void run() {
					try {
						videoView.doLuaFinishCallback(VideoViewManager.luaOnFinishCallback);
					} catch (Exception e) {
						Log.i(TAG, "removeViDeoView error");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
