/*
 * Fetches a Shoutcast server's 7.html status page in the background and splits the comma-separated
 * body into a StreamInfo, which onPostExecute hands to the listener. On failure, doInBackground
 * returns null and records an error code. onPostExecute passes that code to a TrackListener, or
 * gives a plain Listener StreamInfo.empty() instead.
 */
package com.brivatro.biblie.reina.valera1960;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the status of a live stream's Shoutcast server: execute() with the stream's address. The server's
 * status page 7.html holds "current,status,peak,max,unique,bitrate,song" in its body.
 */
public class StreamInfoTask extends TrackInfoTask {
	/** Receives the stream info; a plain Listener gets StreamInfo.empty() when it can't be had. */
	public interface Listener {
		void onStreamInfo(StreamInfo info);
	}

	/**
	 * Is told instead why the stream info can't be had, with the stream's address: code -1 or -3 when the
	 * server answered with a page that is no status page (the screens keep that address in lastBadHtml and
	 * ask it no more), -2 when the page couldn't be read.
	 */
	public interface TrackListener extends Listener {
		void onError(String url, int code);
	}

	/**
	 * DOTALL lets the body span several lines. The greedy group takes everything up to the last
	 * closing body tag.
	 */
	private static final Pattern BODY = Pattern.compile("<body>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final Listener listener;
	/**
	 * url and errorCode are written in doInBackground and read in onPostExecute.
	 */
	private String url;
	private int errorCode;

	public StreamInfoTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		url = (String) params[0];
		String html;
		try {
			// Resolving "/7.html" against the stream address keeps its scheme, host and port and
			// replaces any path.
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");	// Shoutcast gives its pages to browsers only
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Reads to the end of the stream in 1024-byte chunks, then decodes the whole page
				// as UTF-8 at once, so a character split across two chunks stays whole.
				for (int count; (count = in.read(buffer)) != -1; )
					page.write(buffer, 0, count);
				html = page.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			errorCode = -2;
			return null;
		}

		Matcher body = BODY.matcher(html);
		// The limit of 7 keeps commas inside the song title: "3,1,10,100,8,128,A, B" gives
		// values[6] = "A, B". No body, or fewer than seven fields, gives code -1.
		String[] values = body.find() ? body.group(1).trim().split(",", 7) : new String[0];
		if (values.length < 7) {
			errorCode = -1;
			return null;
		}
		try {
			// Only the first six fields are parsed as numbers. A non-integer among them, such as
			// an empty field, gives code -3.
			StreamInfo info = new StreamInfo(values[6].trim());
			info.currentListeners = Integer.parseInt(values[0].trim());
			info.status = Integer.parseInt(values[1].trim());
			info.peakListeners = Integer.parseInt(values[2].trim());
			info.maxListeners = Integer.parseInt(values[3].trim());
			info.uniqueListeners = Integer.parseInt(values[4].trim());
			info.bitrate = Integer.parseInt(values[5].trim());
			return info;
		} catch (NumberFormatException e) {
			errorCode = -3;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null)
			listener.onStreamInfo((StreamInfo) result);
		else if (listener instanceof TrackListener)
			((TrackListener) listener).onError(url, errorCode);
		else
			listener.onStreamInfo(StreamInfo.empty());
	}
}
