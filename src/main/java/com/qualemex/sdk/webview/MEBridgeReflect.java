package com.qualemex.sdk.webview;

import android.util.Log;

/**
 * 通过反射调用方法，用于各系统版本不一定都有的WebSettings方法
 */
public class MEBridgeReflect {

	/**
	 * Calls the public method name(paramTypes) of cls on target. A method this system does not have,
	 * or one that throws, is logged and skipped.
	 *
	 * @return 方法的返回值；没有调用成功时为null
	 */
	public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] paramTypes, Object[] args) {
		try {
			// getMethod finds public methods only, inherited ones included. A null result also
			// comes back from a method that returns void.
			return cls.getMethod(name, paramTypes).invoke(target, args);
		} catch (Exception e) {
			Log.w("MEBridgeReflect", "invoke " + name + " failed: " + e);
			return null;
		}
	}
}
