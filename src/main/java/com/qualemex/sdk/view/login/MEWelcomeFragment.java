/*
 * Shows a welcome message that closes the host activity on its own after a short delay.
 * onCreateView builds the coloured greeting and then posts a delayed MSG_HIDE_WELCOME message.
 * When that message arrives after TIME_BEFORE_HIDE milliseconds, the handler finishes the host
 * activity. Tapping the user-center button, or detaching the fragment, removes the pending message
 * so the activity is not closed under another screen. The host's mType chooses between the "back
 * to game" and "join game" greetings.
 */
package com.qualemex.sdk.view.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEVar;
import com.qualemex.sdk.view.MEBaseFragment;

public class MEWelcomeFragment extends MEBaseFragment {

    private Handler mHandler;

    /**
     * Read through MEMainActivity.mType; LOGIN_USER selects the returning-user greeting, and any
     * other value selects the join greeting.
     */
    public enum GOTO_GAME_TYPE {
        REGIESTE_USER,
        LOGIN_USER
    }

    private TextView mWelcomeText;
    private View     mUserCenterBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View welcomeView = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_welcome"), container, false);
        mWelcomeText = (TextView) welcomeView.findViewById(MEResourceUtil.getId(getActivity(), "me_welcome_welcome_text"));
        mUserCenterBtn = (ImageView) welcomeView.findViewById(MEResourceUtil.getId(getActivity(), "me_welcome_user_center"));
        initViews();
        // The no-argument Handler binds to the looper of the thread that calls onCreateView, which
        // is the main thread here.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_HIDE_WELCOME == msg.what) {
                    ((MEMainActivity) getActivity()).finish();
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_WELCOME, TIME_BEFORE_HIDE);
        return welcomeView;
    }

    @Override
    public void onDetach() {
        // The pending close is removed so that it does not run after the fragment is detached.
        mHandler.removeMessages(MSG_HIDE_WELCOME);
        super.onDetach();
    }

    private void initViews() {
        String name = MEVar.meUser.getName();
        // Same shortening as the user center: more than 11 chars become first five + "..." + last
        // five.
        if (name.length() > 11) {
            name = name.substring(0, 5) + "..." + name.substring(name.length() - 5, name.length());
        }
        String welcomeString;
        if (((MEMainActivity) getActivity()).mType == GOTO_GAME_TYPE.LOGIN_USER) {
            welcomeString = String.format(getString(MEResourceUtil.getString(getActivity(), "me_welcome_back_to_game")), name);

        } else {
            welcomeString = String.format(getString(MEResourceUtil.getString(getActivity(), "me_welcome_join_game")), name);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(welcomeString);
        // Orange covers the first name.length() characters and white covers the rest, so the name
        // is highlighted only if the format string places the name first.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(MEResourceUtil.getColor(getActivity(), "me_color_ff5a00"))), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.WHITE), name.length(), welcomeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWelcomeText.setText(style);
        mUserCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the auto-close before navigating; otherwise the activity would finish
                // three seconds later while the user center is open.
                mHandler.removeMessages(MSG_HIDE_WELCOME);
                ((MEMainActivity) getActivity()).goToUserCenterFragment();
            }
        });
    }

    private static final int MSG_HIDE_WELCOME = 1;
    private static final int TIME_BEFORE_HIDE = 3000; //隐藏时间
}
