/*
 * Removes dialog 3 and fills the owner's track-info fields from the AudioItem's title and
 * description alone, leaving artist, album, year and shoutcast empty. It then marks
 * showingTrackInfo and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865327_abbcba11c9$17 implements Runnable {
  Shoutcastradio_1608865327_abbcba11c9$17(final Shoutcastradio_1608865327_abbcba11c9 owner, final AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {

    this.owner.removeDialog(3);

    this.owner.trackInfoTitle = item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = item.description;

    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);

  }

  final AudioItem item;

  final Shoutcastradio_1608865327_abbcba11c9 owner;
}
