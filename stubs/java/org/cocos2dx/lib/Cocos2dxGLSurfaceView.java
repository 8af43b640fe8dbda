// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): only the members the project
// calls. There is no GL thread here (no renderer is set), so queueEvent posts the task to the main looper, where it
// really runs.
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	/** The view that is showing. */
	public static Cocos2dxGLSurfaceView instance;
	/** The game's exit dialog; the game assigns it where it makes its view. */
	public static Dialog dialog;

	public Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public void queueEvent(Runnable r) {
		mHandler.post(r);
	}
}
