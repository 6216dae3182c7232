/*
 * Single-method callback that delivers a TrackInfo, or null, for a track's tags.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Receives the tags of a track file from AssetInfoTask or RemoteInfoTask: null when they couldn't be read.
 */
public interface InfoCallback {
	void onTrackInfo(TrackInfo info);
}
