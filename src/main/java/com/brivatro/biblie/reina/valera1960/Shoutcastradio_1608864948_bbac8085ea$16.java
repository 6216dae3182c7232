package com.brivatro.biblie.reina.valera1960;

/**
 * Fills the track info fields for one item and shows dialog 2 after removing dialog 3.
 */
final class Shoutcastradio_1608864948_bbac8085ea$16 implements InfoCallback
{
  final Shoutcastradio_1608864948_bbac8085ea this$0;
  final AudioItem val$item;

  Shoutcastradio_1608864948_bbac8085ea$16(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null result sets artist, album and year to empty strings, so values from a previously
    // shown item never carry over.
    if (trackInfo != null)
    {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
