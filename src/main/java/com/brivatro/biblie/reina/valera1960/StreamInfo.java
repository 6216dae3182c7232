/*
 * Holds the numbers and song title parsed from a Shoutcast status page, with one shared instance
 * for when nothing could be read.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Status of a live stream's Shoutcast server, as its status page reports it (read by StreamInfoTask).
 */
public class StreamInfo {
	/**
	 * Its title is empty and all its numbers stay 0.
	 */
	private static final StreamInfo EMPTY = new StreamInfo("");

	public int currentListeners;
	public int status;			// non-zero while the stream is online
	public int peakListeners;
	public int maxListeners;
	public int uniqueListeners;
	public int bitrate;			// kbit/s
	private final String songTitle;

	/**
	 * Package-private, so only this package creates instances. The numeric fields are filled in
	 * after construction.
	 */
	StreamInfo(String songTitle) {
		this.songTitle = songTitle;
	}

	/** The one instance that stands for "no stream info" (callers compare by identity). */
	public static StreamInfo empty() {
		return EMPTY;
	}

	/** The song the stream plays now, "" when the server tells none. */
	public String getSongTitle() {
		return songTitle;
	}
}
