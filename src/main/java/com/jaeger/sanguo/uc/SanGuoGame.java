/*
 * Runs the game inside a Cocos2d-x activity, loads the native Lua engine library when the class
 * loads, passes each lifecycle callback on to Util after the superclass handles it, and supplies a
 * LuaGLSurfaceView for rendering.
 */
package com.jaeger.sanguo.uc;

import android.os.Bundle;
import android.view.WindowManager;

import com.jaeger.util.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SanGuoGame extends Cocos2dxActivity {

	static {
		// Runs at class load, so the native library is ready before any engine call.
		System.loadLibrary("cocos2dlua");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Gives Util this activity before the later lifecycle callbacks reach it.
		Util.setContextAndInstance(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Util.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Util.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Util.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Util.onStart();
	}
	
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView()
	{
		return new LuaGLSurfaceView(this);
	}
	
}
