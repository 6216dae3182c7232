/*
 * Fills the activity's info fields from the audio item alone, with artist, album, genre and
 * comment empty, then marks them ready and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoFallback implements Runnable
{
	final AudioItem item;
	final optimized	outer;

	TrackInfoFallback(optimized activity, AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	public final void run()
	{
		outer.removeDialog(3);
		optimized.access$4700(outer);
		// Unlike the TrackInfo path, access$4900 runs here before the fields are set.
		optimized.access$4900(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		optimized.access$4500(outer);
		outer.infoReady = true;
		outer.showDialog(2);
	}
}
