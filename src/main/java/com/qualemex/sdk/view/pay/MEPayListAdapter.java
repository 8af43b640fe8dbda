package com.qualemex.sdk.view.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;

/**
 * 支付方式列表的适配器，每项显示一个支付方式的名称，顺序与传入的数组相同
 */
public class MEPayListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;

    public MEPayListAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MEResourceUtil.getLayout(mContext, "me_pay_list_item"), parent, false);
        }
        TextView type = (TextView) convertView.findViewById(MEResourceUtil.getId(mContext, "me_pay_type"));
        type.setText(mItems[position]);
        return convertView;
    }
}
