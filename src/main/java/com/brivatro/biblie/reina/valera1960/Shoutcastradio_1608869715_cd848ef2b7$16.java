/*
 * Fills the outer activity's track info fields from a TrackInfo result, then replaces the progress
 * dialog with the results dialog. Title and description always come from the item, and the
 * shoutcast field is always cleared. showingTrackInfo is set before showDialog, so the dialog is
 * built from the fields already filled.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869715_cd848ef2b7$16
  implements InfoCallback
{
  Shoutcastradio_1608869715_cd848ef2b7$16(final Shoutcastradio_1608869715_cd848ef2b7 outer, final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    // close the track info progress dialog
    this.outer
      .removeDialog(
        3);
    this.outer.trackInfoTitle =
      this.item.title;

    // A null result still shows the dialog, with artist, album and year set to empty strings.
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist =
        trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }

    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription =
      this.item.description;
    this.outer.showingTrackInfo = true;
    // show the track info results dialog
    this.outer
      .showDialog(
        2);
  }

  private final Shoutcastradio_1608869715_cd848ef2b7 outer;
  private final AudioItem item;
}
