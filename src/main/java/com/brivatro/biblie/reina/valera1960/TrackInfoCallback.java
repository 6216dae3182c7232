/*
 * Fills the optimized activity's info fields for one audio item from a fetched TrackInfo, marks
 * them ready, and replaces dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoCallback implements InfoCallback
{
	final AudioItem item;
	final optimized	outer;

	TrackInfoCallback(optimized activity, AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		optimized.access$4700(outer);
		outer.infoTitle = item.title;
		// A null TrackInfo sets artist, album and genre to empty strings rather than null; title
		// and description come from the item either way.
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		optimized.access$4500(outer);
		// infoReady is set only after every field is filled.
		outer.infoReady = true;
		optimized.access$4900(outer);
		outer.showDialog(2);
	}
}
