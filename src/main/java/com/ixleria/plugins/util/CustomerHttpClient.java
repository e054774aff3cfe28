/*
 * Appends each name/value pair URL-encoded as UTF-8, with a null value sent as empty, then opens
 * the connection with 15-second connect and read timeouts and reads the whole body as UTF-8 text.
 * An exception thrown anywhere (bad URL, timeout, read failure) becomes withError with the
 * exception message, and the connection is disconnected in every case. With no delegate set, the
 * body is still read but nothing is reported.
 */
package com.ixleria.plugins.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP GET (run it off the main thread); the answer goes to the delegate:
 * withReceiver(body) on HTTP 200, withError(message) otherwise.
 */
public class CustomerHttpClient {

	public interface CustomerHTTPDelegate {
		void withReceiver(String response);

		void withError(String response);
	}

	private static final int TIMEOUT = 15000;

	private CustomerHTTPDelegate delegate;

	public void setDelegate(CustomerHTTPDelegate delegate) {
		this.delegate = delegate;
	}

	public void get(String url, NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (NameValuePair p : params) {
				sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				sep = '&';
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Codes of 400 and above read the error stream, which may be null; the body is then
			// empty and withError gets "HTTP <code> " alone.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			String body = out.toString("UTF-8");
			if (delegate != null) {
				if (code == HttpURLConnection.HTTP_OK) {
					delegate.withReceiver(body);
				} else {
					delegate.withError("HTTP " + code + " " + body);
				}
			}
		} catch (Exception e) {
			if (delegate != null) {
				delegate.withError(String.valueOf(e.getMessage()));
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
