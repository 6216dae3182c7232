/*
 * Fixes the info lookups on AsyncTask with untyped parameters and result, leaving each subclass to
 * choose what it takes and returns, and defines the callback that gets a file's four tags.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.AsyncTask;

/**
 * Base of the tasks that look up a track's info in the background: the status of a live stream's server
 * (StreamInfoTask) or the tags of a file (AssetInfoTask, RemoteInfoTask). Screens hold the running one in
 * one field and cancel it with cancel(true).
 */
public abstract class TrackInfoTask extends AsyncTask<Object, Void, Object> {
	/** Receives the tags of a track file; a tag the file hasn't, or all when it can't be read, is null. */
	public interface Listener {
		void onTrackInfo(String title, String artist, String album, String year);
	}
}
