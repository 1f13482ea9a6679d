/*
 * Tests the WebRequest HTTP client against a StandInServer with the OnewayRoutes handlers, whose
 * echo routes return the method, query, body and content type as JSON. The tests cover the static
 * helpers, the builder, callbacks run through the main looper, and If-Modified-Since caching with
 * a fallback to the cached body once the server is gone. They also cover downloads with progress,
 * fallback to a cached file, and cancelling. An activity is given to SdkContext before any
 * request, and the download tests take their cache folder from its context.
 */
package mobi.oneway.sdk.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.oneway.sdk.core.SdkContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OnewayRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
    private StandInServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        OnewayRoutes.install(server);
        base = server.base();
        SdkContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs execute(callback) and idles the main looper until the callback answers. */
    private Object[] callAsync(WebRequest req) throws InterruptedException {
        // Index 0 holds the error and index 1 the response. The loop waits only for index 1, so
        // onError must also hand over a response for the wait to end early.
        final Object[] result = new Object[2];
        req.execute(new ResponseCallback() {
            public void onSuccess(Response response) {
                result[1] = response;
            }

            public void onError(Throwable error, Response response) {
                result[0] = error;
                result[1] = response;
            }
        });
        // The loop gives up after 5 seconds without failing, and the caller's asserts then report
        // the missing result.
        for (long end = System.currentTimeMillis() + 5000; result[1] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void requestsReturnCodeHeadersAndBody() throws Exception {
        JSONObject got = new JSONObject(WebRequest.get(base + "/oneway/echo/get?x=1"));
        assertEquals("GET", got.getString("method"));
        assertEquals("x=1", got.getString("query"));
        // The user agent ends with "/" plus the http.agent system property.
        assertTrue(got.getString("userAgent").endsWith("/" + System.getProperty("http.agent")));
        assertEquals("hello", new JSONObject(WebRequest.post(base + "/oneway/echo", "hello")).getString("body"));
        assertEquals("GET", WebRequest.getJSON(base + "/oneway/echo/json").getString("method"));
        got = WebRequest.postJSON(base + "/oneway/echo", new JSONObject().put("a", 1));
        assertEquals("{\"a\":1}", got.getString("body"));
        assertEquals("application/json", got.getString("contentType"));
        // Map parameters are URL-encoded, so "v w" is sent as "v+w".
        got = new JSONObject(WebRequest.get(base + "/oneway/echo/map", Collections.singletonMap("k", "v w")));
        assertEquals("k=v+w", got.getString("query"));

        // The lower-case "put" is sent as PUT, and addParam adds b=2 after the query a=1 already
        // in the URL.
        WebRequest req = new WebRequest(base + "/oneway/echo/builder?a=1", "put", null, null)
                .addParam("b", 2).setHeader("X-Extra", "1").setBody("text").setTimeout(3000);
        Response resp = req.execute();
        assertEquals(200, resp.getCode());
        assertEquals("PUT", resp.getHeaders().get("X-Echo-Method").get(0));
        assertEquals("a=1&b=2", resp.getJSON().getString("query"));
        assertEquals("1", server.requests("/oneway/echo/builder").get(0).header("X-Extra"));
    }

    @Test
    public void getWithEmptyParamMapSendsTheUrlAsGiven() throws Exception {
        // An empty parameter map must still produce a plain GET to the URL as given.
        assertEquals("GET", new JSONObject(WebRequest.get(base + "/oneway/echo/none", new HashMap<String, String>())).getString("method"));
    }

    @Test
    public void mapBodyIsAFormTheServerParses() throws Exception {
        // A map body is sent as a form with its value escaped, so the server reads a single
        // parameter a holding "x y&b=2".
        Response resp = new WebRequest(base + "/oneway/echo", "POST", null, null)
                .setBody(Collections.singletonMap("a", "x y&b=2")).execute();
        assertEquals("{\"a\":\"x y&b=2\"}", resp.getJSON().getJSONObject("params").toString());
    }

    @Test
    public void executeWithCallbackAnswersSuccessAndRefusedConnection() throws Exception {
        Object[] result = callAsync(new WebRequest(base + "/oneway/echo", "POST", null, "async"));
        assertNull(result[0]);
        assertEquals("async", ((Response) result[1]).getJSON().getString("body"));

        // Opening and closing a ServerSocket on port 0 gives a port that nothing listens on. The
        // connection is refused, and the ConnectException arrives both as the error and in the
        // response's getError.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        result = callAsync(new WebRequest("http://127.0.0.1:" + port + "/oneway/echo"));
        assertTrue(result[0] instanceof ConnectException);
        assertTrue(((Response) result[1]).getError() instanceof ConnectException);
    }

    @Test
    public void executeWithCallbackAnswersRuntimeError() throws Exception {
        // A timeout of 0 ends in an IllegalArgumentException handed to onError instead of being
        // thrown to the caller.
        assertTrue(callAsync(new WebRequest(base + "/oneway/echo").setTimeout(0))[0] instanceof IllegalArgumentException);
    }

    @Test
    public void repeatedGetSendsIfModifiedSinceAndUsesCacheOn304AndFailure() throws Exception {
        // The first GET stores the body. The second sends the stored Last-Modified value as
        // If-Modified-Since and still gives code 200 with the cached text.
        String url = base + "/oneway/page/a";
        assertEquals("page /oneway/page/a", WebRequest.get(url));
        Response again = new WebRequest(url).execute();
        List<StandInServer.Request> sent = server.requests("/oneway/page/a");
        assertEquals(OnewayRoutes.LAST_MODIFIED, sent.get(1).header("If-Modified-Since"));
        assertEquals(200, again.getCode());
        assertEquals("page /oneway/page/a", again.getText());

        // Once the server has stopped, get answers with the cached body.
        server.stop();
        assertEquals("page /oneway/page/a", WebRequest.get(url));

        // A round trip through toJsonObject and fromJson keeps the code, text and Last-Modified
        // value. A response with no headers comes back with null headers.
        Response copy = Response.fromJson(again.toJsonObject(), null);
        assertEquals(200, copy.getCode());
        assertEquals("page /oneway/page/a", copy.getText());
        assertEquals(OnewayRoutes.LAST_MODIFIED, copy.getLastModified());
        Response bare = new Response(null);
        bare.setCode(204);
        assertNull(Response.fromJson(bare.toJsonObject(), null).getHeaders());
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        File target = new File(SdkContext.getContext().getCacheDir(), "dl.bin");
        final List<int[]> progress = new ArrayList<>();
        final int[] complete = new int[2];
        // The file route serves 3000 bytes, and byte 250 must hold the value 250. Progress starts
        // at (3000, 0) and ends at (3000, 3000) with at least four events, and onComplete receives
        // the same totals.
        Response resp = new WebRequest(base + "/oneway/file/3000").download(target.getPath(), new DownloadListener() {
            public void onComplete(int totalLength, int copiedBytes, Response result) {
                complete[0] = totalLength;
                complete[1] = copiedBytes;
            }

            public void onProgress(int totalLength, int copiedBytes, Response result) {
                progress.add(new int[]{totalLength, copiedBytes});
            }
        });
        byte[] data = Files.readAllBytes(target.toPath());
        assertEquals(3000, data.length);
        assertEquals(250, data[250] & 0xff);
        assertEquals(target.getPath(), resp.getFilePath());
        assertArrayEquals(new int[]{3000, 0}, progress.get(0));
        assertArrayEquals(new int[]{3000, 3000}, progress.get(progress.size() - 1));
        assertTrue(progress.size() >= 4);
        assertArrayEquals(new int[]{3000, 3000}, complete);
        assertNotNull(resp.getHeaders());
    }

    @Test
    public void repeatedDownloadFallsBackOnCachedFile() throws Exception {
        String target = new File(SdkContext.getContext().getCacheDir(), "cached.bin").getPath();
        // Once the server has stopped, a second download to the same target answers with the
        // cached file path.
        new WebRequest(base + "/oneway/file/2000").download(target, null);
        server.stop();
        assertEquals(target, new WebRequest(base + "/oneway/file/2000").download(target, null).getFilePath());
    }

    @Test
    public void cancelWhileReadingBodyFails() throws Exception {
        final WebRequest req = new WebRequest(base + "/oneway/file/3000");
        req.setDownloadListener(new DownloadListener() {
            public void onComplete(int totalLength, int copiedBytes, Response result) {
            }

            public void onProgress(int totalLength, int copiedBytes, Response result) {
                // The request is cancelled on the first progress event with bytes copied, which is
                // in the middle of the body. execute must then throw IOException, and fail catches
                // the case where it returns normally.
                if (copiedBytes > 0) {
                    req.cancel();
                }
            }
        });
        try {
            req.execute();
            fail("canceled read answered as success");
        } catch (IOException expected) {
        }
    }
}
