/*
 * Collects a recharge card number and password, lets the user pick a face value, submits a card
 * payment, then polls the order status until it succeeds, fails or times out. The card channel
 * from MEMarket.getCardChannel picks which label array the chooser shows and which int list the
 * chosen position maps into. mAmount is shared: the chooser sets it, any edit to either field
 * clears it, and the charge button and cardPay read it. After an accepted payment, mHandler
 * schedules askOrderInfo calls, and their callback reschedules with a doubled mLastDelay while the
 * status stays pending.
 */
package com.qualemex.sdk.view.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.game.MEPayCallBack;
import com.qualemex.game.MEPayParam;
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

public class MEPhoneCardInputFragment extends MEBaseFragment {

	/**
	 * Message code for one order-status poll, used both to schedule polls and to remove pending
	 * ones.
	 */
	private static final int MSG_ASK_ORDER_ID = 1;

	/**
	 * Indexed by the grid position picked in the chooser, so each list needs at least as many
	 * entries as its matching label array, in the same order.
	 */
	private static final int[] CMCC_AMOUNT_LIST = new int[] { 10, 20, 30, 50, 100, 300, 500 };
	private static final int[] CUCC_AMOUNT_LIST = new int[] { 20, 30, 50, 100, 300, 500 };
	private static final int[] CT_AMOUNT_LIST = new int[] { 10, 20, 30, 50, 100, 200, 300, 500 };

	private MEProgressDialog mDialog;

	private View mBackLayout;
	private EditText mCardEditTxt;
	private EditText mPwdEditTxt;
	private ImageView mCardEditClear;
	private ImageView mPwdEditClear;
	private View mAmountLayout;
	private TextView mAmountText;
	private Button mChargeBtn;

	/**
	 * Null means no amount is chosen; the charge button refuses to pay in that case.
	 */
	private Integer mAmount;

	private MEDelegate.CommonResult mCallback;

	private Handler mHandler;

	/**
	 * Delay in milliseconds before the next status poll: reset to 1000 on each pay reply and
	 * doubled before each re-poll.
	 */
	private int mLastDelay = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Not cancelable, so it stays up from cardPay until the payment fails, succeeds or the
		// polling times out.
		mDialog = MEProgressDialog.createDialog(getActivity());
		mDialog.setCancelable(false);

		mCallback = new MEDelegate.CommonResult() {
			@Override
			public void onComplete(MEResult ret, Bundle info) {
				if (getActivity() == null) return; // the screen was left before the reply came
				String status = info.getString("status");
				String msg = info.getString("errorMessage");
				// Pending replies reschedule a poll until mLastDelay reaches 16000: the delays run
				// 1000, 2000, 4000, 8000, 16000, so the fifth pending reply ends polling after
				// about 31 seconds of waits.
				if ("0".equals(status)) {
					//请求成功，计费未知
					if (mLastDelay >= 2 * 2 * 2 * 2 * 1000) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						//查询超时，回调给接入方
						MEResult meResult = new MEResult(-991019, MEPhoneCardInputFragment.this.getString(MEResourceUtil.getString(getActivity(), "me_recharge_rechrage_timeout")));
						((MEPayActivity) getActivity()).setIsRechargeSucc(true);
						((MEPayActivity) getActivity()).payCallBack(meResult);
					} else {
						// Doubling before sending means the next poll waits twice as long as the
						// previous one.
						mLastDelay = mLastDelay * 2;
						mHandler.sendEmptyMessageDelayed(MSG_ASK_ORDER_ID, mLastDelay);
					}

				} else if ("1".equals(status)) {
					//请求成功，计费成功
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					((MEPayActivity) getActivity()).setIsRechargeSucc(true);
					MEResult meResult = new MEResult(0, MEPhoneCardInputFragment.this.getString(MEResourceUtil.getString(getActivity(), "me_recharge_rechrage_success")));
					((MEPayActivity) getActivity()).payCallBack(meResult);
				} else {
					//请求成功，计费失败
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// The dialog is dismissed but the fragment stays open, so the user can edit
					// the card and pay again.
					METoast.showMessage(getActivity(), msg);
					((MEPayActivity) getActivity()).setIsRechargeSucc(false);
				}
			}
		};

		// MEVar.orderID is read when each message fires, not when it is scheduled, so the poll
		// uses whatever order id is set at that moment.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_ASK_ORDER_ID) {
					MECore.instance().askOrderInfo(MEVar.orderID, mCallback);
				}
			}
		};
		View v = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_recharge_input"), container, false);

		mBackLayout = v.findViewById(MEResourceUtil.getId(getActivity(), "me_title_back_layout"));
		// Widens the back button's touch area by 10 on each side.
		MEUtils.expandViewTouchDelegate(mBackLayout, 10, 10, 10, 10);

		mCardEditTxt = (EditText) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_card"));
		mPwdEditTxt = (EditText) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_pwd"));
		mCardEditClear = (ImageView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_card_clear"));
		mPwdEditClear = (ImageView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_pwd_clear"));

		mAmountLayout = v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_amount_layout"));
		mAmountText = (TextView) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_amount_text"));
		mChargeBtn = (Button) v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_recharge_btn"));

		// Runs after every view field is assigned, because the listeners set up there use those
		// fields.
		initViews();

		return v;
	}

	@Override
	public void onDetach() {
		// Pending order polls are removed so that none runs after the fragment is detached.
		mHandler.removeMessages(MSG_ASK_ORDER_ID);
		super.onDetach();
	}

	private void initViews() {

		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MEPayActivity) getActivity()).onBackPressed();
			}
		});

		mCardEditClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCardEditTxt.setText("");
			}
		});

		mPwdEditClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdEditTxt.setText("");
			}
		});

		// The channel, and so the valid amount list, depends on both fields; any edit therefore
		// drops the chosen amount.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearAmount();
			}
		};
		mCardEditTxt.addTextChangedListener(watcher);
		mPwdEditTxt.addTextChangedListener(watcher);

		mAmountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//输入框判断
				if (MEMarket.instance().getCardChannel(mCardEditTxt.getText().toString(), mPwdEditTxt.getText().toString()) == null) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_card_or_pwd")));
				} else {
					// A null channel means the card or password is rejected; "0" selects the first
					// list pair, "1" the second, and any other non-null value the third.
					final String type = MEMarket.instance().getCardChannel(mCardEditTxt.getText().toString(), mPwdEditTxt.getText().toString());
					final String[] amounts;
					if ("0".equals(type)) {
						amounts = MEPhoneCardInputFragment.this.getResources().getStringArray(MEResourceUtil.getArray(getActivity(), "me_cmcc_amount_list"));
					} else if ("1".equals(type)) {
						amounts = MEPhoneCardInputFragment.this.getResources().getStringArray(MEResourceUtil.getArray(getActivity(), "me_cucc_amount_list"));
					} else {
						amounts = MEPhoneCardInputFragment.this.getResources().getStringArray(MEResourceUtil.getArray(getActivity(), "me_ct_amount_list"));
					}
					// Full-screen dialog; a tap on me_dialog_main closes it without changing the
					// chosen amount.
					final Dialog dialog = new Dialog(getActivity(), MEResourceUtil.getStyle(getActivity(), "me_progress_dialog"));
					dialog.setContentView(MEResourceUtil.getLayout(getActivity(), "me_choose_type_dialog"));
					GridView gridView = (GridView) dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_choose_type_gridview"));
					MEChooseTypeAdapter adapter = new MEChooseTypeAdapter(getActivity(), amounts);
					gridView.setAdapter(adapter);

					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_dialog_main")).setOnClickListener(listener);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							dialog.dismiss();
							// The same position indexes the label array and the int list; for
							// channel "1", position 2 shows the third label and stores
							// CUCC_AMOUNT_LIST[2], which is 30.
							mAmountText.setText(amounts[position]);
							mAmountText.setTextColor(MEPhoneCardInputFragment.this.getResources().getColor(android.R.color.black));
							if ("0".equals(type)) {
								mAmount = CMCC_AMOUNT_LIST[position];
							} else if ("1".equals(type)) {
								mAmount = CUCC_AMOUNT_LIST[position];
							} else {
								mAmount = CT_AMOUNT_LIST[position];
							}
						}
					});

					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.show();
				}
			}
		});

		mChargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the card and password first, then the amount, so an invalid card is
				// reported even when no amount is chosen.
				if (MEMarket.instance().getCardChannel(mCardEditTxt.getText().toString(), mPwdEditTxt.getText().toString()) == null) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_card_or_pwd")));
				} else if (mAmount == null) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_amount")));
				} else {
					cardPay();
				}
			}
		});
	}

	/**
	 * Restores the placeholder text and grey color, which signals that a new amount must be picked
	 * before paying.
	 */
	private void clearAmount() {
		mAmount = null;
		mAmountText.setText(getString(MEResourceUtil.getString(getActivity(), "me_please_choose")));
		mAmountText.setTextColor(getResources().getColor(MEResourceUtil.getColor(getActivity(), "me_color_a3a3a3")));
	}

	private void cardPay() {
		// Reads the static pay parameters held by MEPayActivity; when they are null, the click
		// does nothing and no progress dialog appears.
		MEPayParam param = MEPayActivity.mParam;
		if (param != null) {
			Bundle extra = new Bundle();
			extra.putString("goods_id", param.getItemId());
			extra.putString("goods_desc", param.getDesc());
			extra.putString("goods_info", param.getDesc());
			// The goods price is sent in fen, taken from the pay parameters, not from the chosen
			// card amount.
			extra.putInt("goods_anmount", param.getMoney().valueOfRMBFen().intValue());
			// The chosen face value is scaled by 100, so choosing 50 sends 5000.
			extra.putInt("charger_num", mAmount.intValue() * 100);
			extra.putString("card_sn", mCardEditTxt.getText().toString());
			extra.putString("card_pwd", mPwdEditTxt.getText().toString());
			// The channel is computed again from the current field text rather than reused from
			// the chooser.
			extra.putString("card_channel", MEMarket.instance().getCardChannel(mCardEditTxt.getText().toString(), mPwdEditTxt.getText().toString()));
			extra.putString("goods_touchuan", param.getCallbackInfo());

			// Shown before the pay call; it stays up through all the status polls that follow.
			mDialog.show();
			MEMarket.instance().pay(getActivity(), MEChannel.SHENZHOUFU_CMM, extra, MEOrderType.ChargePay, MEBalanceDealType.ToPlatformCoin, new MEPayCallBack() {
				@Override
				public void onPay(MEResult ret) {
					if (getActivity() == null) return; // the screen was left before the reply came
					// Resetting here makes each new payment start polling after 1000 ms, even if
					// an earlier payment left a larger delay.
					mLastDelay = 1000;
					if (ret.isOK()) {
						// An OK reply only starts the polling; success or failure of the charge
						// comes from the askOrderInfo callback.
						mHandler.sendEmptyMessageDelayed(MSG_ASK_ORDER_ID, mLastDelay);
					} else {
						mDialog.dismiss();
						METoast.showMessage(getActivity(), ret.getMsgLocal());
						((MEPayActivity) getActivity()).setIsRechargeSucc(false);
					}
				}
			});
		}
	}
}
