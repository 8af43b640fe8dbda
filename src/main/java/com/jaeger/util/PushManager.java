/*
 * Schedules, cancels and posts the game's local reminders through Android's AlarmManager and
 * NotificationManager, keeping all state in static fields. setReminder needs setContext to have
 * run first. It registers a daily repeating broadcast to PushBroadcastReceiver that carries the
 * text, using alarmIdIndex as the request code so each reminder is a separate alarm.
 * cancelAllLocalNotification rebuilds matching PendingIntents for codes 0 to count-1, cancels
 * them, resets the index and records the count. Once that many reminders have been scheduled again
 * and SDKManager.isExit is set, setReminder finishes the app's exit through SDKManager.onExit.
 */
package com.jaeger.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.lorleza.game.PushBroadcastReceiver;

import com.jaeger.sanguo.uc.R;
import com.jaeger.sanguo.uc.SanGuoGame;

import java.util.Calendar;

public class PushManager {
	
	public native void onDestroyAppCallback();
	
	
	// 本地推送通知的cocos2dx接口
	
    public static int NotificationCount = 0;
	
	/**
	 * Request code for the next alarm's PendingIntent, running 0, 1, 2 and so on until a cancel
	 * resets it to 0.
	 */
	public static int alarmIdIndex = 0;
	
	public static String notifyContent;
	
	public static int intervalTime;
	
	/**
	 * Every notify call uses this one id, so a newer notification replaces the shown one instead
	 * of stacking.
	 */
	public static int	notificationId = 1;
	
    private static PushManager instance;
    
    /**
     * Must be set before setReminder, which calls getSystemService on it without a check.
     */
    private static SanGuoGame context;
	
	
	
	public static PushManager getInstance(){
		if (instance == null)
			instance = new PushManager();
		return instance;
	}
	
	
	public void setContext(SanGuoGame c) {
		context=c;
	}
	

	public static void setNotifyContent(String content) {
		notifyContent = content;
	}
	
	public static void setIntervalTime(int time) {
		intervalTime = time;
	}
    
	public static String getNotifyContent() {
		return notifyContent;
	}
	
	public static int getIntervalTime() {
		return intervalTime;
	}
    
    
    /**
     * Example: time 3600 first fires an hour from now and then every 24 hours after that. The
     * content and time also overwrite the shared static fields.
     */
    public static void setReminder(String content,int time) {

    	setNotifyContent(content);
    	setIntervalTime(time);
    	
 	  //获得AlarmManager 对象  
 	  AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
 	  
 	  //创建一个延时Intent  
 	  Intent intent = new Intent(context, PushBroadcastReceiver.class);  
 	  intent.putExtra("content", notifyContent);
 	  
//比较重要 用这个来区分 不同的PendingIntent   否则好像取消和创建都是一个而且却PendingIntent   
// 上面的intent 不能做为识别标记。  
 	  PendingIntent sender = PendingIntent.getBroadcast(context, alarmIdIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);       
	
 	  //设置闹钟从当前时间加上间隔秒数开始，每隔一天执行一次PendingIntent对象sender
 	  Calendar calendar = Calendar.getInstance();
 	
 	  calendar.setTimeInMillis(System.currentTimeMillis()) ;
 	  calendar .add(Calendar.SECOND, intervalTime) ;

 	  Log.d("pushManager","intervalTime = "+intervalTime+" calendar.getTimeInMillis() = "+calendar.getTimeInMillis());
 	  
 	  long startTime = calendar.getTimeInMillis();
 	  
 	  alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, 
 		    	   AlarmManager.INTERVAL_DAY, sender);
 	  
 	  // Example: after a cancel with count 3, three calls use codes 0, 1 and 2 and leave the index
 	  // at 3.
 	  alarmIdIndex ++;
 	 
 	  // With NotificationCount 3, the third call brings the index to 3, and if an exit is pending
 	  // the app then shuts down.
 	  if (alarmIdIndex >= NotificationCount && SDKManager.isExit) {
 		 SDKManager.onExit();
 	  }
 	
    }
    
    
    public static void sendLocalNotification(Context context,String content) {
        Log.i("pushManager", "android发送本地通知的内容 = "+content);
        
        // On null nothing is posted; only a placeholder text is stored.
        if (content != null) {
        	notifyContent = content;
        	
        	Notification notification = new Notification(R.drawable.icon, "通知", System.currentTimeMillis());
        	//注册一个intent响应本地通知被点击时间
        	Intent intent = new Intent(context, SanGuoGame.class);
        	//PendingIntent 对象，用于当用户点击本地通知消息栏时启动系统应用处理该消息
        	PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
        								PendingIntent.FLAG_UPDATE_CURRENT);

        	String title = context.getResources().getString(R.string.app_name);
        	notification.setLatestEventInfo(context, title, notifyContent, pIntent);
        	// The notification removes itself when tapped and plays the default sound.
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
        	notification.defaults = Notification.DEFAULT_SOUND;
        	
        	//进行通知消息发送
        	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	manager.notify(notificationId,notification);
        } else {
        	notifyContent = "推送文本为NULL";
        	Log.d("pushManager", "推送文本为空");
        }
        
    }
    
    
    /**
     * Intent matching ignores extras, so an intent with only the same component and request code
     * finds each alarm setReminder made.
     */
    public static void cancelAllLocalNotification(Context context,int notificationCount) {
        
    	PushManager.NotificationCount = notificationCount;
    	
        for (int i = 0; i < notificationCount; i++) {
        	final Intent intent = new Intent(context, PushBroadcastReceiver.class);
        	PendingIntent pending = PendingIntent.getBroadcast(context, i, intent, 0);
    		
    		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		alarm.cancel(pending); 
        	Log.d("pushManager","cancelAllLocalNotification！！！！！！！！！=== " + i);
		}	
        	// The next setReminder starts again at code 0, reusing the cleared range.
        	alarmIdIndex = 0;
    }
    
    
}
