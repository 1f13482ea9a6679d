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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {
	private Cashier cashier;
	private final List<String> answers = new ArrayList<String>();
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
		assertEquals("post -1", answers.get(0));
		assertEquals(1, cashier.server.requests("primary.pay-gateway.example/v4/qr").size());
	}

	@Test
	public void anEmptyReplyIsRetriedThenReportedAsAnError() throws Exception {
		cashier.server.route("primary.pay-gateway.example", "/v4/rechr/qr",
				req -> new StandInServer.Reply(200, "application/octet-stream", new byte[0]));
		HttpReqTask.getInstance().queryCharge(new QueryReq(), listener);
		Cashier.await(() -> !answers.isEmpty());
		assertTrue(answers.get(0).startsWith("error -1 "));
		assertEquals(3, cashier.server.requests("/v4/rechr/qr").size());
	}

	@Test
	public void withoutNetworkNothingIsSentAndCodeMinusTwoComesThroughOnError() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpReqTask.getInstance().queryPay(new QueryReq(), listener);
		Cashier.await(() -> !answers.isEmpty());
		assertEquals("error -2 网络连接失败，请检查网络（-2）", answers.get(0));
		assertEquals(0, cashier.server.requests("/v4/qr").size());
	}
}
