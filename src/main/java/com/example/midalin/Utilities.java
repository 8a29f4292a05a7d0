/*
 * Sends form-encoded POST requests to the server and returns the reply text, and formats
 * millisecond times for display. A call made on the main thread hands the same request to a new
 * thread and blocks in join until it ends, so callers on any thread get a plain string back. Every
 * failure, from encoding to reading the reply, ends in the empty string.
 */
package com.example.midalin;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class Utilities {

	/**
	 * POSTs the pairs form-encoded and returns the reply's body, or "" when the request fails.
	 * Android refuses network use on the main thread, so there the request runs on a worker thread
	 * and this call waits for its reply.
	 */
	public static String sendToUrl(final String url, final List<NameValuePair> nameValuePairs, boolean bWait, Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final String[] strReply = { "" };
			Thread pThread = new Thread(new Runnable() {
				public void run() {
					// A plain new thread has no looper, so this nested call skips the branch above
					// and performs the request itself.
					strReply[0] = sendToUrl(url, nameValuePairs, false, null);
				}
			});
			pThread.start();
			try {
				pThread.join();
			} catch (InterruptedException e) {
			}
			return strReply[0];
		}
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : nameValuePairs) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			// Ten-second limits on connecting and on each read keep a stalled server from holding
			// the waiting caller, including a joined main thread, for long.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// An error status makes this throw, so such replies also end in the empty string
			// below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			in.close();
			conn.disconnect();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetDateAndTime(long lTime) {
		// Two-digit day and month, four-digit year and a 24-hour clock, in the default time zone.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(lTime));
	}
}
