/*
 * Collects a game-card number, password, card type and amount, sends them as a platform-coin
 * charge through MEMarket, then polls the order status until it settles. The type and amount
 * pickers fill mGameType and mAmount, which the charge button checks before cardPay builds the
 * request bundle. A successful submit starts a Handler loop: each poll's reply in mCallback either
 * schedules the next poll with a doubled delay or ends the flow through the hosting MEPayActivity.
 * The host must be MEPayActivity, since results, the recharge flag and MEPayActivity.mParam are
 * all reached through it.
 */
package com.qualemex.sdk.view.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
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

public class MEGameCardInputFragment extends MEBaseFragment {

	private EditText mCardEditTxt;
	private EditText mPwdEditTxt;

	private View mTypeLayout;
	private TextView mTypeText;
	private View mAmountLayout;
	private TextView mAmountText;

	private ImageView mCardEditClear;
	private ImageView mPwdEditClear;
	
	private Button mChargeBtn;
	
	private View mBackLayout;
	private MEProgressDialog mDialog;
	
	private static final int MSG_ASK_ORDER_ID = 1;
	
	private Handler mHandler;
	
	private MEDelegate.CommonResult mCallback;

	/**
	 * The order must match the string array me_game_card_list, because one grid position indexes
	 * both: position 6 picks the seventh label and QQ.
	 */
	private GAME_CARD_TYPE[] mTypeArray = new GAME_CARD_TYPE[] { GAME_CARD_TYPE.JUNWANG, GAME_CARD_TYPE.SHENGDA,
			GAME_CARD_TYPE.WANGYI, GAME_CARD_TYPE.ZHENGTU, GAME_CARD_TYPE.WANMEI, GAME_CARD_TYPE.JIUYOU,
			GAME_CARD_TYPE.QQ, GAME_CARD_TYPE.TIANHONG, GAME_CARD_TYPE.GUANGYU };

	/**
	 * Both stay null until chosen in the pickers, and the charge button refuses to submit while
	 * either is null.
	 */
	private GAME_CARD_TYPE mGameType;
	private Integer mAmount;
	/**
	 * Delay in milliseconds before the next order poll; it doubles after each pending reply and
	 * goes back to 1000 for each payment.
	 */
	private int mLastDelay = 1000;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mDialog = MEProgressDialog.createDialog(getActivity());
		mDialog.setCancelable(false);
		
		mCallback = new MEDelegate.CommonResult() {
			@Override
			public void onComplete(MEResult ret, Bundle info) {
				if (getActivity() == null) return; // the screen was left before the reply came
				// A status of "0" keeps polling, "1" reports success, and any other value is a
				// failure whose errorMessage is toasted.
				String status = info.getString("status");
				String msg = info.getString("errorMessage");
				
				if ("0".equals(status)) {
					// Backoff trace: polls go out after 1, 2, 4, 8 and 16 seconds; once mLastDelay
					// has reached 16000 the next "0" reply stops polling, so five pending replies
					// in a row end in the timeout result after about 31 seconds of waiting.
					if (mLastDelay < 16000) {
						mLastDelay *= 2;
						mHandler.sendEmptyMessageDelayed(MSG_ASK_ORDER_ID, mLastDelay);
					}else {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// payCallBack hands this result to the game's pay callback and finishes
						// the activity.
						MEResult result = new MEResult(-991019, getString(MEResourceUtil.getString(getActivity(), "me_recharge_rechrage_timeout")));
						((MEPayActivity) getActivity()).setIsRechargeSucc(true);
						((MEPayActivity) getActivity()).payCallBack(result);
					}
				} else if ("1".equals(status)) {
					// The activity is finished only inside this check; with no pay callback set,
					// the dialog is dismissed and the screen stays open.
					if (MEPayActivity.mParam != null && MEPayActivity.mParam.getPayCallback() != null) {
						MEResult result = new MEResult(0, getString(MEResourceUtil.getString(getActivity(), "me_recharge_rechrage_success")));
						((MEPayActivity) getActivity()).setIsRechargeSucc(true);
						((MEPayActivity) getActivity()).payCallBack(result);
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} else {
					((MEPayActivity) getActivity()).setIsRechargeSucc(false);
					METoast.showMessage(getActivity(), msg);
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		};
		
		// Created with no Looper argument inside onCreateView, so it runs on the thread that built
		// the view; each MSG_ASK_ORDER_ID message sends one order query, and its reply comes back
		// in mCallback.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ASK_ORDER_ID:
					MECore.instance().askOrderInfo(MEVar.orderID, mCallback);
					break;
				default:
					break;
				}
			}
		};
		
		View v = inflater.inflate(MEResourceUtil.getLayout(getActivity(), "me_fragment_recharge_input"), container, false);
		
		mBackLayout = v.findViewById(MEResourceUtil.getId(getActivity(), "me_title_back_layout"));
		// Enlarges the back button's tap area by 10 on each side.
		MEUtils.expandViewTouchDelegate(mBackLayout, 10, 10, 10, 10);
		
		((TextView)v.findViewById(MEResourceUtil.getId(getActivity(), "me_title_title"))).setText(MEResourceUtil.getString(getActivity(), "me_recharge_game_card"));
		
		mCardEditTxt = (EditText)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_card"));
		
		mTypeLayout = v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_card_type_layout"));
		// The shared input layout is made to show the card-type row and its divider on this
		// screen.
		mTypeLayout.setVisibility(View.VISIBLE);
		v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_card_type_devider")).setVisibility(View.VISIBLE);
		mTypeText = (TextView)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_type_text"));
		
		mPwdEditTxt = (EditText)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_pwd"));
		
		mCardEditClear = (ImageView)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_card_clear"));
		mPwdEditClear = (ImageView)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharege_input_pwd_clear"));
		
		mAmountLayout = v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_amount_layout"));
		mAmountText = (TextView)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_amount_text"));
		
		mChargeBtn = (Button)v.findViewById(MEResourceUtil.getId(getActivity(), "me_recharge_recharge_btn"));
		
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
		
		// HideReturnsTransformationMethod leaves the characters visible, so the card number and
		// password display as typed.
		mCardEditTxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mCardEditTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		mPwdEditTxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwdEditTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MEPayActivity)getActivity()).onBackPressed();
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
		
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		
		mCardEditTxt.addTextChangedListener(watcher);
		
		mPwdEditTxt.addTextChangedListener(watcher);
		
		// Type picker: each tap builds a new full-screen dialog with a grid of the labels from
		// me_game_card_list.
		mTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] data = getResources().getStringArray(MEResourceUtil.getArray(getActivity(), "me_game_card_list"));
				final Dialog dialog = new Dialog(getActivity(), MEResourceUtil.getStyle(getActivity(), "me_progress_dialog"));
				dialog.setContentView(MEResourceUtil.getLayout(getActivity(), "me_choose_type_dialog"));
				GridView gridView = (GridView) dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_choose_type_gridview"));
				final MEChooseTypeAdapter adapter = new MEChooseTypeAdapter(getActivity(), data);
				gridView.setAdapter(adapter);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};

				// A click on the dialog's main view dismisses it and leaves the selection
				// unchanged.
				dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_dialog_main")).setOnClickListener(listener);
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						// Each type has its own amount list, so switching type clears the chosen
						// amount; picking the same type again keeps it.
						if (mGameType != mTypeArray[position]) {
							clearAmount();
						}
						mTypeText.setText(data[position]);
						mTypeText.setTextColor(getResources().getColor(android.R.color.black));
						mGameType = mTypeArray[position];
					}
				});
				
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.show();
			}
		});
		
		mAmountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount list depends on the type, so with no type chosen only a toast is
				// shown.
				if (mGameType != null) {
					int[] amounts = mGameType.getAmountArray();
					final String[] data = new String[amounts.length];
					for (int i = 0; i < amounts.length; i++) {
						// Each amount is passed to the me_yuan format as a string; for example, 50
						// becomes "50".
						data[i] = String.format(getString(MEResourceUtil.getString(getActivity(), "me_yuan")), amounts[i]+"");
					}
					final Dialog dialog = new Dialog(getActivity(), MEResourceUtil.getStyle(getActivity(), "me_progress_dialog"));
					dialog.setContentView(MEResourceUtil.getLayout(getActivity(), "me_choose_type_dialog"));
					GridView gridView = (GridView) dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_choose_type_gridview"));
					final MEChooseTypeAdapter adapter = new MEChooseTypeAdapter(getActivity(), data);
					gridView.setAdapter(adapter);
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};

					dialog.findViewById(MEResourceUtil.getId(getActivity(), "me_dialog_main")).setOnClickListener(listener);
					
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							dialog.dismiss();
							mAmountText.setText(data[position]);
							mAmountText.setTextColor(getResources().getColor(android.R.color.black));
							// The stored value comes from the current type's array at the tapped
							// position; for example, QQ at position 2 gives 15.
							mAmount = mGameType.getAmountArray()[position];
						}
					});
					
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.show();
				}else{
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_game_type")));
				}
			}
		});
		
		// 充值
		mChargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: card and password, then type, then amount. The first
				// failure shows its toast and nothing is sent.
				if (MEUtils.isNullOrEmpty(mCardEditTxt.getText().toString())
						|| MEUtils.isNullOrEmpty(mPwdEditTxt.getText().toString())) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_card_or_pwd")));
				} else if (mGameType == null) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_game_type")));
				}else if (mAmount == null) {
					METoast.showMessage(getActivity(), getString(MEResourceUtil.getString(getActivity(), "me_recharge_invaild_amount")));
				}else {
					cardPay();
				}
			}
		});
	}

	/**
	 * Resets the amount to unchosen and restores the placeholder text and its grey color.
	 */
	private void clearAmount(){
		mAmount = null;
		mAmountText.setText(getString(MEResourceUtil.getString(getActivity(), "me_please_choose")));
		mAmountText.setTextColor(getResources().getColor(MEResourceUtil.getColor(getActivity(), "me_color_a3a3a3")));
	}
	
	/**
	 * Sends nothing and shows no progress dialog when MEPayActivity.mParam is null.
	 */
	private void cardPay() {
		final MEPayParam param = MEPayActivity.mParam;

		if (param != null) {
			Bundle extra = new Bundle();
			extra.putString("goods_id", param.getItemId());
			extra.putString("goods_desc", param.getDesc());
			extra.putString("goods_info", param.getDesc());
			// The item price comes from the pay parameters, while charger_num is the chosen card
			// amount times 100; for example, 50 becomes 5000.
			extra.putInt("goods_anmount", param.getMoney().valueOfRMBFen().intValue());
			extra.putInt("charger_num", mAmount*100);
			extra.putString("card_sn", mCardEditTxt.getText().toString());
			extra.putString("card_pwd", mPwdEditTxt.getText().toString());
			// The enum's numeric code goes out as a string; for example, QQ sends "19".
			extra.putString("card_channel", mGameType.getType()+"");
			extra.putString("goods_touchuan", param.getCallbackInfo());
			
			// The non-cancelable dialog stays up through the submit and the polling until a final
			// reply dismisses it.
			mDialog.show();
			
			MEMarket.instance().pay(getActivity(), MEChannel.SHENZHOUFU_GAME, extra, MEOrderType.ChargePay,
					MEBalanceDealType.ToPlatformCoin, new MEPayCallBack() {
						@Override
						public void onPay(MEResult ret) {
							if (getActivity() == null) return; // the screen was left before the reply came
							// Resetting the delay here makes each payment start its poll backoff
							// at 1 second.
							mLastDelay = 1000;
							// On success the first poll is scheduled after 1 second; on failure
							// the recharge flag is set to false and the local message is toasted.
							if (ret.isOK()) {
								// 开始轮询订单信息
								mHandler.sendEmptyMessageDelayed(MSG_ASK_ORDER_ID, mLastDelay);
							}else{
								mDialog.dismiss();
								((MEPayActivity) getActivity()).setIsRechargeSucc(false);
								METoast.showMessage(getActivity(), ret.getMsgLocal());
							}
						}
					});
		}
	}
	
	/**
	 * Each card type carries the numeric code sent as card_channel and the whole amounts offered
	 * in the amount picker.
	 */
	private enum GAME_CARD_TYPE {
		JUNWANG(3, new int[] { 5, 6, 10, 15, 20, 30, 50, 100, 120, 200, 300, 500, 1000 }),
		SHENGDA(7, new int[] { 1, 2, 3, 5, 9, 10, 15, 25, 30, 35, 45, 50, 100, 300, 350, 1000 }),
		WANGYI(8, new int[] { 5, 10, 15, 20, 30, 50 }),
		ZHENGTU(9, new int[] { 10, 15, 20, 25, 30, 50, 60, 100, 300, 468, 500, 1000 }),
		WANMEI(10, new int[] { 15, 30, 50, 100 }),
		SOUHU(12, new int[] { 5, 10, 15, 30, 40, 100 }),
		JIUYOU(13, new int[] { 5, 10, 20, 25, 30, 50, 100 }),
		QQ(19, new int[] { 5, 10, 15, 30, 60, 100, 200 }),
		TIANHONG(20, new int[] { 5, 10, 15, 30, 50, 100 }),
		GUANGYU(23, new int[] { 10, 20, 30, 50, 100 });

		private int type;
		private int[] amountArray;

		private GAME_CARD_TYPE(int type, int[] amountArray) {
			this.type = type;
			this.amountArray = amountArray;
		}

		public int getType() {
			return type;
		}

		/**
		 * Returns the enum's own array, not a copy.
		 */
		public int[] getAmountArray() {
			return amountArray;
		}
	}
}
