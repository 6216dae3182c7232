package com.brivatro.biblie.reina.valera1960;

/**
 * Fills the track info fields for one AudioItem once the lookup answers, then shows the info
 * dialog.
 */
final class Shoutcastradio_1608865568_7764e2f82f$16 implements InfoCallback {
  final Shoutcastradio_1608865568_7764e2f82f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608865568_7764e2f82f$16(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    // Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
    this.this$0.removeDialog(3);
    this.this$0.trackInfoTitle = this.val$item.title;

    // A null info clears artist, album and year to empty strings, so values from an earlier track
    // never carry over.
    if (info != null)
    {
      this.this$0.trackInfoArtist = info.artist;
      this.this$0.trackInfoAlbum = info.album;
      this.this$0.trackInfoYear = info.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }

    // The title and description always come from the item, not from the lookup.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
