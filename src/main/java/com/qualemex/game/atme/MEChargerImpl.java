/*
 * Payment handler for the platform's own channel. Fixed-amount payments open MEPayActivity, which
 * gets the pay parameters through a static field rather than the Intent. Unfixed-amount payments
 * go to MEMarket as a top-up to platform coin.
 */
package com.qualemex.game.atme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualemex.game.MEChargerCommon;
import com.qualemex.game.MEPayParam;
import com.qualemex.game.market.MEMarket;
import com.qualemex.sdk.utils.MEJson;
import com.qualemex.sdk.view.pay.MEPayActivity;

public class MEChargerImpl extends MEChargerCommon {

	// 本类是一个单例,在程序运行期间，会通过instance()来获取本类的句柄
    private static MEChargerImpl uniqueInstance = null;

    /**
     * 获取本类的句柄
     */
    public static MEChargerImpl instance() {
        if (uniqueInstance == null)
            uniqueInstance = new MEChargerImpl();
        return uniqueInstance;
    }
	
	@Override
	public void payUnFixed(final Context context, final MEPayParam param) {   		
		Bundle goodsInfo = new Bundle();
		// goodsInfo is empty. context must be an Activity or the cast throws. Unfixed pay
		// always uses the WANGYIN channel with ChargePay toward platform coin.
		MEMarket.instance().pay((Activity)context,MEChannel.WANGYIN,goodsInfo,MEOrderType.ChargePay,MEBalanceDealType.ToPlatformCoin,param.getPayCallback());
	}
	
	@Override
	public void payFixed(final Context context, final MEPayParam param) {
		Intent intent = new Intent(context, MEPayActivity.class);
		// Must be assigned before startActivity so the activity finds the parameters. The field
		// holds only the latest param, so a later payFixed call overwrites it.
		MEPayActivity.mParam=param;
		context.startActivity(intent);
	}
	
	@Override
	public String getChannelPayParams(MEPayParam param) {
		Bundle bundle = new Bundle();
		bundle.putString("tradeName", "itemName");
		bundle.putString("tradeDescription", "itemdesc....");
		bundle.putInt("tradeAmount", 100);
		bundle.putString("merchantRemark", "user define info");

		return MEJson.jsonString(bundle);
	}

}
