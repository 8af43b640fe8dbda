/*
 * Records UI operations as dotted paths and sends them as log sessions to a configured URL. A
 * prefix stack (nowPrefixOp) supplies the current nesting, logOp appends a full path to opStack,
 * and getOpStrFromStack joins the entries with "|" and can clear both stacks. logSend queues the
 * string in sessionMap under sessionId plus counter; a send chain starts only when the map was
 * empty, and each OK response removes its entry and sends the next. onDestroy flushes remaining
 * operations with a blocking post. createGameRoleLog posts a new-role record separately.
 */
package com.qualemex.sdk.debug;

import android.os.Bundle;

import com.qualemex.game.MEUser;
import com.qualemex.game.MEVar;
import com.qualemex.game.atme.MEConfig;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.net.MEHttpClient;
import com.qualemex.sdk.net.MEResponseJson;
import com.qualemex.sdk.utils.MEUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DCLog {

	public static final String TAG = "DCLog";
	private static DCLog uniqueInstance = null; // 单例模式
	/**
	 * Static, so one generated id is shared by every session key, which is built as
	 * "<sessionId>_<opListId>", for example "abc_3".
	 */
	static String sessionId = null;
	static int opListId = 0;
	/**
	 * Full operation paths logged since the last clear, in push order.
	 */
	Stack<String> opStack = new Stack<String>();// 存OP
	/**
	 * Pending sessions keyed by getOpListId(); an async send removes its entry only after an OK
	 * response.
	 */
	Map<String, LogSession> sessionMap = new HashMap<String, LogSession>(); // 存送出去的东西
	public static final String opDot = ".";
	public static final String opSplit = "|";

	public class OP {
		public static final String openSDKAccount = "openAccount"; // 打开用户中心界面
		public static final String Succ = "succ"; // 成功
		public static final String Fail = "fail"; // 失败
		public static final String Click = "click"; // 点击
		public static final String closeSDKAccount = "closeAccount"; // 关闭用户中心界面
		public static final String openSDKStore = "openStore"; // 打开商店界面
		public static final String closeSDKStore = "closeStore"; // 关闭商店界面
		public static final String OK = "ok";
		public static final String Login = "login";
		public static final String Cancel = "cancel";
		public static final String Regist = "regist";
		public static final String AccountClose = "accountPageClose"; // 点击关闭账号界面
		public static final String Facebook = "facebook"; // 进入facebook
		public static final String Trial = "trial"; // 试玩
		public static final String BtnToGame = "btnIntoGame"; // 进入游戏
		public static final String StorePlatform = "storePlatform"; // 点击商店平台
		public static final String StoreTc = "storeTc";// 商店 弹出窗 时常
		public static final String StoreTip = "storTip";// 商店 提示框
		public static final String StoreToPayActivity = "toPayActivity";// 去充值界面
		public static final String StoreComplete = "storeComplete"; // 打出 成功
																	// 失败 取消
		public static final String StoreUnFinished = "storeUnFinished"; // 未完成的消费
		public static final String StoreCashCard = "storeCashcard"; // 充值卡
	     public static final String GetOrder="getOrder";//获取订单
	     public static final String StoreConsume="consumeGoods";
		public static final String StoreSelect = "storeSelect";// 商店页面选择充值渠道

	}

	/**
	 * 私有构造函数
	 */
	private DCLog() {

	}

	/**
	 * @return DCLog
	 */
	public static DCLog instance() {
		if (uniqueInstance == null) {
			uniqueInstance = new DCLog();
		}
		return uniqueInstance;
	}

	/**
	 * 得到session ID
	 * 
	 * @return String
	 */
	public String getSessionId() {
		// Generated on first use and reused afterwards; an empty string also triggers a new UUID.
		if (MEUtils.isNullOrEmpty(sessionId)) {
			sessionId = MEUtils.getUUID();
		}
		return sessionId;
	}

	/**
	 * 增长OP list id
	 * 
	 * @return
	 */
	public String incOpListId() {
		// Only the open methods increment this; the close methods reuse the current value, so a
		// close session gets the same key as the latest open and replaces it if that one is still
		// pending.
		opListId++;
		return opListId + "";
	}

	/**
	 * list id
	 * 
	 * @return String
	 */
	private String getOpListId() {
		return getSessionId() + "_" + opListId;
	}

	/**
	 * 登陆等界面 错误日志
	 * 
	 * @param code
	 *            服务器错误代码
	 * @param msg
	 *            说明
	 */
	public void logFail(int code, String msg) {
		// With a null or empty msg the code is used, so code 500 under prefix "openAccount" logs
		// "openAccount.fail[#]500", then one prefix level is dropped.
		String detail = msg;
		if (MEUtils.isNullOrEmpty(detail)) {
			detail = code + "";
		}
		instance().logOp(OP.Fail + "[#]" + detail);
		instance().popOp();
	}

	/**
	 * 登陆等界面 成功日志
	 */
	public void logSucc() {
		instance().logOp(OP.Succ);
		instance().popOp();
	}

	/**
	 * 打印当前记录的操作
	 */
	public void logOut() {
		MEUtils.logd("logOut", getOpStrFromStack(false));
	}

	/**
	 * Current nesting of operations; its items, joined with ".", prefix every path that logOp
	 * records.
	 */
	Stack<String> nowPrefixOp = new Stack<String>(); // log now prefix

	/**
	 * push OP
	 * 
	 * @param op
	 */
	public void pushOp(String op) {
		nowPrefixOp.push(op);
		logOut();
	}

	/**
	 * 记录可以深入的操作
	 */
	public void logOpThenPush(String op) {
		logOp(op);
		nowPrefixOp.push(op);
		logOut();
	}

	/**
	 * pop
	 */
	public void popOp() {
		// The size check keeps pop from throwing EmptyStackException when no prefix is set.
		if (nowPrefixOp.size() > 0) {
			nowPrefixOp.pop();
		}

		logOut();
	}

	public void newStartOp(String op) {
		// Clearing makes op the root of the path, but earlier entries in opStack stay.
		nowPrefixOp.clear();
		pushOp(op);
	}

	/**
	 * op字符串
	 */
	private String opFromStack() {
		// A Stack iterates bottom to top, so pushes "closeStore" then "x" give "closeStore.x".
		Iterator<String> iter = nowPrefixOp.iterator();

		String op = "";
		while (iter.hasNext()) {
			if (MEUtils.isNullOrEmpty(op)) {
				op += iter.next();
			} else {
				op += opDot + iter.next();
			}
		}

		return op;
	}

	/**
	 * 存OP里面
	 * 
	 * @param op
	 */
	public void logOp(String op) {

		// With prefixes [openStore, storeSelect] and op "click", "openStore.storeSelect.click" is
		// pushed; with no prefix just "click" is pushed.
		String resultOp = opFromStack();
		if (!MEUtils.isNullOrEmpty(resultOp)) {
			resultOp += opDot + op;
		} else {
			resultOp = op;
		}

		opStack.push(resultOp);
		logOut();
	}

	/**
	 * 读stack 连接 打印
	 */
	private String getOpStrFromStack(boolean clear) {
		// Entries are joined in push order, e.g. "openStore.click|closeStore.x.ok".
		Iterator<String> iter = opStack.iterator();

		String opStr = "";
		while (iter.hasNext()) {
			if (MEUtils.isNullOrEmpty(opStr)) {
				opStr += iter.next();
			} else {
				opStr += opSplit + iter.next();
			}
		}

		// Clearing both stacks after reading means each string is handed off only once.
		if (clear) {
			opStack.clear();
			nowPrefixOp.clear();
		}

		return opStr;
	}

	private String getOpStrFromStack() {
		return getOpStrFromStack(true);
	}

	/**
	 * 记录 打开SDK 上传 LOG
	 */
	public void logOpenSDKAccount() {
		incOpListId();
		logSend(getOpListId(), OP.openSDKAccount);
	}

	public void logOpenSDKStore() {
		incOpListId();
		logSend(getOpListId(), OP.openSDKStore);
	}

	/**
	 * 关闭SDK
	 * 
	 * @param msg
	 *            结果操作
	 * @param flag
	 *            前缀操作
	 */
	public void logCloseSDKAccount(String msg, String flag) {
		// Resets the prefix to the close op, nests flag under it and logs msg, so
		// "closeAccount.flag.msg" joins any earlier opStack entries; the whole string is sent and
		// both stacks cleared.
		newStartOp(OP.closeSDKAccount);
		pushOp(flag);
		logOp(msg);
		logSend(getOpListId(), getOpStrFromStack());
	}

	public void logCloseSDKStore(String msg, String flag) {
		newStartOp(OP.closeSDKStore);
		pushOp(flag);
		logOp(msg);
		logSend(getOpListId(), getOpStrFromStack());
	}

	/**
	 * 同步发送一个日志会话
	 */
	public void sendOneSessionSync() {
		// Sends at most one session: it posts, removes the entry whatever the response, and
		// returns before the iterator advances again.
		Iterator<String> iter = sessionMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			LogSession session = sessionMap.get(key);
			new MEHttpClient().post(MEConfig.dcLogURL, session.getBundle());
			sessionMap.remove(key);
			return;
		}
	}

	public void sendOneSession() {
		Iterator<String> iter = sessionMap.keySet().iterator();
		if (iter.hasNext()) {
			final String key = iter.next();
			LogSession session = sessionMap.get(key);
			new MEHttpClient().postAsync(MEConfig.dcLogURL,
					session.getBundle(), new MEDelegate.HttpRequestDelegate() {

						@Override
						public void onComplete(MEResponseJson responseJson) {

							// On a non-OK reply the entry stays queued and the chain stops here.
							MEDataJson result = new MEDataJson().init(responseJson.bodyString());
							if (result.isOK()) {
								sessionMap.remove(key);
								sendOneSession();
							}
						}
					});
		}
	}

	public class LogSession {
		public LogSession(String id, String opstr) {
			// These assignments set the inner fields, which shadow the outer static sessionId.
			sessionId = id;
			opStr = opstr;
		}

		public String sessionId;
		public String opStr;

		public boolean hasSend = false;

		/**
		 * 获取Bundle
		 * 
		 * @return Bundle
		 */
		public Bundle getBundle() {
			
			// Product, server and user are read when the bundle is built at send time, not when
			// the session was queued; MEVar.meUser must be non-null here.
			String pid = MEVar.productId;
			String sid = MEVar.serverId;
			MEUser entity = MEVar.meUser;
			String timestamp = MEUtils.timestamp();
			
			Bundle bundle = new Bundle();
			bundle.putString("opId", sessionId);
			bundle.putString("productId", pid);
			bundle.putString("serverId", sid);
			bundle.putString("kx_token", entity.getToken());
			bundle.putString("operations", opStr);
			bundle.putString("timestamp", timestamp);
			bundle.putString("uid", entity.getId());
			bundle.putString("username", entity.getName());
			

			MEUtils.addVersionInfo(bundle);
			return bundle;
		}
	}

	/**
	 * @param id
	 * @param opStr
	 */
	private void logSend(String id, String opStr) {
		if (!MEUtils.isNullOrEmpty(opStr)) {
			// Measured before put, so only the call that fills an empty map starts the chain;
			// later calls queue behind it.
			boolean firstCall = sessionMap.isEmpty();

			MEUtils.logd("logSend count", sessionMap.size() + "");
			MEUtils.logd("logSend str", opStr);

			sessionMap.put(id, new LogSession(id, opStr));

			if (firstCall) {
				sendOneSession();
			}
		}
	}

	public void onDestroy() {

		String id = getOpListId();
		String opStr = getOpStrFromStack();

		// The send is blocking so it can complete during teardown; if entries are already pending,
		// the new one is only queued.
		if (!MEUtils.isNullOrEmpty(opStr)) {
			boolean firstCall = sessionMap.isEmpty();

			MEUtils.logd("destroy logSend count", sessionMap.size() + "");
			MEUtils.logd("destroy logSend str", opStr);

			sessionMap.put(id, new LogSession(id, opStr));

			if (firstCall) {
				sendOneSessionSync();
			}
		}
		
	}

	/**
	 * Posts the user token, game uid and role name to the new-role URL and passes the parsed
	 * result to the delegate.
	 */
	public void createGameRoleLog(String gameUid, String gameRoleName, final MEDelegate.CommonResult _delegate) {

		Bundle bundle = new Bundle();
		bundle.putString("kx_token", MEVar.meUser.getToken());
		bundle.putString("gameUid", gameUid);
		bundle.putString("gameRoleName", gameRoleName);
		new MEHttpClient().postAsync(MEConfig.dcLogNewRoleURL, bundle, new MEDelegate.HttpRequestDelegate() {
			@Override
			public void onComplete(MEResponseJson responseJson) {
				MEUtils.logd(TAG, responseJson.bodyString());
				// The second argument to init differs from the call in sendOneSession. Its effect is defined
				// in MEDataJson.
				MEDataJson result = new MEDataJson().init(responseJson.bodyString(), true);
				// The delegate is optional; with null the response is only logged.
				if (_delegate != null) {
					_delegate.onComplete(result.getResult());
				}
			}
		});

	}

}
