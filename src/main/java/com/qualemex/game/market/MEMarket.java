package com.qualemex.game.market;

import android.app.Activity;
import android.os.Bundle;

import com.qualemex.game.MEPayCallBack;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEBalanceDealType;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.game.atme.MEOrderType;
import com.qualemex.sdk.webview.DialogError;
import com.qualemex.sdk.webview.MEWebviewDlg;

/**
 * 负责支付 
 *
 */
public class MEMarket {
	
	private static MEMarket uniqueInstance = null;

	/**
	 * Lazily creates the single instance on first call, with no locking, so concurrent first calls
	 * from two threads could each build one.
	 */
	public static MEMarket instance () {
	    if (uniqueInstance == null) {
	        uniqueInstance = new MEMarket();
	    }
	    return uniqueInstance;
	}
	
	/**
	 * 支付 
	 * @param activity
	 * @param mechannel 支付方式
	 * @param goodsInfo 支付所需参数
	 * @param payCallBack
	 */
	public void pay(final Activity activity, final MEChannel mechannel, Bundle goodsInfo, MEOrderType ordertype, MEBalanceDealType balanceDealType, final MEPayCallBack payCallBack){
		// The loop body returns on its first pass, so this acts as an if; only Alipay, bank and
		// the two card channels are paid here.
		while (!mechannel.equals(MEChannel.ALIPAY) &&
				!mechannel.equals(MEChannel.SHENZHOUFU_CMM) &&
				!mechannel.equals(MEChannel.SHENZHOUFU_GAME) &&
				!mechannel.equals(MEChannel.WANGYIN)) {
			return;
		}
		MECore.instance().charge(mechannel, goodsInfo, ordertype, balanceDealType, new MEDelegate.CommonResult() {
			@Override
			public void onComplete(MEResult ret, Bundle info) {
				if (ret.isOK()) {
					MEVar.orderID = info.getString("orderid");
				}
				// Card charges answer at once and the card screens then poll the order; Alipay
				// and bank pay on the platform's pay page.
				if (!ret.isOK() || mechannel.equals(MEChannel.SHENZHOUFU_CMM) || mechannel.equals(MEChannel.SHENZHOUFU_GAME)) {
					payCallBack.onPay(ret);
					return;
				}
				new MEWebviewDlg(activity, info.getString("payUrl"), null, new MEWebviewDlg.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						payCallBack.onPay(new MEResult(values.getInt("pay")));
					}

					@Override
					public void onCancel() {
						payCallBack.onPay(new MEResult(-991003));
					}

					@Override
					public void onError(DialogError e) {
						payCallBack.onPay(new MEResult(-991018, e.getMessage()));
					}
				}).show();
			}
		});
	}
	
	/**
	 * 获取卡所对应的卡通道
	 * @return 卡通道名称
	 */
	public String getCardChannel(String card_SN, String card_PWD){
		// Both arguments must be non-null, otherwise length() throws. Only the lengths are
		// checked, never the characters.
		int length_sn = card_SN.length();
		int length_pwd = card_PWD.length();
		// The first four card types all map to "0"; Shengda gives "1", Zhengtu "2", and any other
		// length pair gives null.
		if (16 == length_sn && 17 == length_pwd) { // 联通卡: 17位密码, 16位卡号
			return "0";
		} else if (16 == length_sn && 21 == length_pwd) { // 联通大卡: 21位密码, 16位卡号
			return "0";
		} else if (17 == length_sn && 18 == length_pwd) { // 移动卡: 18位密码, 17位卡号
			return "0";
		} else if (10 == length_sn && 8 == length_pwd) { // 电信卡: 密码 8位, 卡号10位
			return "0";
		} else if (15 == length_sn && 19 == length_pwd) { // 盛大卡: 19位密码, 15位卡号 
			return "1";
		} else if (19 == length_sn && 18 == length_pwd) { // 征途卡: 18位密码,19位卡号
			return "2";
		} else {
			return null;
		}
	}
}
