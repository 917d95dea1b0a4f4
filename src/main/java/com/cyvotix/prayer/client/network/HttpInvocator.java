/*
 * Holds one base address. For each call it form-encodes the parameters, POSTs them and reads the
 * whole answer as UTF-8 text. Every failure collapses into a null return, so callers check for
 * null before decoding.
 */
package com.cyvotix.prayer.client.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the app's calls to the prayer server. The calls block until the server answers.
 */
public class HttpInvocator {
	private final String serverAddress;
	
	public HttpInvocator(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	
	/**
	 * POSTs params form-encoded in UTF-8 to the server address plus path. Returns the answer's
	 * text, or null when the server can't be reached or answers other than 200.
	 */
	public String invokeByPost(String path, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs follow the map's iteration order; e.g. {title="a b"} becomes "title=a+b". A
			// null value is sent as the text "null".
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				body.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			
			// The path is appended as it is, so paths are given with a leading "/", as in
			// "/prayer/register".
			HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + path).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					answer.write(buffer, 0, read);
				}
				in.close();
				return answer.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
