/*
 * Fills the activity's track info fields for one audio item from a TrackInfo result, then closes
 * dialog 3 and shows dialog 2 with showingTrackInfo set.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$16
	implements InfoCallback
{
	final Shoutcastradio_1608865404_93a271c702 activity;
	final AudioItem item;

	Shoutcastradio_1608865404_93a271c702$16(Shoutcastradio_1608865404_93a271c702 activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Shoutcastradio_1608865404_93a271c702.access$4700(activity);
		activity.trackInfoTitle = item.title;

		// A null result still opens the dialog, with artist, album and year left blank.
		if (trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// The shoutcast field is always cleared, and the title and description always come from
		// the item, whatever the result.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1608865404_93a271c702.access$4500(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1608865404_93a271c702.access$4900(activity);
		activity.showDialog(2);
	}
}
