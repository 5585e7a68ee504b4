package com.ralvador.dream.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Static front of the one AsyncHttpClient the app uses. Callers pass bare endpoint names such as
 * "userLogin"; the server's base address comes from the system property "dream.server" and is
 * this machine when it is not set. Replies come back on the looper that created the handler.
 */
public class RestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return System.getProperty("dream.server", "http://127.0.0.1:8080/") + relativeUrl;
	}
}
