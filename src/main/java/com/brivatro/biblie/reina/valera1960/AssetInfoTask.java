/*
 * execute() hands an AssetFileDescriptor to doInBackground, which points a MediaMetadataRetriever
 * at that asset's byte range, copies four tags into a TrackInfo and always releases the retriever.
 * onPostExecute passes the result to whichever receiver the constructor set. Any failure to open
 * or read yields null, which reaches a callback as null and a listener as four null tags.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags (title, artist, album, year) of an audio file of the APK's assets: execute() with its
 * AssetFileDescriptor. The result goes to a TrackInfoTask.Listener or an InfoCallback.
 */
public class AssetInfoTask extends TrackInfoTask {
	/**
	 * Exactly one of listener and callback is non-null, depending on the constructor used;
	 * onPostExecute checks callback first.
	 */
	private final Listener listener;
	private final InfoCallback callback;

	public AssetInfoTask(Listener listener) {
		this.listener = listener;
		this.callback = null;
	}

	public AssetInfoTask(InfoCallback callback) {
		this.listener = null;
		this.callback = callback;
	}

	/** Points the retriever at the file given to execute(). */
	void setDataSource(MediaMetadataRetriever retriever, Object file) throws IOException {
		// The file object must be an AssetFileDescriptor; anything else throws ClassCastException,
		// which doInBackground catches as a RuntimeException.
		AssetFileDescriptor descriptor = (AssetFileDescriptor) file;
		try {
			// The start offset and length pick the asset's bytes out of the file that the
			// descriptor opens, so only that asset is read.
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} finally {
			// Closed in finally, so it is closed even when setDataSource throws.
			descriptor.close();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			setDataSource(retriever, params[0]);
			TrackInfo info = new TrackInfo();
			// extractMetadata returns null for a tag the file lacks, so any of the four fields may
			// be null.
			info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			return info;
		} catch (IOException | RuntimeException e) {		// the file can't be had or read
			return null;
		} finally {
			try {
				// Runs on success and on failure, so the retriever is never left unreleased.
				retriever.release();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		TrackInfo info = (TrackInfo) result;
		// A callback receives the TrackInfo even when it is null; a listener receives its fields,
		// or four nulls on failure.
		if (callback != null)
			callback.onTrackInfo(info);
		else if (info != null)
			listener.onTrackInfo(info.title, info.artist, info.album, info.year);
		else
			listener.onTrackInfo(null, null, null, null);
	}
}
