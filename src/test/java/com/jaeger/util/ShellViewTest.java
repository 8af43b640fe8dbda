/*
 * Checks the overlays that VideoViewManager, MyVideoView and WebViewManager place on the
 * SanGuoGame window's decor view. It tests where they attach, the skip button's delayed showing,
 * the playback position kept across pause and resume, and the finish callback with its id sent to
 * the engine. It also checks that BACK raises the static exit dialog of Cocos2dxGLSurfaceView.
 * Each call is followed by idling the main looper before views are inspected.
 */
package com.jaeger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.lorleza.game.MyVideoView;

import com.jaeger.sanguo.uc.SanGuoGame;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import support.Idle;

/** The intro videos and the announcement page over the game, and BACK on them showing the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShellViewTest {

	/**
	 * A new activity per test; decor is its top-level view, which the overlays are expected to
	 * join as direct children.
	 */
	private final SanGuoGame game = Robolectric.buildActivity(SanGuoGame.class).setup().get();
	private final ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();

	@Test
	public void introVideoShowsSkipAfterTwoSecondsKeepsItsPlaceOverPauseAndReportsItsEnd() {
		VideoViewManager.playVideo("logo", 6);
		idle();
		// A second play of the same file must leave a single overlay on decor and report the later
		// id, 7, when it completes.
		VideoViewManager.playVideo("logo", 7); // again before the first has finished
		idle();
		MyVideoView video = VideoViewManager.videoView;
		ShadowVideoView player = shadowOf(video);
		assertSame(decor, video.getParent());
		assertSame(decor, VideoViewManager.button.getParent());
		assertEquals("android.resource://com.jaeger.sanguo.uc/" + com.jaeger.sanguo.uc.R.raw.logo, player.getVideoURIString());
		assertEquals(View.INVISIBLE, VideoViewManager.button.getVisibility());
		// The skip button stays invisible until two seconds of looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, VideoViewManager.button.getVisibility());

		// Pause must keep position 1500 so that resume can seek back to it after the player has
		// lost it.
		video.seekTo(1500);
		VideoViewManager.pause();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		video.seekTo(0); // the player went away with the surface while the game was in the background
		VideoViewManager.resume();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(1500, video.getCurrentPosition());

		// Completion ends the video: the engine gets the callback with the id, and both the video
		// and its button are detached.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals("doLuaFinishCallback 7", Idle.engineCall("doLuaFinishCallback", 1000));
		assertNull(video.getParent());
		assertNull(VideoViewManager.button.getParent());
	}

	@Test
	public void backOnTheIntroVideoShowsTheExitDialogAndSkipEndsIt() {
		VideoViewManager.playVideo("logo", 8);
		idle();
		// BACK is dispatched to the video view itself and must raise the exit dialog; dismissing
		// it leaves the video playing, and the skip button then ends it like completion.
		VideoViewManager.videoView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Cocos2dxGLSurfaceView.dialog.isShowing());
		Cocos2dxGLSurfaceView.dialog.dismiss();

		VideoViewManager.button.performClick();
		assertEquals("doLuaFinishCallback 8", Idle.engineCall("doLuaFinishCallback", 1000));
		assertNull(VideoViewManager.videoView.getParent());
		assertNull(VideoViewManager.button.getParent());
	}

	@Test
	public void ownVideoViewPlaysOverTheGameAndReportsItsEnd() {
		MyVideoView.playVideo("logo", 9);
		idle();
		MyVideoView video = null;
		// The view is found by type among the decor's children; if there were several, the last
		// match wins.
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof MyVideoView) {
				video = (MyVideoView) decor.getChildAt(i);
			}
		}
		assertNotNull(video);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("doLuaFinishCallback 9", Idle.engineCall("doLuaFinishCallback", 1000));
		assertNull(video.getParent());
	}

	@Test
	public void announcementShowsThePageBackShowsTheExitDialogAndRemoveHidesIt() {
		String page = "file:///android_asset/notice.html";
		WebViewManager.showAnnouncementView(page, 0, 0, 600, 400, 800);
		idle();
		WebView web = WebViewManager.webView;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertNotNull(web.getParent());
		assertEquals(View.VISIBLE, web.getVisibility());

		// the key handler the page's view overrides (the framework's WebView hands keys to its engine, absent here)
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Cocos2dxGLSurfaceView.dialog.isShowing());

		// Removal is expected to hide the page rather than detach it.
		WebViewManager.removeAnnouncementView();
		idle();
		assertEquals(View.GONE, web.getVisibility());
	}

	/**
	 * Runs everything on the main looper that is due now, without advancing the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
