package com.qualemex.sdk.view.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

/**
 * Shows a loading dialog while the user's balance is fetched, then moves on to the pay screen. The
 * inflated layout only sits behind the dialog.
 */
public class MEPayLoadFragment extends MEBaseFragment
{   
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_logining_layout"), container, false);
        final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling the dialog closes the whole pay activity, because the pay screen
                // cannot be shown without a balance.
                getActivity().finish();
            }
        });
        dialog.show();
        MECore.instance().userInfo(new MEDelegate.CommonResult()
        {
            public void onComplete(final MEResult ret, final Bundle info)
            {
                if (getActivity() == null) return; // the screen was left before the reply came
                dialog.dismiss();

                // On success the balance is stored before gotoPayFragment, so the pay screen reads
                // the fresh value. If "amount" is empty, the pay screen shows the balance known so
                // far. Any failure goes straight to payCallBack.
                if (ret.isOK())
                {
                    //成功获取余额，跳转
                    if(!MEUtils.isNullOrEmpty(info.getString("amount"))){
                        float balance = Float.parseFloat(info.getString("amount"));
                        MEVar.meUser.setBlance(balance);
                    }
                    ((MEPayActivity)getActivity()).gotoPayFragment();
                }else{
                    ((MEPayActivity)getActivity()).payCallBack(ret);
                }
            }
        });
        return view;
    }
}
