/*
 * Handles the result of a track info lookup by filling the activity's fields and then showing
 * dialog 2. Title and description always come from the AudioItem. Artist, album and year come from
 * the result, and the shoutcast field is cleared in both cases.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoCallback implements InfoCallback {
  private final Shoutcastradio_1608869812_839f92bc98 activity;
  private final AudioItem item;

  TrackInfoCallback(final Shoutcastradio_1608869812_839f92bc98 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is the progress dialog, dialog 2 shows the track info
    this.activity.removeDialog(3);
    Shoutcastradio_1608869812_839f92bc98.access$4700(this.activity);
    this.activity.trackInfoTitle = item.title;
    // A null result still shows the dialog, with the three lookup fields set to empty strings.
    if (trackInfo != null) {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoYear = trackInfo.year;
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = item.description;
    Shoutcastradio_1608869812_839f92bc98.access$4500(this.activity);
    this.activity.showingTrackInfo = true;
    Shoutcastradio_1608869812_839f92bc98.access$4900(this.activity);
    this.activity.showDialog(2);
  }
}
