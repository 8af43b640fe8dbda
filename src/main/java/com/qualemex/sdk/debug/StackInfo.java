package com.qualemex.sdk.debug;

import android.util.Log;

/**
 * 一条异常堆栈记录：发生的线程、时间（毫秒）和堆栈文本，交给StackInfoSender提交
 */
public class StackInfo {
	private final String threadName;
	private final long time;
	private final String stack;

	public StackInfo(Thread thread, Throwable throwable) {
		threadName = thread.getName();
		time = System.currentTimeMillis();
		stack = Log.getStackTraceString(throwable);
	}

	public String getThreadName() {
		return threadName;
	}

	public long getTime() {
		return time;
	}

	public String getStack() {
		return stack;
	}
}
