/*
 * Shows the payment screen for the current order and carries out the payment method the player
 * picks. onCreateView inflates the layout by resource name and calls initViews, which fills in the
 * balance, the price and a collapsible description, and maps each grid position to a payment path.
 * Balance payment goes through MECore.pay, while Alipay and online banking go through MEMarket.pay
 * with a Bundle of order fields. The three payment methods read the order from the hosting
 * MEPayActivity's mParam and the balance shared in MEVar.meUser, and report back through that
 * activity, so the casts fail unless the fragment is hosted by MEPayActivity.
 */
package com.qualemex.sdk.view.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEPayCallBack;
import com.qualemex.game.MEResourceUtil;
import com.qualemex.game.MEResult;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEBalanceDealType;
import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MECore;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.game.atme.MEOrderType;
import com.qualemex.game.market.MEMarket;
import com.qualemex.sdk.utils.METoast;
import com.qualemex.sdk.utils.MEUtils;
import com.qualemex.sdk.view.MEBaseFragment;
import com.qualemex.sdk.view.MEProgressDialog;

public class MEPayfragment extends MEBaseFragment
{
    private ImageView mCloseBtn;
    private TextView mSumMoneyText;
    private TextView mBalanceText;
    private ImageView mMoreBtn;
    /**
     * Holds the order description, which starts collapsed at zero height and is opened or closed
     * by mMoreBtn.
     */
    private TextView mDetailText;
    /**
     * Lists the payment methods; the order of its items must match the positions handled in
     * onItemClick.
     */
    private GridView mGridView;
    private MEPayListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Views are looked up by resource name at runtime, so each name here must exist in the
        // host app's resources or the lookup gives no view.
        View view = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_pay_layout"), container, false);
        mCloseBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_close"));
        mSumMoneyText = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_sum_money"));
        mBalanceText = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_balance"));
        mMoreBtn = (ImageView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_more_btn"));
        mDetailText = (TextView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_more_text"));
        mGridView = (GridView) view.findViewById(MEResourceUtil.getId(getActivity(), "me_pay_cp_list"));
        // initViews also runs again after a failed bank payment, so everything it sets must be
        // safe to set a second time.
        initViews();
        return view;
    }

    private void initViews()
    {
        //为 更多 添加区域
        MEUtils.expandViewTouchDelegate(mMoreBtn, 10, 10, 10, 10);

        // The close button goes through the activity's onBackPressed, so it behaves the same as
        // the back key.
        mCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MEPayActivity) getActivity()).onBackPressed();
            }
        });

        // Builds the label from the balance title, a colon and the "me_mi" format string filled
        // with the balance as text, for example "12.5".
        mBalanceText.setText(getString(MEResourceUtil.getString(getActivity(), "me_recharge_balance")) + ":" + getString(MEResourceUtil.getString(getActivity(), "me_mi"), MEVar.meUser.getBlance() + ""));
        // The price is stored in fen and shown in yuan, for example 650 fen becomes "6.5".
        mSumMoneyText.setText(((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue() / 100f + "");
        mDetailText.setText(((MEPayActivity) getActivity()).mParam.getDesc());
        // A zero height is what the click handler below reads as the closed state.
        mDetailText.setHeight(0);
        mMoreBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animation animationBtn;
                Animation animationText;
                // A non-zero height means the text is open, so the arrow turns back and the text
                // shrinks from its full text height to 0; otherwise it grows from 0 to that
                // height.
                if (mDetailText.getHeight() != 0)
                {
                    animationBtn = AnimationUtils.loadAnimation(getActivity(), MEResourceUtil.getAnim(getActivity(), "me_more_arrow_retate_anim_close"));
                    animationText = new ExpandCollapseAnimation(mDetailText, 300, MEUtils.getRealTextViewHeight(mDetailText), 0);
                } else
                {
                    animationBtn = AnimationUtils.loadAnimation(getActivity(), MEResourceUtil.getAnim(getActivity(), "me_more_arrow_retate_anim_open"));
                    animationText = new ExpandCollapseAnimation(mDetailText, 300, 0, MEUtils.getRealTextViewHeight(mDetailText));
                }
                mMoreBtn.startAnimation(animationBtn);
                mDetailText.startAnimation(animationText);

            }
        });

        // The adapter takes its labels from the "me_pay_cp_list" string array, one grid cell per
        // entry.
        mAdapter = new MEPayListAdapter(getActivity(), getResources().getStringArray(MEResourceUtil.getArray(getActivity(), "me_pay_cp_list")));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions 0 to 2 pay at once, and 3 and 4 switch to other input screens in the
                // activity; any further entry in the array does nothing when tapped.
                switch (position)
                {
                case 0:
                    accountPay();
                    break;
                case 1:
                    alipay();
                    break;
                case 2:
                    bankPay();
                    break;
                case 3:
                    ((MEPayActivity) getActivity()).gotoPhoneInputFragment();
                    break;
                case 4:
                    ((MEPayActivity) getActivity()).gotoGameInputFragment();
                    break;
                default:
                    break;
                }
            }
        });

    }

    /**
     * 余额支付
     */
    private void accountPay()
    {
        // The balance is checked locally before any request, so an order that costs more than the
        // stored balance never reaches the server.
        if (isBalanceEnough())
        {
            final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
            // The dialog cannot be cancelled, which keeps the player on this screen until the
            // payment reply arrives.
            dialog.setCancelable(false);
            dialog.show();
            // The price is sent as the string form of its fen value, with the order's callback
            // info passed along unchanged.
            MECore.instance().pay(getActivity(), ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen() + "", ((MEPayActivity) getActivity()).mParam.getCallbackInfo(), new MEDelegate.CommonResult()
            {
                @Override
                public void onComplete(MEResult ret, Bundle info)
                {
                    dialog.dismiss();
                    if (ret.isOK())
                    {
                        // On success the reply's "amount" becomes the new balance before the
                        // activity is told, so later screens read the updated value.
                        MEVar.meUser.setBlance(Float.parseFloat(info.getString("amount")));
                        ((MEPayActivity) getActivity()).payCallBack(ret);
                    } else
                    {
                        ((MEPayActivity) getActivity()).setIsRechargeSucc(false);
                        // The message shown is the localized text carried by the result.
                        METoast.showMessage(getActivity(), ret.getMsgLocal());
                        // 失败时若返回了余额，更新余额
                        if (!MEUtils.isNullOrEmpty(info.getString("talkingdata")))
                        {
                            // On failure, a returned "talkingdata" value (fen) replaces the balance,
                            // kept in yuan. The label is then redrawn on the UI thread.
                            MEVar.meUser.setBlance(Integer.parseInt(info.getString("talkingdata")) / 100f);
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 刷新布局
                                    mBalanceText.setText(getString(MEResourceUtil.getString(getActivity(), "me_recharge_balance")) + ":"
                                            + getString(MEResourceUtil.getString(getActivity(), "me_mi"), MEVar.meUser.getBlance() + ""));
                                }
                            });
                        }
                    }
                }
            });
        } else
        { // 余额不足
            // When the balance is short, nothing is sent and only a toast is shown.
            METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_lack_of_balance")));
        }
        
    }

    /**
     * 支付宝支付
     */
    private void alipay()
    {
        // The Bundle keys are read by MEMarket.pay, so they must keep these exact spellings.
        Bundle dictionary = new Bundle();
        dictionary.putString("goods_desc", ((MEPayActivity) getActivity()).mParam.getDesc()); // 商品描述
        dictionary.putString("goods_info", ((MEPayActivity) getActivity()).mParam.getDesc());// 商品信息
        // The price goes in as whole fen, for example 650 for an order of 6.5.
        dictionary.putInt("goods_anmount", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 该商品具体价格
        // On both branches "charger_num" is set to the price in fen.
        if (isBalanceEnough())
        {
            dictionary.putInt("charger_num", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 需要充值具体人民币
        } else
        {
            dictionary.putInt("charger_num", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 要支付的价格
        }
        // The order's callback info goes through unchanged under "goods_touchuan".
        dictionary.putString("goods_touchuan", ((MEPayActivity) getActivity()).mParam.getCallbackInfo()); // 透传信息
        // 调用支付宝支付接口支付
        MEMarket.instance().pay(getActivity(), MEChannel.ALIPAY, dictionary, MEOrderType.ChargePay, MEBalanceDealType.ToPlatformCoin, new MEPayCallBack()
        {
            @Override
            public void onPay(MEResult result)
            {
                // Only a successful result reaches payCallBack; a code of -991018 marks the
                // recharge as failed, and any other failure leaves the screen as it is.
                if (result.isOK())
                {
                    ((MEPayActivity) getActivity()).setIsRechargeSucc(true);
                    ((MEPayActivity) getActivity()).payCallBack(result);
                } else if (result.getCode() == -991018)
                {
                    ((MEPayActivity) getActivity()).setIsRechargeSucc(false);
                }
            }
        });
    }

    /**
     * 网银支付
     */
    private void bankPay()
    {
        Bundle dictionary = new Bundle();
        dictionary.putString("goods_desc", ((MEPayActivity) getActivity()).mParam.getDesc()); // 商品描述
        dictionary.putString("goods_info", ((MEPayActivity) getActivity()).mParam.getDesc());// 商品信息
        // Same order fields as alipay, sent over the WANGYIN channel instead.
        dictionary.putInt("goods_anmount", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 该商品具体价格
        if (isBalanceEnough())
        {
            dictionary.putInt("charger_num", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 需要充值具体人民币
        } else
        {
            dictionary.putInt("charger_num", ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue()); // 要支付的价格
        }
        dictionary.putString("goods_touchuan", ((MEPayActivity) getActivity()).mParam.getCallbackInfo()); // 透传信息
        // 调用网银支付接口支付
        MEMarket.instance().pay(getActivity(), MEChannel.WANGYIN, dictionary, MEOrderType.ChargePay, MEBalanceDealType.ToPlatformCoin, new MEPayCallBack()
        {
            @Override
            public void onPay(MEResult result)
            {
                // Success and the -991018 code are handled as in alipay, but any other failure
                // fetches the balance again so the screen shows what the server now holds.
                if (result.isOK())
                {
                    ((MEPayActivity) getActivity()).setIsRechargeSucc(true);
                    ((MEPayActivity) getActivity()).payCallBack(result);
                } else if (-991018 == result.getCode())
                {
                    ((MEPayActivity) getActivity()).setIsRechargeSucc(false);
                } else
                {
                    // 重新获取余额并刷新界面
                    final MEProgressDialog dialog = MEProgressDialog.createDialog(getActivity());
                    dialog.setCancelable(false);
                    dialog.show();
                    // The progress dialog stays up until this balance reply arrives and is
                    // dismissed in onComplete.
                    MECore.instance().userInfo(new MEDelegate.CommonResult()
                    {
                        public void onComplete(final MEResult ret, final Bundle info)
                        {
                            dialog.dismiss();
                            if (ret.isOK())
                            {
                                // If the reply has no "amount", the balance and the screen are
                                // left unchanged.
                                if (!MEUtils.isNullOrEmpty(info.getString("amount")))
                                {
                                    float balance = Float.parseFloat(info.getString("amount"));
                                    MEVar.meUser.setBlance(balance);
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Rerunning initViews redraws the balance label and
                                            // also rebuilds the listeners and adapter, and resets
                                            // the description to its closed zero height.
                                            initViews();
                                        }
                                    });
                                }
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * 展开/收起动画
     */
    protected class ExpandCollapseAnimation extends Animation
    {
        /**
         * The view whose layout height is rewritten on each frame.
         */
        private final View mTargetView;
        /**
         * Heights are in pixels and come from 0 and getRealTextViewHeight at the call sites.
         */
        private final int mStartHeight;
        private final int mEndHeight;

        /**
         * duration is in milliseconds; fill-after keeps the end state once the animation finishes.
         */
        public ExpandCollapseAnimation(View view, int duration, int startHeight, int endHeight)
        {
            mTargetView = view;
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            setDuration(duration);
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Moves the height in a straight line by interpolated time, for example from 0 to 120
            // at time 0.5 gives 60; the last frame leaves the layout height at mEndHeight, which
            // the next click reads through getHeight.
            int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
            mTargetView.getLayoutParams().height = newHeight;
            // requestLayout is needed each frame because changing the layout params alone does not
            // resize the view on screen.
            mTargetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true tells the framework that this animation changes the view's layout bounds,
         * not only how it is drawn.
         */
        @Override
        public boolean willChangeBounds()
        {
            return true;
        }
    }

    /**
     * 余额是否足够
     */
    private boolean isBalanceEnough()
    {
        // Converts the balance to the nearest fen so it can be compared with the price. For
        // example, 12.5 becomes 1250.
        int balanceFen = Math.round(MEVar.meUser.getBlance() * 100);
        // A balance equal to the price counts as enough, for example a balance of 12.5 (1250 fen)
        // against a price of 1250 fen returns true.
        if (balanceFen >= ((MEPayActivity) getActivity()).mParam.getMoney().valueOfRMBFen().intValue())
        {
            return true;
        }
        return false;
    }
}
