/*
 * Shows a prompt asking the user to bind a phone, with a bind button and a back button. The bind
 * button first closes this prompt and then opens either the guest bind flow or the regular bind
 * flow, depending on whether MEVar.meUser is a trial account.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEVar;
import com.qualemex.sdk.view.MEBaseFragment;

public class MEGuidebindFragment extends MEBaseFragment {
    private ImageView mBackBtn;
    private View mGuideBindBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_guide_bind"), container, false);

        mBackBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_guide_bind_back"));
        mGuideBindBtn = view.findViewById(MEResourceUtil.getId(getActivity(), "me_guide_bind_btn"));

        initViews();
        return view;
    }

    //initialize all views
    private void initViews() {
        // onBackPressed runs before either navigation call, so this prompt is closed first and the
        // chosen bind screen opens after it.
        mGuideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity)getActivity()).onBackPressed();
                // getIsTrial picks the guest flow for trial accounts and the regular bind flow for
                // all others.
                if (MEVar.meUser.getIsTrial()) {
                    ((MEMainActivity) getActivity()).goToGuestBindFragment();
                } else {
                    ((MEMainActivity) getActivity()).goToBindFragment();
                }
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity)getActivity()).onBackPressed();
            }
        });
    }
}
