/*
 * Builds a SOAP 1.1 request envelope as a string. Parameters are appended as XML elements in call
 * order. getSoapMessage wraps them in an element named after the method and namespace, unless
 * SetBody supplied the whole body. It also adds an AuthHeader when an auth code is set, followed
 * by any raw header content. Once getSoapMessage has built the body, the body is kept in _body, so
 * parameters added afterwards are not included.
 */
package sk.welvilor.common.http;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoapHelper {
	private String _headerContent;
	private String _methodName;
	private String _body;
	private String _authCode;
	private String _namespace = "http://tempuri.org/";


	public void SetBody(String result) {
		_body = result;

	}

	public void SetAuthCode(String val) {
		_authCode = val;

	}

	public void setNamespace(String val) {
		_namespace = val;

	}

	public void SetHeaderContent(String val) {
		_headerContent = val;

	}

	public void setMethod(String methodName) {
		_methodName = methodName;

	}

	public String getMethod() {
		return _methodName;
	}

	/**
	 * Holds the accumulated parameter elements; only the constructor resets it.
	 */
	String prms = "";
	public SoapHelper() {
		prms = "";
	}

	/**
	 * A null or empty value gives an empty element; any other value goes inside CDATA without
	 * escaping.
	 */
	public void addParameterAsCData(String parName, String value) {
		if (value == null || value.length() == 0)
			prms += "<" + parName + "></" + parName + ">";
		else
			prms += "<" + parName + "><![CDATA[" + value + "]]></" + parName
					+ ">";
	}
	/**
	 * Null becomes an empty element; otherwise htmlEncode escapes markup, so "a<b" is written as
	 * "a&lt;b".
	 */
	public void addParameter(String parName, String value) {
		prms += "<" + parName + ">" + (value == null ? "" : TextUtils.htmlEncode(value)) + "</" + parName + ">";
	}
	/**
	 * A null date adds no element at all, unlike a null string. The default pattern writes the
	 * date and time with no zone, formatted in the device's default time zone.
	 */
	public void addParameter(String parName, Date value ,String format) {
		if (value == null)
			return;
		if (format == null || format.length() == 0)
			format = "yyyy-MM-dd'T'HH:mm:ss";

		@SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat(
				format);
		prms += "<" + parName + ">"
				+ (value == null ? "" : formatter.format(value)) + "</"
				+ parName + ">";
	}
	/**
	 * The boxed overloads call toString, so the value must not be null.
	 */
	public void addParameter(String parName, Integer value) {
		addParameter(parName,value.toString());
	}
	public void addParameter(String parName, Long value) {
		addParameter(parName, value.toString());
	}
	public void addParameter(String parName, Double value) {
		addParameter(parName, value.toString());
	}
	public void addParameter(String parName, Float value) {
		addParameter(parName, value.toString());
	}
	/**
	 * Zero is sent as an empty element: 0 gives <n></n> and 5 gives <n>5</n>. A null value fails
	 * on unboxing.
	 */
	public void addParameterIgnore0(String parName, Integer value) {
		addParameter(parName, value == 0 ? "" : value.toString());
	}
	public void addParameterIgnore0(String parName, Long value) {
		addParameter(parName, value == 0 ? "" : value.toString());
	}
	public void addParameterIgnore0(String parName, Double value) {
		addParameter(parName, value == 0 ? "" : value.toString());
	}
	public void addParameterIgnore0(String parName, Float value) {
		addParameter(parName, value == 0 ? "" : value.toString());
	}
	private void buildBody() {
		_body = "<" + _methodName + " xmlns=\"" + _namespace + "\">";
		_body += prms; 
		_body += "</"+_methodName+">";
	}

	public String getSoapMessage() {
		String ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Header>";
		// With an auth code, the header starts with an AuthHeader in the service namespace, and
		// the code is inserted as given.
		if (_authCode != null && _authCode.length() > 0){
			ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<AuthHeader xmlns=\""+_namespace+"\">";
			ret += "<AuthCode>"+_authCode+"</AuthCode>";
			ret += "</AuthHeader>";
		}
		if (_headerContent != null && _headerContent.length() > 0)
			ret += _headerContent;
		ret += "</soap:Header><soap:Body>";
		if (_body == null)
			buildBody();
		ret += _body; 
		ret += "</soap:Body></soap:Envelope>";
		return ret;
	}
}
