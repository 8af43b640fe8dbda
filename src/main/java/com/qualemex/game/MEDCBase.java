/*
 * Data-collection contract: init with a context and game id, then report logins, registrations and
 * orders with their money amount.
 */
package com.qualemex.game;

import android.content.Context;

public interface MEDCBase {
    public void init(Context context, String game_id);

    //账号登录
    public void onLogin(String account_id);

    //账号通过第三方渠道注册账号
    public void onRegister(String account_id);

    //订单信息
    public void onPay(String order_id, String account_id, int money, String info);
}
