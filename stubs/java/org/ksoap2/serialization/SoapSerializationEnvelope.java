/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not on Maven Central):
 * a SOAP 1.1 envelope that writes bodyOut as XML and reads the reply. getResponse() gives the text of the
 * response element's first child (the return value) and throws the SOAP fault as an IOException.
 * Only the members the app calls, plus the two that WsHttpTransportSE uses to write and read it.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** With dotNet the operation's children are written in its namespace (a default xmlns). */
	public boolean dotNet;
	public Object bodyOut;
	private String response;
	private String fault;

	/**
	 * The version is ignored and the envelope is always SOAP 1.1, whereas ksoap2 writes the
	 * envelope namespace of the version passed.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	/** The request as SOAP 1.1 XML. */
	public String toXml() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Body>");
		xml.append(dotNet ? "<" + body.name + " xmlns=\"" + escape(body.namespace) + "\">"
				: "<n0:" + body.name + " xmlns:n0=\"" + escape(body.namespace) + "\">");
		for (Map.Entry<String, Object> p : body.properties.entrySet()) {
			xml.append('<').append(p.getKey()).append('>');
			xml.append(p.getValue() == null ? "" : escape(p.getValue().toString()));
			xml.append("</").append(p.getKey()).append('>');
		}
		xml.append(dotNet ? "</" + body.name + ">" : "</n0:" + body.name + ">");
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	/** Reads the reply envelope: the return value, or the fault. */
	public void parse(InputStream in) throws IOException {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(in, "UTF-8");
			int depth = -1; // depth of soap:Body
			response = null;
			fault = null;
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if (depth < 0 && ENV.equals(p.getNamespace()) && "Body".equals(p.getName())) {
					depth = p.getDepth();
				} else if (depth > 0 && p.getDepth() == depth + 1 && "Fault".equals(p.getName())) {
					fault = "SOAP fault";
				} else if (depth > 0 && fault != null && "faultstring".equals(p.getName())) {
					fault = p.nextText();
				} else if (depth > 0 && fault == null && p.getDepth() == depth + 2) {
					response = p.nextText();
					return;
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * ksoap2 returns a SoapPrimitive or SoapObject and throws a SoapFault; here the result is the
	 * bare String and a fault is a plain IOException.
	 */
	public Object getResponse() throws IOException {
		if (fault != null) {
			throw new IOException(fault);
		}
		return response;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
