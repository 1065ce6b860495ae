/*
 * Robolectric tests of LLAsyTask against a local JDK HttpServer whose paths answer with a good
 * reply, an error code, non-JSON text and an HTTP 500. Each run clears calls, executes one HttpQry
 * GET with a query id, and waits until the Qry callbacks have recorded something: showResult
 * records the id and the reply's code, and isSucceed records the boolean. The tests check the
 * encoded query string, the red-point count kept in Static, the closed progress dialog, that error
 * codes still reach showResult, and that failures reach only isSucceed.
 */
package ll.formwork.tcpip;

import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.util.Static;
import ll.formwork.wight.ShowProgress;

@RunWith(RobolectricTestRunner.class)
public class LLAsyTaskTest {

	private HttpServer server;

	/**
	 * The query string of the last /red request as sent; it stays null if no request arrives.
	 */
	private String rawQuery;

	private Activity activity;

	/** What the task hands back to its screen, in order. */
	private final List<Object> calls = new ArrayList<Object>();

	private final Qry qry = new Qry() {
		public void doQuery() {
		}

		public void showSuggestMsg() {
			// Shows the progress dialog that the first test expects to be closed afterwards.
			ShowProgress.getInstance(activity, "加载中").showProgress(activity);
		}

		public void isSucceed(boolean isSucceed) {
			calls.add(isSucceed);
		}

		public void showResult(int id, Object object) {
			// Records the query id and the reply's code as "id:code".
			calls.add(id + ":" + ((Commonality) object).getCode());
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Port 0 lets the system choose a free port, which is read back when each URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/red", exchange -> {
			rawQuery = exchange.getRequestURI().getRawQuery();
			reply(exchange, 200, "{\"code\":\"ok\",\"updatetime\":\"\",\"count\":4}");
		});
		server.createContext("/error", exchange -> reply(exchange, 200, "{\"code\":\"error\",\"msg\":\"忙\"}"));
		server.createContext("/broken", exchange -> reply(exchange, 200, "<html>busy</html>"));
		// A failing status with a body that would otherwise parse as success.
		server.createContext("/failing", exchange -> reply(exchange, 500, "{\"code\":\"ok\"}"));
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String body)
			throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// The body length is sent up front, so the reply needs no chunking.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Runs with the red-point query id.
	 */
	private void run(String path, Map<String, Object> params) throws Exception {
		run(Static.NREDPOIONT, path, params);
	}

	private void run(int id, String path, Map<String, Object> params) throws Exception {
		// Cleared first so that each run's callbacks are checked on their own.
		calls.clear();
		// The URL ends in "?", and the parameters follow it.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path + "?";
		new LLAsyTask(activity, qry, true, true).execute(new HttpQry("GET", id, url, params));
		// The callbacks land on the main looper, which waitFor runs.
		waitFor("the reply", () -> !calls.isEmpty());
	}

	@Test
	public void getSendsEncodedParamsAndClosesTheDialog() throws Exception {
		// LinkedHashMap keeps the parameter order that the expected query string spells out.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ntime", "2026-12-16 08:00:00");
		params.put("q", "a&b=中");
		run("/red", params);
		assertEquals("[" + Static.NREDPOIONT + ":ok]", calls.toString());
		// Each parameter is prefixed with &; the space becomes +, and :, &, = and the UTF-8 bytes
		// of 中 are percent-encoded.
		assertEquals("&ntime=2026-12-16+08%3A00%3A00&q=a%26b%3D%E4%B8%AD", rawQuery);
		// The count of 4 from the /red reply is kept in Static.msgXQNum.
		assertEquals(4, Static.msgXQNum);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A reply that the server marks as an error still reaches the screen, with its code. */
	@Test
	public void errorRepliesReachShowResult() throws Exception {
		run(Static.PICTUREWELL, "/error", null);
		assertEquals("[" + Static.PICTUREWELL + ":error]", calls.toString());
		// The same error reply under the red-point id also reaches showResult.
		run("/error", null);
		assertEquals("[" + Static.NREDPOIONT + ":error]", calls.toString());
		// No count is kept from an error reply.
		assertEquals(0, Static.msgXQNum);
	}

	@Test
	public void failuresReachIsSucceedOnly() throws Exception {
		run("/failing", null);
		// A 500 ends in isSucceed(false) without any call to showResult.
		assertEquals("[false]", calls.toString());
		run("/broken", null);
		assertEquals("[false]", calls.toString());
		// With the server stopped, the connection itself fails.
		server.stop(0);
		run("/red", null);
		assertEquals("[false]", calls.toString());
		// The handler never ran.
		assertTrue(rawQuery == null);
	}
}
