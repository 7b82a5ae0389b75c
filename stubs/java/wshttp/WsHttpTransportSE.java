/*
 * Stand-in for the app's missing SOAP transport wshttp.WsHttpTransportSE (a ksoap2 HttpTransportSE with a
 * timeout): POSTs the envelope over HttpURLConnection with the SOAPAction header and hands the reply to
 * the envelope. The timeout bounds connecting and reading (a slow server ends in SocketTimeoutException).
 */
package wshttp;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WsHttpTransportSE {
	private final String url;
	private final int timeout;
	public boolean debug;

	public WsHttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] body = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", soapAction);
			c.setFixedLengthStreamingMode(body.length);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
