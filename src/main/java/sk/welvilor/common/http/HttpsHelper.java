/*
 * Sends HTTPS requests and returns the response body as text: getResult(path, sendText) POSTs an
 * XML body, while getResultHttpURLConnection and getResult(url) send a GET. Before each request,
 * the TLS socket factory, redirect following and hostVerifier are set as process-wide
 * HttpsURLConnection defaults, so they affect every later connection in the process. Timeouts and
 * Basic credentials are instance state read when a request is built. When the response body cannot
 * be read, the status and error body are logged and an empty string is returned.
 */
package sk.welvilor.common.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsHelper {
	/**
	 * The Authorization header is sent only when the user name is non-null and non-empty.
	 */
	private String _userName, _password;
	/**
	 * Milliseconds, applied to each connection as it is opened.
	 */
	private int _connectionTimeout = 15000;
	private int _readTimeout = 10000;
	public void setTimeout(int connectionTimeout, int readTimeout)
	{
		_readTimeout = readTimeout;
		_connectionTimeout = connectionTimeout;
	}
	
	public void setBasicAuthentication(String userName, String password) {
		_userName = userName;
		_password = password;
	}

	public String getResult(String path, String sendText) throws Exception {
		String result = "";
		useDefaultTrust();
		URL url = new URL(path);

		// This is a static setting, so every HttpsURLConnection created afterwards follows
		// redirects, not just this one.
		HttpsURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);

		HttpsURLConnection urlhttps = (HttpsURLConnection) url
				.openConnection();
		urlhttps.setHostnameVerifier(hostVerifier);
		urlhttps.setDoInput(true);
		urlhttps.setDoOutput(true);
		urlhttps.setAllowUserInteraction(false);
		urlhttps.setUseCaches(false);
		urlhttps.setConnectTimeout(_connectionTimeout);
		urlhttps.setReadTimeout(_readTimeout);

		urlhttps.setRequestMethod("POST");
		urlhttps.setRequestProperty("User-Agent",
				System.getProperties().getProperty("http.agent") + " ZAO");
		urlhttps.setRequestProperty("Accept-Charset", "utf-8");
		urlhttps.setRequestProperty("Content-Type",
				"text/xml; charset=utf-8");
		// Counts UTF-8 bytes, not chars: "é" is one char but two bytes, which matches the bytes
		// written below.
		urlhttps.setRequestProperty("Content-Length", ""
				+ sendText.getBytes("UTF8").length);
		if (_userName != null && _userName.length() > 0) {
			// Base64.DEFAULT wraps long output and ends it with a newline, so newlines are
			// stripped to keep the header on one line; "u:p" encodes as "dTpw".
			urlhttps.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString(
							(_userName + ":" + _password).getBytes(), Base64.DEFAULT)
							.replace("\n", ""));
		}
		// request properties must be set before connecting
		urlhttps.connect();
		DataOutputStream printout = new DataOutputStream(
				urlhttps.getOutputStream());
		
		printout.write(sendText.getBytes("UTF-8"));
		printout.flush();

		InputStream is = null;
		try {
			is = new BufferedInputStream(urlhttps.getInputStream());
			if (is != null) {
				result = convertStreamToString(is);
			}
		} catch (Exception ex) {
			int code = urlhttps.getResponseCode();
			InputStream is2 = null;
			try {
				is2 = urlhttps.getErrorStream();
				String errResult = convertStreamToString(is2);
				Log.e("HttpHelper", ex.getMessage());
				Log.e("HttpHelper", "Status: " + code);
				Log.e("HttpHelper", "Error: " + errResult);
			} finally {
				if (is2 != null) {
					is2.close();
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		urlhttps.disconnect();

		return result;
	}
	/**
	 * Sends a GET with the same TLS, host-name, timeout and User-Agent setup as the POST, but with
	 * no body and no Authorization header; a failed read is handled the same way.
	 */
	public String getResultHttpURLConnection(String path)
			throws Exception {
		String result = "";
		useDefaultTrust();
		URL url = new URL(path);

		HttpsURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);

		HttpsURLConnection urlhttps = (HttpsURLConnection) url
				.openConnection();
		urlhttps.setHostnameVerifier(hostVerifier);
		urlhttps.setDoInput(true);
		urlhttps.setAllowUserInteraction(false);
		urlhttps.setUseCaches(false);
		urlhttps.setConnectTimeout(_connectionTimeout);
		urlhttps.setReadTimeout(_readTimeout);
		urlhttps.setRequestMethod("GET");
		urlhttps.setRequestProperty("User-Agent",
				System.getProperties().getProperty("http.agent") + " ZAO");
		urlhttps.setRequestProperty("Accept-Charset", "utf-8");
		urlhttps.connect();
		InputStream is = null;
		try {
			is = new BufferedInputStream(urlhttps.getInputStream());
			if (is != null) {
				result = convertStreamToString(is);
			}
		} catch (Exception ex) {
			int code = urlhttps.getResponseCode();
			InputStream is2 = null;
			try {
				is2 = urlhttps.getErrorStream();
				String errResult = convertStreamToString(is2);
				Log.e("HttpHelper", ex.getMessage());
				Log.e("HttpHelper", "Status: " + code);
				Log.e("HttpHelper", "Error: " + errResult);
			} finally {
				if (is2 != null) {
					is2.close();
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		try {
			urlhttps.disconnect();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Decodes with the platform default charset. readLine drops each line terminator and a \n is
	 * appended in its place, so a\r\nb becomes a\nb\n. The stream is closed here, and a read error
	 * returns whatever was read up to that point.
	 */
	private static String convertStreamToString(InputStream is) {
		if (is == null) return ""; // an error status without a body has no error stream
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	/**
	 * getActiveNetworkInfo returns null when there is no default network, and that case counts as
	 * offline.
	 */
	public static boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public String getResult(String url) throws Exception {
		return getResultHttpURLConnection( url);
	}

	/**
	 * Installs a TLS socket factory whose server certificates are checked by the platform's
	 * default trust managers
	 */
	private static void useDefaultTrust() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// with no trust managers given, the platform's default ones check the chain
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Nothing in this class assigns it; both request methods install whatever the caller has set.
	 */
	public HostnameVerifier hostVerifier;
}
