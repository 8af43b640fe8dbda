/*
 * Shows the charge screen. onCreateView finds the close button, amount field and list by resource
 * name, then initViews wires the close button and fills the list. The list rows come from the
 * string array resource "me_pay_cp_list" through MEPayListAdapter. Closing finishes the whole host
 * activity rather than popping the fragment.
 */
package com.qualemex.sdk.view.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.sdk.view.MEBaseFragment;

public class MEChargeFragment extends MEBaseFragment {


    private ImageView mCloseBtn;     //关闭按钮
    private EditText mChargeText;    //充值
    private ListView mListView;      //供cp选择
    private MEPayListAdapter mAdapter;   //适配器

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_charge"), container, false);
        mCloseBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_charge_close"));
        mChargeText = (EditText) view.findViewById(MEResourceUtil.getId(getActivity(),"me_charge_money"));
        mListView = (ListView) view.findViewById(MEResourceUtil.getId(getActivity(),"me_charge_cp_list"));
        initViews();
        return view;
    }

    private void initViews(){
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // One list row per entry of the string array; an empty array leaves the list empty.
        mAdapter = new MEPayListAdapter(getActivity(),getResources().getStringArray(MEResourceUtil.getArray(getActivity(),"me_pay_cp_list")));
        mListView.setAdapter(mAdapter);

    }
}
