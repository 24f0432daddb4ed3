/*
 * Wraps OkHttp to send GET requests and POST requests (form or JSON), each executed on a new
 * thread, with the Response handed to a callback. One static client is shared by all calls.
 * init(Context) builds that client with a context-backed cookie store. If a request arrives before
 * init, executeAsync builds a client with an in-memory cookie store instead. Every public get/post
 * overload only builds a Request.Builder and passes it to executeAsync. ParseJSONResponse turns a
 * delivered response into a JSONObject. To keep cookies across app restarts, init has to run
 * before the first request.
 */
package com.renvolin.utils;

import lib.util.Logger;
import lib.util.cookie.ContextCookieStores;
import lib.util.cookie.CookieJarImpl;
import lib.util.cookie.CookieStores;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUtils {
	private static final MediaType JSON_MEDIA_TYPE = MediaType
			.parse("application/json; charset=utf-8");

	/**
	 * Set together by init, or lazily by executeAsync; an existing client is reused only while
	 * both are non-null.
	 */
	private static OkHttpClient client;
	private static OkHttpClient.Builder clientBuilder;

	private static void executeAsync(final Request.Builder builder,final ResponseCallback callback) {
		// If either field is null, a client with an in-memory cookie store is built, and its
		// cookies are lost when the process ends. A later init call replaces this client.
		if (clientBuilder == null || client == null) {
			Logger.warn("http utils not initialized, will turn to use memory cookies (clear when app terminates)");
			clientBuilder = new OkHttpClient.Builder()
					.cookieJar(new CookieJarImpl(CookieStores.create()));
			client = clientBuilder.build();
		}

		// Each request gets its own new Thread, so the caller returns at once and responses can
		// arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The callback runs on this worker thread and receives the response unclosed, so
				// it owns closing it. On IOException the error is logged and the callback gets null.
				final Request request = builder.build();
				try {
					// execute() blocks only this worker thread. When there is no callback, the
					// response is closed here so its connection is released.
					Response response = client.newCall(request).execute();	
					if(callback!=null){
						callback.onResponse(response);
					} else {
						response.close();
					}
				} catch (IOException e) {
					Logger.error("http request io exception for url" + request.url()
							+ ", error message: " + e.getMessage());
					if(callback!=null){
						callback.onResponse(null);
					}
				}
			}
		}).start();
	}

	private static FormBody buildFormBody(Map<String, String> dataObject) {
		FormBody.Builder bodyBuilder = new FormBody.Builder();
		Iterator<String> keysIt = dataObject.keySet().iterator();
		while (keysIt.hasNext()) {
			String key = keysIt.next();
			// Entries whose value is null are left out of the form and logged, so the body carries
			// only the non-null pairs.
			if (dataObject.get(key) != null)
				bodyBuilder.add(key, dataObject.get(key));
			else {
				Logger.error("create HTTP Form from data, found null key: " + key);
			}
		}
		return bodyBuilder.build();
	}
	
	public static String encodeURIComponent(String s) {
	    String result = null;

	    try {
	        // URLEncoder does form encoding; the replacements bring the result in line with
	        // JavaScript's encodeURIComponent. For example, "a b!" is first encoded as "a+b%21"
	        // and then becomes "a%20b!". If the encoding throws, the method returns null.
	        result = URLEncoder.encode(s, "UTF-8")
	                .replaceAll("\\+", "%20")
	                .replaceAll("\\%21", "!")
	                .replaceAll("\\%27", "'")
	                .replaceAll("\\%28", "(")
	                .replaceAll("\\%29", ")")
	                .replaceAll("\\%7E", "~");
	    }

	    // This exception should never occur.
	    catch (UnsupportedEncodingException e) {
	        Logger.warn("encoding URI component [" + s + "] unsupported encoding exception: " + e.getMessage());
	    }

	    return result;
	}
	
	public static String getQuery(Map<String,String> params) {
		 
	    List<String> queries = new ArrayList<String>();
 
	    for (Entry<String, String> entry : params.entrySet()) {
	    	// Only values are encoded, and keys are appended as given. For example, {q: "a b"}
	    	// produces "?q=a%20b". Pairs follow the map's iteration order.
	    	queries.add(entry.getKey() + "=" + encodeURIComponent(entry.getValue()));
    	}
	    // An empty map yields null rather than "?", and get(url, map, cb) treats null as no query
	    // suffix.
	    if(queries.size()>0){
	    	return "?" + TextUtils.join("&", queries);
	    }
	    else{
	    	return null;
	    }
	}

	/**
	 * Init cookie related objects so that cookies are persisted through the given context
     */
	public static void init(Context ctx) {
		// Replaces any earlier client, including one created lazily by executeAsync, so cookies
		// from then on are stored through the context.
		clientBuilder = new OkHttpClient.Builder().cookieJar(new CookieJarImpl(ContextCookieStores.create(ctx)));
		client = clientBuilder.build();
	}

	static public interface ResponseCallback {
		/** response is null when the request failed (network error or timeout). */
		void onResponse(@Nullable Response response);
	}

	/**
	 * Returns null for a null response, a missing body, a read error or text that is not a JSON
	 * object. body.string() reads and closes the body, so each response can be parsed only once.
	 */
	static public JSONObject ParseJSONResponse(Response response) {
		if (response == null) {
			Logger.error("response null");
			return null;
		}

		ResponseBody body = response.body();
		if (body == null) {
			Logger.error("response body null");
			return null;
		}

		JSONObject rst = null;
		try {
			rst = new JSONObject(body.string());
		} catch (JSONException e) {
			Logger.error("response body parse JSONException: " + e.getMessage());
		} catch (IOException e) {
			Logger.error("response body parse IOException: " + e.getMessage());
		} catch (NullPointerException e) {
			Logger.error("null response body");
		}

		return rst;
	}

	static public void get(String url, ResponseCallback callback) {
		executeAsync(new Request.Builder().url(url),callback);
	}

	public static void get(String url, Map<String,String> dataObject,ResponseCallback callback) {
		String query = getQuery(dataObject);
		// getQuery supplies the leading "?", and a null query from an empty map leaves the url
		// unchanged.
		executeAsync(new Request.Builder().url(url+(query != null ? query : "")),callback);
	}

	static public void post(String url, Map<String, String> dataObject,ResponseCallback callback) {
		FormBody formBody = buildFormBody(dataObject);
		executeAsync(new Request.Builder().url(url).post(formBody),callback);
	}
	static public void post(String urlStr, Map<String, String> dataObject, Headers headers, ResponseCallback callback) {
		FormBody formBody = buildFormBody(dataObject);
		// headers() replaces the builder's whole header set with the given Headers.
		executeAsync(new Request.Builder()
				.url(urlStr)
				.post(formBody)
				.headers(headers), callback);
	}
	static public void post(String url, Map<String, String> dataObject, List<Pair<String,String>> headers,ResponseCallback callback) {
		FormBody formBody = buildFormBody(dataObject);
		Request.Builder builder = new Request.Builder()
				.url(url)
				.post(formBody);
		// header() replaces any earlier value with the same name, so for a name repeated in the
		// list only the last pair is sent.
		for(Pair<String,String> p: headers) {
			builder.header(p.first,p.second);
		}
		executeAsync(builder,callback);
	}
	static public void post(String url, JSONObject dataObject,ResponseCallback callback) {
		// The body is dataObject.toString(), sent with the JSON media type and UTF-8 charset.
		RequestBody jsonBody = RequestBody.create(JSON_MEDIA_TYPE,
				dataObject.toString());

		executeAsync(new Request.Builder().url(url).post(jsonBody),callback);
	}
	static public void post(String urlStr, JSONObject dataObject, Headers headers, ResponseCallback callback) {
		RequestBody jsonBody = RequestBody.create(JSON_MEDIA_TYPE,
				dataObject.toString());

		executeAsync(new Request.Builder()
				.url(urlStr)
				.post(jsonBody)
				.headers(headers), callback);
	}
	static public void post(String url, JSONObject dataObject, List<Pair<String,String>> headers,ResponseCallback callback) {
		RequestBody jsonBody = RequestBody.create(JSON_MEDIA_TYPE,
				dataObject.toString());
		Request.Builder builder = new Request.Builder()
				.url(url)
				.post(jsonBody);
		for(Pair<String,String> p: headers) {
			builder.header(p.first,p.second);
		}
		executeAsync(builder,callback);
	}

}
