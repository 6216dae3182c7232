/*
 * Opens dialog 2 for the captured item after removing dialog 3, showing only its title and
 * description while artist, album, year and shoutcast stay blank.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		ShoutcastradioActivity.clearTrackInfoState(activity);
		// Preparation runs before the fields are assigned, unlike the TrackInfo callback, which
		// fills them first.
		ShoutcastradioActivity.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		ShoutcastradioActivity.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
