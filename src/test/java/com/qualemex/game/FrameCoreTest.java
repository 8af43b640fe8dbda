/*
 * Sends login and order requests through MEFrameCore to a local PlatformServer, captures the
 * single callback into the result and info fields, and checks codes and message texts. setUp sets
 * the product id, sign key and channel in MEVar before each test. await only waits for result to
 * be non-null, so a test wanting a second answer clears it first. The last test posts to a closed
 * port to check the code and local text for a failed connection.
 */
package com.qualemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEDelegate;
import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.net.MEHttpClient;
import com.qualemex.sdk.net.MEResponseJson;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.platform.PlatformServer;
import support.Idle;

/** Frame login and orders through MEFrameCore against the platform stand-in, and the result texts. */
@RunWith(RobolectricTestRunner.class)
public class FrameCoreTest {
	/**
	 * Set by the callback and polled by await; null means no answer has come yet.
	 */
	private MEResult result;
	private Bundle info;

	private final MEDelegate.CommonResult answer = new MEDelegate.CommonResult() {
		@Override
		public void onComplete(MEResult ret, Bundle b) {
			result = ret;
			info = b;
		}
	};

	@Before
	public void setUp() {
		PlatformServer.start();
		MEVar.productId = "YOUR_PRODUCT_ID";
		MEVar.signKey = "YOUR_SIGN_KEY";
		MEVar.snsChannel = MEChannel.UC;
	}

	private void await() {
		assertTrue(Idle.until(() -> result != null, 10000));
	}

	@Test
	public void loginAnswersTheUserAndRefusesABadSign() {
		Bundle session = new Bundle();
		session.putString("sid", "session-1");
		MEFrameCore.instance().login(session, answer);
		await();
		assertEquals(1000, result.getCode());
		assertFalse(info.getString("uid").isEmpty());
		assertEquals("uc_" + info.getString("uid"), info.getString("name"));
		// A good login yields a 32-character token and a name made of uc_ followed by the uid.
		assertEquals(32, info.getString("token").length());

		// Cleared so the next await waits for the new answer instead of returning at once.
		result = null;
		// With a different key the request's signature no longer matches what the server checks,
		// so it answers 1002.
		MEVar.signKey = "another key";
		MEFrameCore.instance().login(session, answer);
		await();
		assertEquals(1002, result.getCode());
		// no local text for the server's code: the server's message is shown
		assertEquals("签名错误", result.getMsgLocal());
		// A refused login carries no uid in its info.
		assertNull(info.getString("uid"));
	}

	@Test
	public void orderAnswersIdAndChannelRetAndRefusesABadSign() throws Exception {
		// Only the key argument differs from the second call; with bad the server rejects the
		// signature.
		MEFrameCore.instance().getOrder("10001", MEChannel.UC, null, "gem60", 600, "ext", "YOUR_SIGN_KEY", answer);
		await();
		assertEquals(0, result.getCode());
		String orderId = info.getString("orderId");
		assertTrue(orderId.startsWith("YOUR_PRODUCT_ID-"));
		assertEquals(orderId, new JSONObject(info.getString("channelRet")).getString("orderid"));

		result = null;
		MEFrameCore.instance().getOrder("10001", MEChannel.UC, null, "gem60", 600, "ext", "bad", answer);
		await();
		// For a refused order, the code and msg come from the server while the local text is the
		// generic payment failure.
		assertEquals(-991018, result.getCode());
		assertEquals("签名错误", result.getMsg());
		assertEquals("支付失败", result.getMsgLocal());
		assertTrue(info.isEmpty());
	}

	@Test
	public void failedConnectionFallsBackThroughCode2msg() throws Exception {
		// Binding port 0 and then closing it leaves a local port with nothing listening, so the
		// post cannot connect.
		ServerSocket socket = new ServerSocket(0);
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/x";
		socket.close();
		final MEDataJson[] reply = new MEDataJson[1];
		new MEHttpClient().postAsync(closed, new Bundle(), new MEDelegate.HttpRequestDelegate() {
			@Override
			public void onComplete(MEResponseJson data) {
				// The body is parsed like a server reply, so a failed connection must still arrive
				// as a body with a code and local text.
				reply[0] = new MEDataJson().init(data.bodyString());
			}
		});
		assertTrue(Idle.until(() -> reply[0] != null, 10000));
		assertEquals(-990001, reply[0].getCode());
		assertEquals("网络连接失败，请检查网络后重试", reply[0].getMsgLocal());
	}
}
