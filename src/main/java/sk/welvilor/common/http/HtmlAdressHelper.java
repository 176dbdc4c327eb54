/*
 * Collects name/value pairs and appends them to a base address as a query string, URL-encoding
 * each value as UTF-8. Pairs live in a Hashtable, so adding a name again replaces its value, and
 * the order of pairs in the result follows the table's key order rather than the order they were
 * added. Typed overloads turn numbers and dates into strings when they are added.
 */
package sk.welvilor.common.http;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class HtmlAdressHelper {
	private Hashtable<String, String> prms = new Hashtable<String, String>();
	public HtmlAdressHelper() {	}
	public void addParameter(String param, String value) {
		// A null value is stored as an empty string, so the name still appears with nothing after
		// "=".
		prms.put(param, ((value==null)?"":value));
	}
	@SuppressLint("SimpleDateFormat")
	public void addParameter(String param, Date value, String format) {
		// A null date adds no pair; a null or empty format falls back to a pattern without a zone,
		// e.g. 2020-01-02T03:04:05.
		if (value != null) {
			 if (format == null || format.length() == 0) format = "yyyy-MM-dd'T'HH:mm:ss";
			 DateFormat dm = new SimpleDateFormat(format);
			 prms.put(param, ((value==null)? "" : dm.format(value)));
		}
	}
	public void addParameter(String param, Integer value) {
		prms.put(param, value.toString());
	}
	public void addParameter(String param, Long value) {
		prms.put(param, value.toString());
	}
	public void addParameter(String param, Double value) {
		prms.put(param, value.toString());
	}
	/**
	 * The first pair gets "?" and later pairs "&", so the base must not already carry a query;
	 * e.g. base "/list" with q = "a b" gives "/list?q=a+b".
	 */
	public String getUrlAdress(String basicAdress) {
		String separator = "?"; 
		for (String param: prms.keySet()) {
			try {
				basicAdress += separator + param + "=" + URLEncoder.encode(prms.get(param), "utf-8");
			} catch (UnsupportedEncodingException e) {
				basicAdress += separator + param  + "=" +  prms.get(param);
			}
			separator = "&";	
		}
		return basicAdress;
	}
}
