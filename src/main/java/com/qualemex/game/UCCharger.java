/*
 * Payment handler for the UC channel. For a fixed-amount payment it copies the order id, callback
 * data and URL, the role from MEVar.meUser, and the price in yuan into a UC PaymentInfo. It hands
 * that to the UC SDK and turns the SDK's status code into an MEResult for the caller's pay
 * callback. Unfixed-amount payments never reach the SDK and report an unknown result at once.
 */
package com.qualemex.game;

import android.content.Context;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCCharger extends MEChargerCommon {

	// 本类是一个单例,在程序运行期间，会通过instance()来获取本类的句柄
    private static UCCharger uniqueInstance = null;

    private boolean mPaySuccess = false;
    /**
     * 获取本类的句柄
     */
    public static UCCharger instance() {
        if (uniqueInstance == null)
            uniqueInstance = new UCCharger();
        return uniqueInstance;
    }
	
	@Override
	public String getChannelPayParams(MEPayParam param) {
		// There are no channel-specific pay parameters here, so callers receive null.
		return null;
	}

	@Override
	public void payUnFixed(final Context context, final MEPayParam param) {
		
		mPaySuccess = false;
		if(param.getPayCallback()!=null){
			param.getPayCallback().onPay(MEResult.unknown);
		}
	}

	@Override
	public void payFixed(final Context context, final MEPayParam param) {
	
		mPaySuccess = false;
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(param.getCallbackInfo());
		// The UC server id is always sent as 0, whatever MEVar.serverId holds.
		pInfo.setServerId(0);
		pInfo.setRoleId(MEVar.meUser.getRoleGameUid());
		pInfo.setRoleName(MEVar.meUser.getRoleGameName());
		pInfo.setGrade(MEVar.meUser.getRoleGameLevel());
		pInfo.setNotifyUrl(param.getCallbackUrl());
		pInfo.setTransactionNumCP(param.getOrderId());
		// The price is passed as yuan in a float; for example, a price worth 6 yuan is sent as
		// 6.0.
		pInfo.setAmount(param.getMoney().valueOfRMBYuan().floatValue());
		ucSdkPay(context,pInfo,param.getPayCallback());
		
	}
	
	private void ucSdkPay(final Context cxt,final PaymentInfo pInfo,final MEPayCallBack callback){
		try {
		    UCGameSDK.defaultSDK().pay(cxt.getApplicationContext(), pInfo, new UCCallbackListener<OrderInfo>() {
		        @Override
		        public void callback(int statusCode, OrderInfo orderInfo) {
	                // Only two status codes reach the callback: 0 becomes code 0, and -500 (user
	                // cancelled) becomes -991003 "canceled". Any other code produces no callback
	                // at all.
	                if (statusCode == 0) {
	            		callback.onPay(MEResult.withCode(0));
	                }
	                else if(statusCode == -500){
	                	// 用户取消支付
	                	callback.onPay(MEResult.withCodeMsg(-991003,"canceled", "canceled"));
	                }
		        }
		    });
		} catch (UCCallbackListenerNullException e) {
	        // The SDK's listener-null exception is reported as -990000 with its localized message,
	        // so the caller still receives a result.
	        MEResult codemsg = MEResult.withCodeMsgLocal(-990000,e.getLocalizedMessage());
			callback.onPay(codemsg);
		}
		
	}

}
