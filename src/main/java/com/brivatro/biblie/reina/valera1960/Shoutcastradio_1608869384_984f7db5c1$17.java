package com.brivatro.biblie.reina.valera1960;

/**
 * Same steps as the track-info callback, but only the item's title and description are known.
 * Every looked-up field is blank.
 */
final class Shoutcastradio_1608869384_984f7db5c1$17 implements Runnable {
			final Shoutcastradio_1608869384_984f7db5c1 this$0;
			
			final AudioItem val$item;
			
			Shoutcastradio_1608869384_984f7db5c1$17(final Shoutcastradio_1608869384_984f7db5c1 this$0, final AudioItem val$item) {
				this.this$0 = this$0;
				this.val$item = val$item;
			}
			
			@Override
			public final void run() {
				this.this$0.removeDialog(3);
				this.this$0.trackInfoTitle = this.val$item.title;
				this.this$0.trackInfoArtist = "";
				this.this$0.trackInfoAlbum = "";
				this.this$0.trackInfoYear = "";
				this.this$0.trackInfoShoutcast = "";
				this.this$0.trackInfoDescription = this.val$item.description;
				this.this$0.showingTrackInfo = true;
				this.this$0.showDialog(2);
			}
		}
