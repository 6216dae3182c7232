package com.brivatro.biblie.reina.valera1960;

/**
 * Tags of a track file, read by AssetInfoTask or RemoteInfoTask; null for a tag the file hasn't.
 */
public class TrackInfo {
	private static final TrackInfo NONE = new TrackInfo();

	public String title;
	public String artist;
	public String album;
	public String year;
	public String shoutcast;
	public String description;

	/** The one instance that stands for "no track info" (callers compare by identity). */
	public static TrackInfo none() {
		return NONE;
	}
}
