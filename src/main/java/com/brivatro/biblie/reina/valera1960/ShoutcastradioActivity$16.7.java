package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {

	final ShoutcastradioActivity this$0;
	
	final AudioItem val$item;
	
	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		// State is cleared before the fields are filled. A null info leaves artist, album and year
		// blank. Title and description always come from the item.
		this$0.removeDialog(3);
		ShoutcastradioActivity.clearTrackInfoState(this$0);
		this$0.trackInfoTitle = val$item.title;
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		}
		else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		ShoutcastradioActivity.refreshTrackInfoViews(this$0);
		// The flag is set before the dialog is prepared and shown.
		this$0.showingTrackInfo = true;
		ShoutcastradioActivity.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
