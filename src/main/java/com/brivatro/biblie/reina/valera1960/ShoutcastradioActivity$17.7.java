package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity this$0;
	final AudioItem val$item;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		// Same display as the info callback, but it uses only the item's title and description,
		// with every fetched field blank.
		this$0.removeDialog(3);
		ShoutcastradioActivity.clearTrackInfoState(this$0);
		ShoutcastradioActivity.prepareTrackInfoDialog(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		ShoutcastradioActivity.refreshTrackInfoViews(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
