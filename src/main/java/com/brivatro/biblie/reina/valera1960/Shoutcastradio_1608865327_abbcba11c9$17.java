package com.brivatro.biblie.reina.valera1960;

/**
 * Fallback that shows the track-info dialog with only the item's title and description. Artist,
 * album, year and the shoutcast field are left empty.
 */
final class Shoutcastradio_1608865327_abbcba11c9$17 implements Runnable {
  Shoutcastradio_1608865327_abbcba11c9$17(final Shoutcastradio_1608865327_abbcba11c9 arg1, final com.brivatro.biblie.reina.valera1960.AudioItem arg2) {
    super();
    this.owner = arg1;
    this.item = arg2;
  }

  @Override
  public final void run() {

    this.owner.removeDialog(3);

    Shoutcastradio_1608865327_abbcba11c9.access$4700(this.owner);
    // Here access$4900 runs before the fields and showingTrackInfo are set.
    Shoutcastradio_1608865327_abbcba11c9.access$4900(this.owner);

    this.owner.trackInfoTitle = item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = item.description;

    Shoutcastradio_1608865327_abbcba11c9.access$4500(this.owner);

    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);

  }

  final com.brivatro.biblie.reina.valera1960.AudioItem item;

  final Shoutcastradio_1608865327_abbcba11c9 owner;
}
