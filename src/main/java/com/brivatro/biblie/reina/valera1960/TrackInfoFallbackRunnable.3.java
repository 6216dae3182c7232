package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the same dialog as TrackInfoDialogCallback with null track info, except that
 * prepareTrackInfoDialog runs here before the fields are filled.
 */
final class TrackInfoFallbackRunnable implements Runnable {
	final Shoutcastradio_1608869884_333391f055 activity;
	final AudioItem item;
	
	TrackInfoFallbackRunnable(Shoutcastradio_1608869884_333391f055 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Shoutcastradio_1608869884_333391f055.onTrackInfoRequestFinished(this.activity);
		Shoutcastradio_1608869884_333391f055.prepareTrackInfoDialog(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1608869884_333391f055.updateTrackInfo(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
