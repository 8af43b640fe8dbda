/*
 * Sets up the UC game SDK and relays its logout events, and init must run first. init keeps the
 * Activity, then on the UI thread registers the logout listener, builds game parameters from
 * MEVar.snsChannelParameter, picks orientation from MEVar.orientation and initializes the SDK. The
 * outcome goes to MEGameProxy.initCallBack. Logout notifications become MEResult codes for the UC
 * user manager's listener, and a successful logout also clears MEVar.meUser and removes the float
 * button.
 */
package com.qualemex.game;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import com.qualemex.sdk.utils.MEUtils;

public class UCWrapper{
	
    private static UCWrapper uniqueInstance = null;

    public static UCWrapper instance() {
        if (uniqueInstance == null)
            uniqueInstance = new UCWrapper();
        return uniqueInstance;
    }
	
	private Activity mainActivity = null;
	
	/**
	 * Status codes -10, -11 and -2 map to -990000 with a message, and 0 maps to success. Any other
	 * code leaves the new MEResult at its default. In every case the result goes to
	 * UCUserManagerImpl's userListener.
	 */
	private UCCallbackListener logoutCallBack = new UCCallbackListener<String>() {
		
        @Override
        public void callback(int statuscode, String msg) {
        	  MEResult ret = new MEResult();
        	  if(statuscode == -10)
        	  {
        		  ret.setCodeMsg(-990000, "", "SDK未初始化");
        	  }
        	  if(statuscode == -11)
        	  {
        		  ret.setCodeMsg(-990000, "", "未登录成功");
        	  }
        	  if(statuscode == 0)
        	  {
        		  ret.setCodeMsg(0, "", "退出账号成功");
        		  // On success the local user is logged out before the float button is removed and
        		  // the listener is told.
        		  MEVar.meUser.logout();
        		  ucSdkDestoryFloatButton();
        	  }
        	  if(statuscode == -2)
        	  {
        		  ret.setCodeMsg(-990000, "", "退出账号失败");
        	  }	
      		  UCUserManagerImpl.instance().userListener.onLogout(ret);              	
        }
   };
	
	void init(final Activity act){
		// Stored before the UI-thread work is posted, so that ucSdkDestoryFloatButton can use it
		// later.
		mainActivity = act;
		act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutCallBack);
					GameParamInfo gpi= new GameParamInfo();
					Bundle channelInfo = MEVar.snsChannelParameter;
					// Bundle.getInt returns 0 for a missing key, so an absent UC id is sent as 0.
					gpi.setCpId(channelInfo.getInt("UC_CP_ID"));//游戏在uc的cpid
					gpi.setGameId(channelInfo.getInt("UC_GAME_ID"));//游戏在uc的gameid
					gpi.setServerId(0);//游戏的默认serverid
					gpi.setFeatureSwitch(new FeatureSwitch(true, false));	
					
				// A value of 1 selects landscape; any other value, including MEVar's default of 2,
				// selects portrait.
				if(MEVar.orientation == 1){
			        	UCGameSDK.defaultSDK().setOrientation((UCOrientation.LANDSCAPE));
				}
				else{
			        	UCGameSDK.defaultSDK().setOrientation((UCOrientation.PORTRAIT));
				}
					UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
					// SDK debug mode follows MEUtils.isEnableDebug(). The callback maps code 0 to
					// success and any other code to -990000 carrying the SDK's message.
					UCGameSDK.defaultSDK().initSDK(mainActivity, UCLogLevel.DEBUG, MEUtils.isEnableDebug(), gpi, new UCCallbackListener<String>(){
							@Override
							public void callback(int code, String msg) {
								MEResult ret = new MEResult();
								if(code==0)
									ret.setCodeMsg(0);
								else
									ret.setCodeMsg(-990000, "", msg);
				                MEGameProxy.instance().initCallBack(ret);
							}
						});
				} catch (Exception e) {
					// A failure during setup still reaches MEGameProxy.initCallBack, as -990000
					// with the exception message, so the caller always gets an init result.
					MEResult ret = MEResult.withCodeMsgLocal(-990000,e.getLocalizedMessage());
	                MEGameProxy.instance().initCallBack(ret);
				}			
			}
		});
	}

	/**
	 * Needs init to have run first, because it uses the stored main activity; the removal is
	 * posted to that activity's UI thread.
	 */
	public void ucSdkDestoryFloatButton(){
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(mainActivity);			
			}
		});
	}	
}
