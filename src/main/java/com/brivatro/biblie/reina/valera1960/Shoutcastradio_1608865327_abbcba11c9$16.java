/*
 * Removes dialog 3, fills the owner's track-info fields and then shows dialog 2 with
 * showingTrackInfo set. Title and description always come from the captured AudioItem. Artist,
 * album and year come from info, or become empty strings when info is null, and the shoutcast
 * field is always cleared.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865327_abbcba11c9$16 implements InfoCallback {
  Shoutcastradio_1608865327_abbcba11c9$16(final Shoutcastradio_1608865327_abbcba11c9 owner, final AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.owner.removeDialog(3);

    this.owner.trackInfoTitle = item.title;
    if (info != null) {
      this.owner.trackInfoArtist = info.artist;
      this.owner.trackInfoAlbum = info.album;
      this.owner.trackInfoYear = info.year;
    } else {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = item.description;

    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }

  final AudioItem item;

  final Shoutcastradio_1608865327_abbcba11c9 owner;
}
