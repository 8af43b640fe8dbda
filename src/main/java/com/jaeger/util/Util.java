/*
 * Gives the game's Java side a set of static helpers: it stores the activity and context, hands
 * them to the video, web view, push and SDK managers, and records the screen size in pixels. It
 * also offers an exit dialog, a network-type check, a device identifier, local notification calls,
 * SDK lifecycle forwarding and GL renderer resume and pause. setContextAndInstance must run first,
 * because getNetworkEnvironment, the update handler and the exit dialog read the context and
 * instance fields it sets. Update checks go through mHandler: updateStart stores a URL and posts
 * UPDATE_START, and the handler then chooses between checking directly and warning first,
 * depending on the network type.
 */
package com.jaeger.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.jaeger.sanguo.uc.SanGuoGame;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Util{
	/** 全局的Activity */
	public static SanGuoGame instance;
	/** 上下文对象 */
	private static Context context;
	/** 开始更新 */
	private static final int UPDATE_START = 1;
	/** 更新管理类 */
	public static PacketUpdateManager mUpdateManager;
	/** 全局的消息处理Handler */
	private static Handler mHandler = new Handler() {
		// The Handler is built without a Looper, so it binds to the thread that first initializes
		// Util. The update manager is created only once, with the apkUrl current at that moment,
		// so a URL from a later updateStart does not reach an existing manager. On Wi-Fi (code 2)
		// it checks for updates directly; otherwise it calls showWarningDialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_START:
				if (mUpdateManager == null) {
					mUpdateManager = new PacketUpdateManager(instance, apkUrl);
				}
				if(getNetworkEnvironment() == 2){  //wifi下进行自动检测
					mUpdateManager.checkUpdateInfo();
				} else {
					mUpdateManager.showWarningDialog();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Screen width and height in pixels, filled by setContextAndInstance and zero until then;
	 * VideoViewManager reads them to fit the video to the screen.
	 */
	public static int sw;
	public static int sh;
	
	public static String apkUrl = "http://gdown.baidu.com/data/wisegame/86ad7bc264a4e5d6/baidushoujizhushou_16785204.apk";
	
	
	/**
	 * 存储上下文和实例方法
	 * 
	 * @param con
	 *            上下文对象
	 * @param ins
	 *            实例对象
	 */
	public static void setContextAndInstance(Context con, SanGuoGame ins) {
		context = con;
		instance = ins;
		// Each manager gets the activity before any of them is used, so its later calls can reach
		// the window and UI thread.
		VideoViewManager.getInstance().setContext(instance);
		WebViewManager.getInstance().setContext(instance);
		PushManager.getInstance().setContext(instance);
		
		DisplayMetrics dm = new DisplayMetrics();
		
		// Metrics come from the default display, so sw and sh describe the whole screen, for
		// example 1280 and 720 in landscape.
		instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sh = dm.heightPixels;
		sw = dm.widthPixels;
		
		Log.i("cocos2d-x-android"," sw "+sw+" sh "+sh);
		
		SDKManager.getInstance().setContext(instance);
	}
	
	/**
	 * Builds, but does not show, the exit confirmation; the caller decides when to display it.
	 */
	public static Dialog alertDialog(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("是否退出");
		builder.setMessage("确定要退出游戏吗？");
		builder.setPositiveButton("取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

		builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog,int whichButton) {
					// The confirm-labelled button is the negative one: it sets SDKManager.isExit
					// and queues the push manager's destroy callback on the GL thread. The
					// cancel-labelled positive button only lets the dialog close.
					SDKManager.isExit = true;
					onDestroyAppCallback(instance);
				}
			});
		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Returning true consumes every key: Back on key-down dismisses the dialog, and
				// all other keys, Search included, are swallowed with no effect.
				if (keyCode != KeyEvent.KEYCODE_SEARCH) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_SEARCH:
							dialog.dismiss();
							break;
						}
					}
				}
				return true;
			}
		});
		return dialog;
	}

	/**
	 * 获取当前网络类型，1是3g，2是wifi，0是无网络
	 * @return 网络类型
	 */
	public static int getNetworkEnvironment() {
		// Wi-Fi is tested before mobile, so with both active the result is 2, and a connecting
		// state already counts as available. The context from setContextAndInstance is required;
		// with a null context the call fails.
		int state = 0;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 检查网络连接，如果无网络可用，就不需要进行连网操作等
		if (networkInfo != null) {
			NetworkInfo.State networkState = networkInfo.getState();
			if (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING) {
				state = 2;
				return state;
			}
		}

		// 获取NetworkInfo对象
		networkInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			NetworkInfo.State networkState = networkInfo.getState();
			if (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING) {
				state = 1;
				return state;
			}

		}
		return state;
	}
	
	/**---------------------------实现了Cocos2dx的lua查询设备的 UUID以及初始化局部推送function-----------------------start------------------*/
	
	public static void sendLocalNotification(final String content , final int time) {
		Log.d("push", "显示内容 = " + content +"时间 = " +time );
		// The Thread object is used only as a Runnable: its run() executes on the UI thread, and
		// no new thread is started.
		instance.runOnUiThread(new Thread(){  
            @SuppressLint("SetJavaScriptEnabled")
			public void run(){  
            	PushManager.setReminder(content, time);
            }  
        }); 
	}
	
	public static void cancelAllLocalNotification(int notificationCount) {
		Log.d("push", "NotificationCount = " + notificationCount);
		PushManager.cancelAllLocalNotification(context, notificationCount);
	}
	
	public static String getUUID() {
		Log.i("cocos2d-x-android","----------------------------");
		// Returns an empty string when setContextAndInstance has not run yet.
		if(context == null) return "";
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a null id into the text "null", so hashCode below is never
		// called on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash fills the high 64 bits; the low 64 bits put the device id hash in
		// the upper half and OR in the SIM serial hash. The same three inputs always give the same
		// string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String uuid = deviceUuid.toString();
		Log.i("cocos2d-x-android",uuid);
		return uuid;
	}
	
	/**
	 * The parameter hides the static context field. A null game skips the callback, and otherwise
	 * the callback runs on the GL thread.
	 */
	public static void onDestroyAppCallback(final SanGuoGame context){
		if(context  != null){
			context.runOnGLThread(new Runnable(){
				@Override
				public void run() {
					PushManager.getInstance().onDestroyAppCallback();
				}	
			});
		}
	}
	/**---------------------------实现了Cocos2dx的lua查询设备的 UUID以及初始化局部推送function---------------------end---------------------*/
	
	
	/**---------------------------实现了SDK的生命周期方法（6条）-----------------------start------------------*/
	public static void onDestroy() {
		Log.d("util", "onDestroy");
		SDKManager.onDestroy();
	}
	
	public static void onPause() {
		SDKManager.onPause();
	}
	
	public static void onStop() {
		SDKManager.onStop();
	}
	
	public static void onResume() {
		Log.i("cocos2d-x-android", "onResume"+sw+" sh "+sh);
		SDKManager.onResume();
	}
	
	public static void onRestart() {
		Log.d("util", "onRestart");
		SDKManager.onRestart();
	}
	
	public static void onStart() {
		Log.d("util", "onStart");
		SDKManager.onStart();
	}
	/**---------------------------实现了SDK的生命周期方法（6条）-----------------------end------------------*/
	
	
	
	
	
	
	public static void glSurfaceViewOnResum() {
		// The renderer call is queued onto the GL thread rather than run on the caller's thread;
		// Cocos2dxGLSurfaceView.instance must already exist.
		Cocos2dxGLSurfaceView.instance.queueEvent(new Runnable(){
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.instance.mCocos2dxRenderer.handleOnResume();
			}	
		});
	}
	
	public static void glSurfaceViewOnPause() {
		Cocos2dxGLSurfaceView.instance.queueEvent(new Runnable(){
			@Override
			public void run() {
				Cocos2dxGLSurfaceView.instance.mCocos2dxRenderer.handleOnPause();
			}	
		});
	}
	
	public static void updateStart(String apkUrlStr) {
		// The URL is stored before the message is posted, so the handler sees it if that is when
		// it creates the manager.
		apkUrl = apkUrlStr;
		mHandler.sendEmptyMessage(UPDATE_START);
	}
	
}
