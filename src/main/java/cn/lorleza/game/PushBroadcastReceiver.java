/*
 * Turns a reminder alarm's broadcast into a local notification: onReceive reads the "content"
 * string extra, which is null when the intent carries none, and passes it to
 * PushManager.sendLocalNotification.
 */
package cn.lorleza.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaeger.util.PushManager;

/**
 * 本地推送的闹钟广播接收者：PushManager.setReminder设置的闹钟到时后，
 * 取出其中的推送内容，发送本地通知
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setReminder放入的推送内容
		String content = intent.getStringExtra("content");
		Log.d("pushReceiver", "收到闹钟广播，推送内容 = " + content);
		PushManager.sendLocalNotification(context, content);
	}
}
