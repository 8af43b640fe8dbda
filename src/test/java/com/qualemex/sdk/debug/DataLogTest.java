/*
 * Checks that MEDataCenter keeps events in its local database until an upload succeeds. It also
 * checks that DCLog sends operation paths on close, resends them after a failure, and sends on
 * destroy. setUp stops the timed upload and initialises the data center against a fresh
 * PlatformServer. refuse installs a failing endpoint that counts refusals, and settle waits for a
 * condition and for replies to reach the main looper before rows are read.
 */
package com.qualemex.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualemex.sdk.model.DCBean;
import com.qualemex.sdk.storage.MEDBDataCenter;
import com.qualemex.sdk.storage.MEDBHelper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.platform.PlatformServer;
import support.Idle;

/** MEDataCenter's stored events and their upload, DCLog's op paths and session upload, PrintStackInfoSender. */
@RunWith(RobolectricTestRunner.class)
public class DataLogTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private PlatformServer server;
	/**
	 * Counts requests the refusing endpoint answered; the tests wait for it to reach 1.
	 */
	private int refused;

	@Before
	public void setUp() {
		server = PlatformServer.start();
		// the timed upload runs only when this test starts it
		MEDataCenter.getInstance().stopPost();
		MEDataCenter.getInstance().init(app);
	}

	/** Answers the log path with a failure until the returned endpoint is put back. */
	private PlatformServer.Endpoint refuse(String path) {
		return server.on(path, form -> {
			refused++;
			// A 1500 code with a message makes the upload count as failed, so the stored rows must
			// stay.
			return PlatformServer.fail(1500, "log service busy");
		});
	}

	/** Waits until the condition holds and every reply has reached the main looper. */
	private static void settle(BooleanSupplier condition) {
		assertTrue(Idle.until(condition, 10000));
		assertTrue(Idle.replies());
	}

	private DCBean[] rows() {
		// Reads up to 100 rows; index 0 holds the earliest event, as the assertions show.
		return MEDBDataCenter.queryRecent(new MEDBHelper(app), 100);
	}

	private Map<String, String> last(String path) {
		List<Map<String, String>> logs = server.logs(path);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1);
	}

	@Test
	public void eventsStayAfterAFailedUploadAndOnlyTheSentOnesGoAfterOK() throws Exception {
		MEDataCenter dc = MEDataCenter.getInstance();
		PlatformServer.Endpoint accept = refuse("/log/data");
		dc.onResume();
		dc.onPause();
		// Each lifecycle call records one row before any upload happens.
		assertEquals(2, rows().length);
		assertTrue(rows()[0].getInfo().startsWith("func=onResume&"));
		dc.startPost();
		settle(() -> refused == 1);
		assertEquals(2, rows().length);

		dc.logActive();
		server.on("/log/data", accept);
		// Counted after putting accept back, so the check below proves exactly one more upload
		// arrived.
		int sent = server.logs("/log/data").size();
		dc.startPost();
		// the failed batch is sent again as it was; the event recorded meanwhile waits
		assertTrue(Idle.until(() -> rows().length == 1, 10000));
		assertEquals(sent + 1, server.logs("/log/data").size());
		JSONArray batch = new JSONArray(last("/log/data").get("data"));
		assertEquals(2, batch.length());
		assertTrue(batch.getString(1).startsWith("func=onPause&"));
		assertTrue(rows()[0].getInfo().startsWith("func=logActive&"));
		// Stopped so the timed upload doesn't keep running after the test.
		dc.stopPost();
	}

	@Test
	public void opPathsAreUploadedOnCloseAndResentAfterAFailure() {
		DCLog log = DCLog.instance();
		PlatformServer.Endpoint accept = refuse("/log/op");
		log.pushOp(DCLog.OP.Login);
		log.logOp(DCLog.OP.Click);
		log.logFail(403, "");
		log.logOp(DCLog.OP.Trial);
		log.logCloseSDKAccount(DCLog.OP.OK, DCLog.OP.BtnToGame);
		settle(() -> refused == 1);

		server.on("/log/op", accept);
		// Submitting stack info is what makes the failed op path go out again here.
		new PrintStackInfoSender().submitStackInfos(null, "crash.txt");
		// The pushed Login prefixes the click and fail entries, the fail carries its code after
		// [#], and closing the account adds its button and result.
		String ops = "login.click|login.fail[#]403|trial|closeAccount.btnIntoGame.ok";
		settle(() -> last("/log/op") != null && ops.equals(last("/log/op").get("operations")));
		assertTrue(last("/log/op").get("opId").startsWith(log.getSessionId() + "_"));

		log.logOp(DCLog.OP.Cancel);
		// Destroy sends what is pending at once, since the check follows without waiting.
		log.onDestroy();
		assertEquals("cancel", last("/log/op").get("operations"));
	}
}
