/*
 * Base list adapter that shows one string per row from a given array. Each row inflates a layout
 * and finds its TextView by resource name through MEResourceUtil; subclasses pass their own layout
 * and text id names.
 */
package com.qualemex.sdk.view.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;

/**
 * 选择对话框（卡类型、面额）的适配器，每项显示一个选项，顺序与传入的数组相同
 */
public class MEChooseTypeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held as passed, not copied, so the count, items and ids all follow the array's current
     * length and order.
     */
    private String[] mItems;
    private String mLayout;
    private String mTextId;

    public MEChooseTypeAdapter(Context context, String[] items) {
        this(context, items, "me_choose_type_item", "me_choose_type_name");
    }

    /** 使用指定布局的适配器，textId 为布局中显示选项的 TextView */
    protected MEChooseTypeAdapter(Context context, String[] items, String layout, String textId) {
        mContext = context;
        mItems = items;
        mLayout = layout;
        mTextId = textId;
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
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; a recycled one just gets its text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MEResourceUtil.getLayout(mContext, mLayout), parent, false);
        }
        // The TextView is looked up on every call, so a layout without this id makes name null and
        // setText throws.
        TextView name = (TextView) convertView.findViewById(MEResourceUtil.getId(mContext, mTextId));
        name.setText(mItems[position]);
        return convertView;
    }
}
