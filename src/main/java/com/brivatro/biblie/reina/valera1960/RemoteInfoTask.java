/*
 * Reuses the asset tag reader and changes only how the retriever reaches its source, by handing it
 * the address string for a network read.
 */
package com.brivatro.biblie.reina.valera1960;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote (http) audio file: execute() with its address. It does AssetInfoTask's work
 * on another source.
 */
public class RemoteInfoTask extends AssetInfoTask {
	public RemoteInfoTask(Listener listener) {
		super(listener);
	}

	public RemoteInfoTask(InfoCallback callback) {
		super(callback);
	}

	@Override
	void setDataSource(MediaMetadataRetriever retriever, Object uri) {
		// The source must be a String or the cast throws, and the empty map adds no request
		// headers.
		retriever.setDataSource((String) uri, new HashMap<String, String>());
	}
}
