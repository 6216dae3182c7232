/*
 * Runnable that closes dialog 3 and opens dialog 2 showing only the item's title and description,
 * with every other track-info field cleared to an empty string.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869384_984f7db5c1$17 implements Runnable {
			final Shoutcastradio_1608869384_984f7db5c1 activity;
			
			final AudioItem item;
			
			Shoutcastradio_1608869384_984f7db5c1$17(final Shoutcastradio_1608869384_984f7db5c1 activity, final AudioItem item) {
				this.activity = activity;
				this.item = item;
			}
			
			@Override
			public final void run() {
				this.activity.removeDialog(3);
				this.activity.trackInfoTitle = this.item.title;
				// Clearing these keeps values from a previously shown item out of the dialog.
				this.activity.trackInfoArtist = "";
				this.activity.trackInfoAlbum = "";
				this.activity.trackInfoYear = "";
				this.activity.trackInfoShoutcast = "";
				this.activity.trackInfoDescription = this.item.description;
				this.activity.showingTrackInfo = true;
				this.activity.showDialog(2);
			}
		}
