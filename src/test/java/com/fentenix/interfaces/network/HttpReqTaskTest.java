/*
 * Tests HttpReqTask's handling of replies and failures. Each test first builds a Cashier with no
 * pricing to get the server and a session. It then makes one query with a listener that records
 * "post <Code>" or "error <Code> <Msg>" in answers. Each test checks the first answer and how many
 * requests reached a given path.
 */
package com.fentenix.interfaces.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fentenix.Cashier;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.network.IHttpReqTaskListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {
	private Cashier cashier;
	private final List<String> answers = new ArrayList<String>();
	/**
	 * optInt and optString give 0 and an empty string when a key is absent, so a missing Code
	 * would appear as 0.
	 */
	private final IHttpReqTaskListener listener = new IHttpReqTaskListener() {
		@Override
		public void onPostExecute(JSONObject json) {
			answers.add("post " + json.optInt("Code"));
		}

		@Override
		public void onError(JSONObject json) {
			answers.add("error " + json.optInt("Code") + " " + json.optString("Msg"));
		}
	};

	@Before
	public void setUp() throws Exception {
		cashier = new Cashier(null);
	}

	@Test
	public void aForeignReplyIsAnErrorBodyWithCodeMinusOne() throws Exception {
		HttpReqTask.getInstance().queryPay(new QueryReq(), listener);
		Cashier.await(() -> !answers.isEmpty());
		// An unexpected reply still reaches onPostExecute, with Code -1, and only one request is
		// made.
		assertEquals("post -1", answers.get(0));
		assertEquals(1, cashier.server.requests("/v4/qr").size());
	}

	@Test
	public void anUnknownHostFallsBackToTheNextHost() throws Exception {
		ProxySelector previous = ProxySelector.getDefault();
		// Hosts starting with "primary" get an HTTP proxy with an unresolved address, so
		// connecting through them fails; all other hosts connect directly.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// the primary host's name cannot be looked up: its proxy has no address
				return Collections.singletonList(uri.getHost().startsWith("primary") ? new Proxy(Proxy.Type.HTTP,
						InetSocketAddress.createUnresolved("primary.pay-gateway.invalid", 80)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			HttpReqTask.getInstance().queryPay(new QueryReq(), listener);
			Cashier.await(() -> !answers.isEmpty());
		} finally {
			// The default selector is restored even on failure, so later tests in the same JVM
			// connect normally.
			ProxySelector.setDefault(previous);
		}
		assertEquals("post -1", answers.get(0));
		// The query must arrive on the spare host's /v4/qr path exactly once.
		assertEquals(1, cashier.server.requests("spare.pay-gateway.example/v4/qr").size());
	}

	@Test
	public void anEmptyReplyIsRetriedThenReportedAsAnError() throws Exception {
		// Every charge query gets a 200 reply with an empty body.
		cashier.server.route(null, "/v4/rechr/qr",
				req -> new StandInServer.Reply(200, "application/octet-stream", new byte[0]));
		HttpReqTask.getInstance().queryCharge(new QueryReq(), listener);
		Cashier.await(() -> !answers.isEmpty());
		assertTrue(answers.get(0).startsWith("error -1 "));
		// Three requests means the first attempt plus two retries before onError reports -1.
		assertEquals(3, cashier.server.requests("/v4/rechr/qr").size());
	}

	@Test
	public void withoutNetworkNothingIsSentAndCodeMinusTwoComesThroughOnError() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, the task must answer without sending anything.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpReqTask.getInstance().queryPay(new QueryReq(), listener);
		Cashier.await(() -> !answers.isEmpty());
		// The message ends with the code -2 in parentheses, matching the Code field.
		assertEquals("error -2 网络连接失败，请检查网络（-2）", answers.get(0));
		assertEquals(0, cashier.server.requests("/v4/qr").size());
	}
}
