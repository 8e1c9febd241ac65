/*
 * Fetches a URL and parses its body as one JSON object. Every failure is logged and turned into
 * null, optionally with a broadcast asking for a failure toast. buildURL appends encoded query
 * parameters, and buildMainURL adds the main app's ids first.
 */
package com.solralix.xjt.http;

import android.content.Intent;

import com.solralix.local.AppConfig;
import com.solralix.xjt.MainBoardActivity;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.utils.dLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the app's server: a GET whose answer is a JSON object, or null when it fails.
 */
public class ServerStub {

	public static JSONObject JSONRequest(String url) {
		// Failures broadcast the toast request by default.
		return JSONRequest(url, true);
	}

	public static JSONObject JSONRequest(String url, boolean toast) {
		return JSONRequest(url, toast, false);
	}

	/**
	 * A failed request sends TOAST_ACTION when toast is set. No caller asks for a post, so every
	 * request is a GET.
	 */
	public static JSONObject JSONRequest(String url, boolean toast, boolean post) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect and each read give up after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// For an HTTP error status getInputStream throws, so such answers also end in the
			// catch and return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			// The whole body is held in memory and decoded as UTF-8. A body that is not one JSON
			// object throws JSONException, which is caught too.
			return new JSONObject(out.toString("utf-8"));
		} catch (Exception e) {
			dLog.i("ServerStub", url + ": " + e);
			if (toast) {
				Intent intent = new Intent(SolraLixDragonApp.TOAST_ACTION);
				// The message travels in the "str" extra.
				intent.putExtra("str", "网络连接失败,请稍后再试");
				SolraLixDragonApp.app.sendBroadcast(intent);
			}
			return null;
		}
	}

	public static String buildURL(HashMap<String, String> paras, String url) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : paras.entrySet()) {
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(value, "utf-8"));
				sep = '&';
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * Adds the main app's pid and sid, for requests made in the main app's name.
	 */
	public static String buildMainURL(HashMap<String, String> paras, String url) {
		// Writes into the caller's map, so the added keys stay in it afterwards.
		paras.put("pid", AppConfig.DEFAULT_APPID);
		paras.put("mainsid", MainBoardActivity.SID_133);
		return buildURL(paras, url);
	}
}
