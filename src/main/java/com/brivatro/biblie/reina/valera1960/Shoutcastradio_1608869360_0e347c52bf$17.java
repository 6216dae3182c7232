/*
 * Runnable that closes dialog 3 and opens dialog 2 for the given item, using only its title and
 * description.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869360_0e347c52bf$17 implements Runnable {
	final Shoutcastradio_1608869360_0e347c52bf outer;
	final AudioItem item;
	
	Shoutcastradio_1608869360_0e347c52bf$17(final Shoutcastradio_1608869360_0e347c52bf activity, final AudioItem item) {
		super();
		this.outer = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.trackTitle = item.title;
		// The other track fields are emptied so that no values from an earlier track stay shown.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
