/*
 * Shows the track info dialog for an AudioItem using only the item's own title and description. It
 * blanks artist, album, year and shoutcast so nothing from an earlier track remains. All fields
 * are assigned, and showingTrackInfo is set, before dialog 2 is requested.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoRunnable implements Runnable {
  private final Shoutcastradio_1608869812_839f92bc98 activity;
  private final AudioItem item;

  ShowTrackInfoRunnable(final Shoutcastradio_1608869812_839f92bc98 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // Dialog 3 is the progress dialog, dialog 2 shows the track info
    this.activity.removeDialog(3);
    Shoutcastradio_1608869812_839f92bc98.access$4700(this.activity);
    Shoutcastradio_1608869812_839f92bc98.access$4900(this.activity);
    this.activity.trackInfoTitle = item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = item.description;
    Shoutcastradio_1608869812_839f92bc98.access$4500(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
