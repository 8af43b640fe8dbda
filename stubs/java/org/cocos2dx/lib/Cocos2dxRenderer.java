// Stand-in for the Cocos2d-x engine's renderer (org.cocos2dx.lib.Cocos2dxRenderer): only the members the project calls.
// The engine would pause or resume its scene here; the stand-in reports the call under the engine's log tag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {

	public void handleOnPause() {
		Log.i("cocos2dlua", "handleOnPause");
	}

	public void handleOnResume() {
		Log.i("cocos2dlua", "handleOnResume");
	}
}
