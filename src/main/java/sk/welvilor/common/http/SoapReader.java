/*
 * Parses XML responses into DOM documents and turns SOAP text values into dates and trimmed
 * strings.
 */
package sk.welvilor.common.http;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SoapReader {
	public static Document getXmlDocument(InputStream stream)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Refusing DOCTYPE declarations rejects any document that carries one; a parser
			// without this feature keeps its default behaviour.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(stream);
		// normalize merges adjacent text nodes, so each text value reads as a single node.
		doc.getDocumentElement().normalize();
		return doc;
	}

	public static NodeList getDocumentNodes(InputStream stream, String rootName)
			throws Exception {
		Document doc = getXmlDocument(stream);
		// Matches every element with exactly that tag name, prefix included, in document order.
		NodeList nodes = doc.getElementsByTagName(rootName);
		return nodes;
	}

	public static NodeList getDocumentNodes(String xml, String rootName)
			throws Exception {
		// getBytes encodes with the platform default charset.
		return getDocumentNodes(new ByteArrayInputStream(xml.getBytes()),
				rootName);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromSoapValue(String val) {
		if (val == null || val.length() <= 0)
			return null;
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The pattern is chosen by length: 8 chars use yyyyMMdd, 10 chars use yyyy-MM-dd, and
		// anything else uses the date-time pattern. A value that fails to parse yields null.
		if (val.length() == 8)
			formatter = new SimpleDateFormat("yyyyMMdd");
		else if (val.length() == 10)
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = formatter.parse(val);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Null and empty values are returned unchanged; other values lose surrounding whitespace and
	 * one leading or trailing newline.
	 */
	public static String clearNodeValue(String val) {
		if (val != null && val.length() > 0) {
			val = val.trim();
			if (val.startsWith("\n"))
				val = val.substring(1);
			if (val.endsWith("\n"))
				val = val.substring(0, val.length() - 1);
			val = val.trim();
		}
		return val;
	}
}
