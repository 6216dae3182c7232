/*
 * Shows dialog 2 for one audio item using only its title and description, with the artist, album,
 * year and shoutcast fields cleared, after removing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$17
	implements Runnable
{
	final Shoutcastradio_1608865404_93a271c702 activity;
	final AudioItem item;

	Shoutcastradio_1608865404_93a271c702$17(Shoutcastradio_1608865404_93a271c702 activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Shoutcastradio_1608865404_93a271c702.access$4700(activity);
		// Same steps as the InfoCallback's null-result path, except that access$4900 runs here
		// before the fields are set rather than after.
		Shoutcastradio_1608865404_93a271c702.access$4900(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1608865404_93a271c702.access$4500(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
