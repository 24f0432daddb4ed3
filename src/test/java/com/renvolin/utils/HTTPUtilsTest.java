/*
 * Tests HTTPUtils against a local MockWebServer: query and form encoding, a JSON POST with extra
 * headers, JSON parsing of response bodies, the null callback on a failed request, and cookies
 * kept for a client made by a later init. Callbacks put each Response in a blocking queue;
 * response() takes one, and answered() closes it and returns the request the server recorded, so
 * each step waits for its own round trip.
 */
package com.renvolin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    /**
     * LinkedBlockingQueue refuses null, so this callback only suits real responses; the failure
     * test queues a Boolean instead.
     */
    private final HTTPUtils.ResponseCallback callback = responses::add;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HTTPUtils.init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Waits, bounded, for the callback on its worker thread. */
    private Response response() throws InterruptedException {
        Response response = responses.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        return response;
    }

    private RecordedRequest answered() throws InterruptedException {
        // Closing the response frees its connection before the next request.
        response().close();
        return server.takeRequest(10, TimeUnit.SECONDS);
    }

    @Test
    public void cookiesAreKeptThroughTheContextForALaterClient() throws Exception {
        // Path=/ lets the cookie match /next as well as /login.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/"));
        HTTPUtils.get(server.url("/login").toString(), callback);
        answered();

        // A second init gives a later client; the cookie it sends must come from what the first
        // client saved through the context.
        HTTPUtils.init(context);
        server.enqueue(new MockResponse());
        HTTPUtils.get(server.url("/next").toString(), callback);
        assertEquals("sid=abc", answered().getHeader("Cookie"));
    }

    @Test
    public void aFailedRequestCallsBackWithNull() throws Exception {
        String url = server.url("/gone").toString();
        // The URL is taken before shutdown, so the request goes to a port with nothing listening
        // and the callback gets null.
        server.shutdown();
        BlockingQueue<Boolean> failed = new LinkedBlockingQueue<>();
        HTTPUtils.get(url, response -> failed.add(response == null));
        assertEquals(Boolean.TRUE, failed.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void requestsAndResponsesAreAsTheHelpersBuildThem() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("q", "a b!");
        server.enqueue(new MockResponse());
        HTTPUtils.get(server.url("/search").toString(), query, callback);
        // The space is encoded as %20, and '!' is left as it is.
        assertEquals("/search?q=a%20b!", answered().getPath());

        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1");
        form.put("b", null);
        server.enqueue(new MockResponse());
        HTTPUtils.post(server.url("/form").toString(), form, callback);
        // The null value for b is left out, so only a=1 is sent.
        assertEquals("a=1", answered().getBody().readUtf8());

        JSONObject json = new JSONObject().put("k", "v");
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        HTTPUtils.post(server.url("/json").toString(), json, Headers.of("X-Token", "t1"), callback);
        assertEquals(0, HTTPUtils.ParseJSONResponse(response()).getInt("code"));
        RecordedRequest posted = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("{\"k\":\"v\"}", posted.getBody().readUtf8());
        assertEquals("t1", posted.getHeader("X-Token"));
        assertEquals("application/json; charset=utf-8", posted.getHeader("Content-Type"));

        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        HTTPUtils.get(server.url("/page").toString(), callback);
        // A body that is not JSON gives null rather than an exception.
        assertNull(HTTPUtils.ParseJSONResponse(response()));
    }
}
