/*
 * Reuses the choose-type adapter with the pay list row layout and its me_pay_type text view.
 */
package com.qualemex.sdk.view.pay;

import android.content.Context;

/**
 * 支付方式列表的适配器，每项显示一个支付方式的名称，顺序与传入的数组相同
 */
public class MEPayListAdapter extends MEChooseTypeAdapter {

    public MEPayListAdapter(Context context, String[] items) {
        super(context, items, "me_pay_list_item", "me_pay_type");
    }
}
