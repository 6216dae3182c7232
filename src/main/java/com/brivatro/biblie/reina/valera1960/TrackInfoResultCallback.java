/*
 * Callback that takes a TrackInfo lookup result and fills the owner's track-info fields, with
 * title and description from the AudioItem and artist, album and year from the result, then
 * replaces dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoResultCallback implements InfoCallback { 

    final Shoutcastradio_1608869934_6dc9f6b7f0 owner;
    final AudioItem item;

    TrackInfoResultCallback(Shoutcastradio_1608869934_6dc9f6b7f0 owner, AudioItem item) { 
      this.owner = owner;
      this.item = item;
    } 

    @Override
    public final void onTrackInfo(TrackInfo result) { 
      /* 3: progress dialog, 2: track info dialog */
      owner.removeDialog(3);
      owner.trackInfoTitle = item.title;
      // A null result sets artist, album and year to empty strings rather than null, as
      // EmptyTrackInfoRunnable does.
      if  (result != null) { 
        owner.trackInfoArtist = result.artist;
        owner.trackInfoAlbum = result.album;
        owner.trackInfoYear = result.year;
      } 
      else { 
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
      } 
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      // showingTrackInfo is set before showDialog(2) runs, so it already sees it.
      owner.showingTrackInfo = true;
      owner.showDialog(2);
    } 
}
