/*
 * Inflates the agreement layout by resource name through MEResourceUtil and wires its agree button
 * to the hosting activity's back press, so agreeing pops back to the previous page.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.sdk.view.MEBaseFragment;

/**
 * 用户协议页面，由注册页面打开；点击同意返回注册页面
 */
public class MEAgreementFragment extends MEBaseFragment {
    private View mAgreeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_agreement_layout"), container, false);

        mAgreeBtn = view.findViewById(MEResourceUtil.getId(getActivity(), "me_agreement_agree"));
        // The cast requires the fragment to be hosted by MEMainActivity; any other host throws
        // ClassCastException on click.
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity) getActivity()).onBackPressed();
            }
        });
        return view;
    }
}
