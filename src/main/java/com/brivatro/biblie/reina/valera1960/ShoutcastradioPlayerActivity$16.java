/*
 * Applies a track-info result for one captured item to the activity: it clears dialog 3, fills the
 * item and track fields, marks the activity ready, then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlayerActivity$16 implements InfoCallback { 
	final ShoutcastradioPlayerActivity activity;
	final AudioItem item;

  ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);

		ShoutcastradioPlayerActivity.access$4700(this.activity);
		this.activity.itemTitle = this.item.title;

		if (trackInfo != null) {
			this.activity.trackTitle = trackInfo.title;
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackAlbum = trackInfo.album;
		}
		else {
			// A null result still completes setup, with empty strings rather than nulls or the
			// previous track's text.
			this.activity.trackTitle = "";
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
		}

		// The track URL is reset whatever the result; only the item's own URL is kept.
		this.activity.trackUrl = "";
		this.activity.itemUrl = this.item.url;

		ShoutcastradioPlayerActivity.access$4500(this.activity);
		this.activity.ready = true;

		// This runs after ready is set, unlike the fallback runnable, which calls it before
		// filling the fields.
		ShoutcastradioPlayerActivity.access$4900(this.activity);

		this.activity.showDialog(2);
	}
}
