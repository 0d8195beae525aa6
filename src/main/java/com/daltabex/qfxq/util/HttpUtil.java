/*
 * Wraps HTTP access: a GET and a UTF-8 form POST that each return the body as one string, plus a
 * check for an active network. Both requests share a ten-second connect and read limit. Both
 * answer a connect timeout with the same JSON failure object, so callers can parse it for a
 * success flag. Other failures are printed and mostly give an empty string.
 */
package com.daltabex.qfxq.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtil {

	/**
	 * The value is in milliseconds, so 10000 is ten seconds; both request methods use it for their
	 * connect and read limits.
	 */
	private final static int TIMEOUT = 10000;

	private final static String SERVER_DISCONNET = "服务器链接超时，请检查网络配置！";

	/**
	 * GET request. Lines are joined without separators, so line breaks in the body are lost. A
	 * connect or read timeout returns the JSON failure object; on other failures, whatever was read
	 * so far is returned, usually an empty string.
	 */
	public static String getStringFromSerivce(String urlPath) {
		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader reader = null;
		try {
			URL url = new URL(urlPath);
			final HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(TIMEOUT);
			urlConn.setReadTimeout(TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// This has the same shape as the POST timeout reply, so callers get {success:false,
			// reason:...} whichever method timed out.
			return "{\"success\":false,\"reason\":\""+SERVER_DISCONNET+"\"}";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * POSTs params form-encoded as UTF-8. A 200 reply returns the body read by getChinese. Any
	 * other status returns "Error Response: " plus the status line, for example "Error Response:
	 * HTTP/1.1 404 Not Found". Most exceptions leave the initial empty string.
	 */
	public static String getStringFromService(String urlPath, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(urlPath);
		String strResult = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// 请求超时
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
			// 读取超时
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				strResult = getChinese(is);
			} else {
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			// Only a connect timeout reaches here. A read timeout is a SocketTimeoutException,
			// which falls to the IOException branch and returns the empty string.
			e.printStackTrace();
			return "{\"success\":false,\"reason\":\""+SERVER_DISCONNET+"\"}";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Decodes the stream as UTF-8 and joins lines without separators; if reading fails partway, it
	 * returns the text read so far.
	 */
	private static String getChinese(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String data = "";
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static boolean isConnectInternet(Activity activity) {
		ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as not connected.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

}
