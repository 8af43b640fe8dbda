/*
 * Shows the account-center screen for the current user. onCreateView inflates the layout and finds
 * each widget by resource name through MEResourceUtil. onResume then fills the widgets from the
 * shared MEVar.meUser and attaches the click handlers, so the screen reflects the user's state
 * each time it comes back to the foreground. Every button casts the host to MEMainActivity and
 * calls its navigation methods, so the fragment must be hosted by that activity.
 */
package com.qualemex.sdk.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEGameProxy;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEVar;
import com.qualemex.sdk.view.MEBaseFragment;

public class MEUserCenterFragment extends MEBaseFragment {

    private TextView mUserName;         // 用户名
    private View     mPhoneBtn;         //绑定手机或修改手机
    private View     mChangePwdBtn;     //修改密码
    private View     mLogoutBtn;        // 注销用户
    private ImageView mCloseBtn;        //关闭按钮
    private TextView  mBalanceView;     //显示币
    private ImageView mGuestIcon;      // 显示成为正式用户图标

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Layouts and ids are resolved by name at runtime, so each name must match a resource in
        // the package or the lookup and the casts below fail.
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(),  "me_fragment_user_center_layout"), container, false);

        mUserName = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_username"));
        mGuestIcon = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_guest_icon"));
        mPhoneBtn = view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_bind_or_change"));
        mChangePwdBtn = view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_change_pwd"));
        mLogoutBtn = view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_logout"));
        mCloseBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_colse"));
        mBalanceView = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_user_center_blance"));


        return view;
    }

    @Override
    public void onResume() {
        // Views are refilled before the super call, so a change made on another screen, such as
        // binding a phone, shows up on return.
        initViews();
        super.onResume();

    }

    private void initViews() {

        String name = MEVar.meUser.getName();
        // Long names keep the first and last five characters; for example "abcdefghijklmn" (14
        // chars) becomes "abcde...jklmn", while names of 11 or fewer chars are shown whole.
        if (name.length() > 11) {
            name = name.substring(0, 5) + "..." + name.substring(name.length() - 5, name.length());
        }
        mUserName.setText(name);
        // The string resource is used as a format pattern with the balance as its argument.
        mBalanceView.setText(getString(MEResourceUtil.getString(getActivity(),"me_mi"), MEVar.meUser.getBlance()));
        // The bind-phone entry is hidden once a mobile number is bound.
        mPhoneBtn.setVisibility(MEVar.meUser.hasBindMobile() ? View.GONE : View.VISIBLE); //显示绑定手机
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift for
        // non-trial users.
        mGuestIcon.setVisibility(MEVar.meUser.getIsTrial() ? View.VISIBLE : View.INVISIBLE); // 游客显示成为正式用户图标

        // Trial users get a separate bind screen from registered users.
        mPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果游客绑定手机则显示另一界面
                if(MEVar.meUser.getIsTrial())
                    ((MEMainActivity) getActivity()).goToGuestBindFragment();
                else
                    ((MEMainActivity) getActivity()).goToBindFragment();
            }
        });
        // Trial users cannot change a password, so they are sent to the bind guide instead.
        mChangePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果游客提示注册才能修改密码
                if(!MEVar.meUser.getIsTrial())
                    ((MEMainActivity) getActivity()).goToResetPwdFragment();
                else
                    ((MEMainActivity) getActivity()).goToGuideBindFragment();
            }
        });
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out with a null callback, then shows the account login screen inside the
                // same activity.
                MEGameProxy.instance().logout(getActivity(), null);
                ((MEMainActivity) getActivity()).goToAccountLoginFragment();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MEMainActivity) getActivity()).finish();
            }
        });
    };
}
