package com.jaeger.sanguo.uc;

import android.content.Context;

import com.jaeger.util.Util;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Cocos2d-x GL view whose only addition is the exit dialog set in the constructor.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
		// The game's own exit dialog, which the exit call and the video and web views show.
		dialog = Util.alertDialog(context);
	}
}
