/*
 * Runnable that fills the owner's track-info fields from the AudioItem alone, with title and
 * description from the item and artist, album, year and shoutcast left empty, then replaces dialog
 * 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class EmptyTrackInfoRunnable implements Runnable { 

    final Shoutcastradio_1608869934_6dc9f6b7f0 owner;
    final AudioItem item;

    EmptyTrackInfoRunnable(Shoutcastradio_1608869934_6dc9f6b7f0 owner, AudioItem item) { 
      this.owner = owner;
      this.item = item;
    } 

    @Override
    public final void run() { 
      /* 3: progress dialog, 2: track info dialog */
      owner.removeDialog(3);
      owner.trackInfoTitle = item.title;
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      // Set before showDialog(2) runs, so the dialog code already sees it.
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    } 
}
