/*
 * Sends HTTP requests and returns the response body as text: getResult with a body POSTs it as
 * UTF-8 XML, and the one-argument form does a GET. Timeouts and basic credentials set on the
 * instance apply to every later request. Errors while opening the URL, connecting or writing the
 * body reach the caller. Errors while reading the response are logged together with the status and
 * error body, and the method returns an empty string.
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
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpHelper {
	private String _userName, _password;
	/**
	 * Both timeouts are in milliseconds and are passed to the connection on each request.
	 */
	private int _connectionTimeout = 15000; 
	private int _readTimeout = 10000;
	public void setTimeout(int connectionTimeout, int readTimeout) {
		_readTimeout = readTimeout;
		_connectionTimeout = connectionTimeout;
	}
	/**
	 * Credentials are sent only when the user name is non-empty, and only by the POST method.
	 */
	public void setBasicAuthentication(String userName, String password) {
		_userName = userName;
		_password = password;
	}
	
	public String getResult(String url, String xmlRequest) throws Exception {
		String s = "";
		URL verifyUrl = new URL(url);
		
		// setFollowRedirects is static, so this applies to every HttpURLConnection in the process,
		// not just this one.
		HttpURLConnection.setFollowRedirects(true);

		HttpURLConnection conn = (HttpURLConnection) verifyUrl.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setAllowUserInteraction(false);
		conn.setUseCaches(false);
		conn.setConnectTimeout(_connectionTimeout);
		conn.setReadTimeout(_readTimeout); //milliseconds
		conn.setRequestMethod("POST");
		
		conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " ZAO");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The length counts UTF-8 bytes, not characters, so e.g. "é" counts as 2.
        conn.setRequestProperty("Content-Length", "" + xmlRequest.getBytes("UTF8").length);
		  
		if (_userName != null && _userName.length() >0) {
			String authString = _userName + ":" + _password;
			// Base64.DEFAULT breaks its output into lines, so newlines are stripped to keep the
			// header value on one line.
			String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.DEFAULT).replace("\n", "");
			conn.setRequestProperty("Authorization", "Basic " + authStringEnc);
		}
        conn.connect();
		
		  DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
		  dos.write(xmlRequest.getBytes("UTF-8"));
		  dos.flush();
		  InputStream responseStream = null;
		  try {
			  responseStream = new BufferedInputStream(conn.getInputStream());
			  if (responseStream != null) {
				  s = convertStreamToString(responseStream);
			  }
		  } catch (final SocketTimeoutException ste) {
			  Log.e("HttpHelper", "SocketTimeoutException connectionTimeout="+_connectionTimeout+" readTimeout="+_readTimeout);
		  } catch (Exception ex){
			  Log.e("HttpHelper", ex.getMessage());
			  // getInputStream throws for error statuses such as 404 or 500; the status and error
			  // body are fetched here only so they can be logged.
			  int status = conn.getResponseCode();
			  InputStream errorStream = null;
			  String err="";
			  try {
				  errorStream = conn.getErrorStream();
				  err = convertStreamToString(errorStream);
			  } finally {
				  if (errorStream != null) errorStream.close();
			  }
			  Log.e("HttpHelper", "Status: " + status );
			  Log.e("HttpHelper", "Error: " + err);
		  } finally {
			  try {
				  if (responseStream != null) responseStream.close();
			  } catch (Exception ex) { } 
		  }
		  conn.disconnect();
		  return s;
	}
	public String getResultHttpURLConnection(String resultUrl) throws Exception {
		String s = "";
		URL verifyUrl = new URL(resultUrl);
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection conn = (HttpURLConnection) verifyUrl.openConnection();
		conn.setDoInput(true);
        conn.setAllowUserInteraction(false);
        conn.setUseCaches(false);
		conn.setConnectTimeout(_connectionTimeout);
		conn.setReadTimeout(_readTimeout);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " ZAO");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.connect();
		InputStream responseStream = null;
		try
		{
			responseStream = new BufferedInputStream(conn.getInputStream());
			if (responseStream != null) {
				s = convertStreamToString(responseStream);
			}
		} catch (Exception ex){
			// The GET path handles a failed read the same way as the POST path: the status and
			// error body are logged and an empty string is returned.
			int status = conn.getResponseCode();
			InputStream errorStream = null;
			String err = "";
			try {
				  errorStream = conn.getErrorStream();
				  err = convertStreamToString(errorStream);
			} finally {
				  if (errorStream != null) errorStream.close();
			}
			Log.e("HttpHelper", ex.getMessage());
			Log.e("HttpHelper", "Status: " + status );
			Log.e("HttpHelper", "Error: " + err );
		} finally {
			try {
			if (responseStream != null) responseStream.close();
				 } catch (Exception ex) { }
		}
		try { conn.disconnect();} catch (Exception ex) { }
		return s;
	}
	
	/**
	 * Reads the stream as lines and adds "\n" after each, so "a\r\nb" becomes "a\nb\n". After end
	 * of stream it checks ready() once, waits 20 ms and checks again before it stops. It closes
	 * the stream it is given.
	 */
	private static String convertStreamToString(InputStream is) {
	    if (is == null) return ""; // an error status without a body has no error stream
	    /*
	     * To convert the InputStream to String we use the BufferedReader.readLine()
	     * method. We read until the BufferedReader returns null and the reader
	     * stays not ready after a short wait. Each line will be appended to a
	     * StringBuilder and returned as String.
	     */
	  
	    BufferedReader reader = null;
	    InputStreamReader ir = null;
	    try {
			ir = new InputStreamReader(is);
			reader = new BufferedReader(ir);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        while (true) {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	            boolean ready = reader.ready();
	            if (!ready) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException ex) { }
					ready = reader.ready();
				}
				if (!ready) break;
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
	    if (reader != null) try { 
	    	reader.close(); 
	    	}  catch (Exception e) {} 
	    if (ir != null) try { 
	    	ir.close();
	    	} catch (Exception e) { } 
	    return sb.toString();
	} 
    /**
     * Returns true when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public static boolean isOnline(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	/**
	 * The single-argument form is a plain GET with no body and no credentials.
	 */
	public String getResult(String resultUrl) throws Exception {
		return getResultHttpURLConnection(resultUrl);
	}
}
