/*
 * Bridges the cocos2dx game to the MEGameProxy channel SDK, configured for the UC channel.
 * Game-facing methods post their SDK calls to the UI thread. SDK results come back through
 * sdkCallBack, which hops to the GL thread and dispatches by type constant to the native
 * callbacks. context must be set through setContext first; that call also starts SDK
 * initialization when isInitInOnCreate is true, and otherwise initSdk does it. Exit runs in two
 * stages: onExitGame asks the SDK to exit and, when the SDK handles it, sets isExit, and onExit
 * later destroys the SDK, finishes the activity and ends the process.
 */
package com.jaeger.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.qualemex.game.MEExitCallback;
import com.qualemex.game.MEGameConfig;
import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEPayCallBack;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEUserListener;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.METoast;
import com.jaeger.sanguo.uc.SanGuoGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.HashMap;

public class SDKManager {
	
	
	// jni 接口
	
	
	
	
    public static native void loginCallback(String result);
    
    
    
    /**
     * Receives 1 when server init succeeded and 0 when it failed, as parsed by sdkCallBack.
     */
    public static native void onServerInit(int result);
    
    
    
    /**
     * Receives 1 for a successful payment and 0 otherwise.
     */
    public static native void onPay(int result);
    
    

	public static native void onLogout();
    
	
	
	public static native void initSDKSuccess();
	
	
	
	
	/**
	 * These are the type codes for sdkCallBack's switch; any other value is ignored there.
	 */
	public static final int LOGIN = 0;
    
    public static final int INIT_SERVER = 1;
    
    public static final int PAY = 2;
    
    public static final int LOGOUT = 3;
    
    public static final int INIT_SDK = 4;
    
    
    // 用户登录成功后就不在进行登录，而进行切换用户
	public static boolean isCanLogin = true;
	
	/**
	 * Set when the SDK's own exit path fires; PushManager.setReminder checks it to complete the
	 * shutdown.
	 */
	public static boolean isExit = false;
	
	
	private static SDKManager instance;
	
	/**
	 * Shared by every method here, and most of them dereference it without a null check.
	 */
	static SanGuoGame context = null;
	
	
	/**
	 * Selects the test environment and turns on toast messages.
	 */
	public static boolean isDebugState = false;
	
	/**
	 * Set at the start of the init runnable, before the async result arrives, and it only gates
	 * onResume.
	 */
	public static boolean isInitSdk = false;
	
	/**
	 * Decides which of initSdkInOnCreate and initSdk does the work, so initialization runs from a
	 * single entry point.
	 */
	public static boolean isInitInOnCreate = true;
	
	
	public static SDKManager getInstance(){
		if (instance == null)
			instance = new SDKManager();
		return instance;
	}
	
	
	public static void initSdkInOnCreate() {
		if (isInitInOnCreate) {
			initSdk_();
		}
	}
	
	
	public static void initSdk() {
		if (!isInitInOnCreate) {
			initSdk_();
		}
	}
	
	
	public static void initSdk_() {
		// isInitSdk becomes true here even if init later fails, so onResume still forwards to the
		// SDK.
		context.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				isInitSdk = true;
				/*
				 * SDK UC渠道配置
				 */
				//------------------渠道的配置，渠道号、厂商分配的id等，屏幕方向配置 ------
				MEGameConfig config = new MEGameConfig();
				//设置渠道号
				config.setChannel(MEChannel.UC);
				//设置是否调试状态，上线时改为false
				config.setDebugState(isDebugState);
				//设置游戏屏幕方向
				config.setorientation(1);

				if(isDebugState) {
					//接入测试环境
					config.setLocation("test");
				} else {
					//接入上线环境
					config.setLocation("cn");
				}


				//cp 分配productCode
				config.setProductId("YOUR_PRODUCT_ID");
				//cp 分配signKey
				config.setSignKey("YOUR_SIGN_KEY");
				//设置渠道的参数,cp id、游戏id
				Bundle info = new Bundle();
				info.putInt("UC_CP_ID", 0);
				info.putInt("UC_GAME_ID", 0);
				config.setChannelParameter(info);
				
				/*
				 * SDK 通用接口对接
				 */
				MEGameProxy.instance().initWithConfig(context,config, new MEDelegate.CommonResult() {
					
					@Override
					public void onComplete(MEResult result, Bundle info) {

						// A success is reported as INIT_SDK with a null result, which the INIT_SDK
						// case ignores.
						if (result.isOK()) {

							showToastMessage("初始化平台成功");
							sdkCallBack(INIT_SDK, null);
						} else {
							showToastMessage("Login Error Result:"+result.getMsgLocal());
						}						
					}
				});
				
				// The user listener is registered before the lifecycle init calls, so login and
				// logout results have a receiver.
				MEGameProxy.instance().setUserListener(context, userListener);
				
				//---------------- 生命周期接口-----------------
				//初始化生命周期接口，初始化一些所需要资源 --- 应用启动时初始化
				/*
				 * 在应用启动时调用
				 */
				MEGameProxy.instance().applicationInit(context);
				/*
				 * 在Activity生命周期中调用
				 */
				MEGameProxy.instance().onCreate(context);
			}
		});
	}
	
	/**
	 * Call this before any other method; when isInitInOnCreate is true it also starts SDK setup.
	 */
	public void setContext(SanGuoGame c) {
		context = c;
		
		initSdkInOnCreate();
	}
	
	/*
	 * 登录监听listener，切换用户操作/登出游戏后，会执行登录操作，但登录是否成功由该监听器返回
	 */
	static MEUserListener userListener = new MEUserListener() {

		// A success passes ret.getMsg() to the native loginCallback. A failure starts login again
		// at once. isCanLogin is reset to true in both cases.
		@Override
		public void onLogin(MEResult ret) {
			if (ret.isOK()) {
				
				String data = ret.getMsg();
				Log.d("login",data);
				
				showToastMessage("SDK登录成功" + data);
				sdkCallBack(LOGIN, data);						
			}else{
				//回调为失败，这里处理为再次走登录流程
				login();
				showToastMessage("Login Result:"+ret.getMsgLocal());
			}
			isCanLogin = true;
		}

		// Only a successful logout reaches the game; failures are dropped.
		@Override
		public void onLogout(MEResult ret) {
			if (ret.isOK()) {
				Log.d("","登出成功");

				sdkCallBack(LOGOUT, null);
						
			}
		}
	};
	
	/**
	 * Does nothing while context is null; the result arrives through userListener.onLogin.
	 */
	public static void login() {
		
					if(context != null){
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								MEGameProxy.instance().login(context, null);
							}
						});
					}
	}
	

	public static void logout() {
				
					Log.d("", "登出游戏");
					showToastMessage("登出游戏");					
					if(context != null){
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								MEGameProxy.instance().logout(context, null);
							}
						});
					}
					
	}
	

	

	/**
	 * Uses changeAccount where the SDK supports it and otherwise logs out. Either way the outcome
	 * comes back through userListener.
	 */
	public static void changeAccount() {
				
					Log.d("", "切换账号");
					showToastMessage("切换账号");	
					if(context != null){
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							//这里处理调用，直接调用切换账号接口，如果切换账号接口不存在，就调用登出接口，走登出逻辑
							if(MEGameProxy.instance().isSupportChangeAccount(context, null))
							{
								MEGameProxy.instance().changeAccount(context, null);
							}
							else
							{
								MEGameProxy.instance().logout(context, null);
							}
						}
					});
			} 
	}
	
	
	/**
	 * The outcome is sent as the string "1" or "0", which sdkCallBack parses to an int for
	 * onServerInit.
	 */
	public static void initServer(final String serverId,final String serverName) {
		Log.d("","serverId++++ = " + serverId);
		Log.d("","serverName+++ = " + serverName);
		if (context != null) {

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//----------------  初始化服务器接口 --------------
					MEGameProxy.instance().initServer(context, serverId, serverName, new MEDelegate.CommonResult() {

						@Override
						public void onComplete(MEResult ret, Bundle info) {
							if (ret.isOK()) {
								sdkCallBack(INIT_SERVER, "1");
								showToastMessage("初始化服务器成功");
							}else{
								sdkCallBack(INIT_SERVER, "0");
								showToastMessage("InitServer Error Result:"+ret.getMsgLocal());

								}
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Calls the SDK directly on the caller's thread, unlike the other methods.
	 */
	public String getLasLogintUserName() {
		
		return MEGameProxy.instance().getLasLogintUserName(context);
	}
	
	
	/**
	 * amount_ is multiplied by 100 because the SDK price is in fen, so 6 becomes 600. Values above
	 * about 21 million overflow the int.
	 */
	public static void pay(final String itemName_,final String itemId_, final int amount_,
			final int count_,final String orderId_) {
		
		if (context != null){
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					Log.d("","itemName_ = "+itemName_ + 
							"itemId_ = "+itemId_ + 
							"amount_ = "+amount_ + 
							"count_ = "+
							"orderId = "+orderId_);
					/*
					 * UC指定价格计费接口
					 */
					MEGameProxy.instance().payFixed(context, 
							//业务物品类型
							itemName_,
							//业务物品id
							itemId_,
							//计费价格，单位：分
							amount_*100, 
							//购买个数
							count_,
							//计费回调信息
							orderId_, 
							//计费回调
							new MEPayCallBack() {
						//成功失败的回调
						public void onPay(MEResult result) {

							// Reported to onPay as "1" or "0" through the GL thread.
							if (result.isOK()) {
								sdkCallBack(PAY, "1");
								showToastMessage("消费成功++++++");

							} else {
								sdkCallBack(PAY, "0");
								showToastMessage("User PayFixed Error Result:"+result.getMsgLocal());
								Log.d("","result.getMsgLocal() === "+result.getMsgLocal());
							}
						}
					});					
				}
		});}
	}
	
	

	public static void submitUcExtendData(String roleId_,String roleName_,
			String roleLevel_, String zoneId_, String zoneName_) {
		
		Log.d("","roleId = "+roleId_ +
				" roleName = "+roleName_ + 
				" roleLevel = "+roleLevel_ + 
				" zoneId = "+zoneId_ +
				" zoneName_ = "+zoneName_);
		
		// Final so the UI-thread runnable can capture it. The five keys carry the role and zone
		// values as given, nulls included.
		final HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("roleId", roleId_);
		
		map.put("roleName", roleName_);
		
		map.put("roleLevel", roleLevel_);
		
		map.put("zoneId", zoneId_);
		
		map.put("zoneName", zoneName_);
		
		
		context.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				MEGameProxy.instance().submitExtendData(context, map);						
			}
		});		
	} 
	
	
	
	/**
	 * The SDK's own comment says to call this after server initialization.
	 */
	public static void setUidAndName(String uid_,String sdkUserName_) {
		
		Log.d("setUidAndName","uid_ = "+uid_+ "sdkUserName_ = "+sdkUserName_);
		
		context.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				//-----------------统计服务Api(可选)---------------------
				//在初始化服务器之后调用。（可不用调用，统计不包含登陆如游戏流程中的未登陆的用户）
				MEGameProxy.instance().setUid(uid_);
				MEGameProxy.instance().setUName(sdkUserName_);
				
				
			}
		});	
	}

	
	
	/**
	 * There are two outcomes. Without an SDK exit UI, the game's own dialog is shown. With one,
	 * isExit is set and the app teardown callback runs.
	 */
	public static void onExitGame() {
		context.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				//----------------- 退出Api----------------------	
				//退出事件时调用
				MEGameProxy.instance().exit(context, new MEExitCallback() {
					@Override
					public void onNo3rdExiterProvide() {
						//运营商没有提供退出sdk(如果SDK没有集成，不会防止此回调)，游戏自己的退出界面
						Log.d("","onExitGame--onNo3rdExiterProvide");
								// Shows the game's exit dialog held statically on
								// Cocos2dxGLSurfaceView.
								Cocos2dxGLSurfaceView.dialog.show();
					}

					@Override
					public void onExit() {
						Log.d("","onExitGame--onExit");
						//运营商提供退出sdk(如果SDK没有集成，不会防止此回调)，即运营商提供了退出的界面，游戏需要自己的界面，这里可以直接杀进程就好了
						isExit = true;
						// isExit is already true at this point, so any later setReminder that
						// reaches NotificationCount calls onExit.
						Util.onDestroyAppCallback(context);
					}
				});
			}
		});	
	}

	
	
	/**
	 * SDK teardown runs first, then the activity finishes, and System.exit(0) ends the process.
	 */
	public static void onExit(){
		onDestroy();
		//处理杀死进程逻辑
		context.finish();
		System.exit(0);
	}
	
	
	
	public static void onDestroy() {
		// Destroy
		MEGameProxy.instance().onDestroy(context);
	}
	
	public static void onPause() {
		// Pause
		MEGameProxy.instance().onPause(context);
	}
	
	public static void onStop() {
		// Stop
		MEGameProxy.instance().onStop(context);
	}
	
	/**
	 * Only onResume is guarded by isInitSdk; the other lifecycle forwards call the SDK
	 * unconditionally.
	 */
	public static void onResume() {
		// Resume
		if (isInitSdk) {
			MEGameProxy.instance().onResume(context);
			Log.d("","TelephonyManager111 tm - TelephonyManager tm");
		}
	}
	
	
	
	public static void onRestart() {
		// Restart
		MEGameProxy.instance().onRestart(context);
	}
	
	public static void onStart() {
		// Start
		MEGameProxy.instance().onStart(context);
	}
	
	/**
	 * Toasts appear only in debug state.
	 */
	public static void showToastMessage(String content) {
		if (isDebugState)
			METoast.showMessage(context,content);
	}
	
	
	/**
	 * Runs the native callback on the GL thread. PAY and INIT_SERVER need a numeric string,
	 * because null or non-numeric text makes Integer.parseInt throw there. LOGIN passes the raw
	 * string, and LOGOUT and INIT_SDK ignore result.
	 */
	public static void sdkCallBack(final int type, final String result) {

		context.runOnGLThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
			Log.d("sdkCallBack","type = "+type + "result = "+ result);
			switch (type) {
			case LOGIN:
				loginCallback(result);
				break;
			
			case PAY:
				onPay(Integer.parseInt(result));
				break;

			case INIT_SERVER:
				onServerInit(Integer.parseInt(result));	
				break;
				
			case LOGOUT:
				onLogout();	
				break;
				
			case INIT_SDK:
				initSDKSuccess();			
				break;
				
			default:
				break;
			}
			
			}
	});
	} 
}
