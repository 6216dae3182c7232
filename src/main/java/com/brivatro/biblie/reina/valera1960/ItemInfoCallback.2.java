/*
 * Receives the track info for one audio item and copies the item's title and description, plus any
 * artist, album and year, into the owning activity's track-info fields. It then removes dialog 3
 * and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemInfoCallback implements InfoCallback
{
    final PlayerActivity owner;
    final AudioItem item;

    ItemInfoCallback(final PlayerActivity owner,
                    final AudioItem item)
    {
    this.owner = owner;
    this.item = item;
    }
            
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) 
    {
                owner.removeDialog(3);
                PlayerActivity.clearTrackInfo(owner);
                owner.trackInfoTitle = item.title;
                // A null result still leads to dialog 2 being shown, with artist, album and year
                // set to empty strings instead of being left unassigned.
                if (trackInfo != null)
                {
                    owner.trackInfoArtist = trackInfo.artist;
                    owner.trackInfoAlbum = trackInfo.album;
                    owner.trackInfoYear = trackInfo.year;
                }
                else
                {
                    owner.trackInfoArtist = "";
                    owner.trackInfoAlbum = "";
                    owner.trackInfoYear = "";
                }
                owner.trackInfoShoutcast = "";
                owner.trackInfoDescription = item.description;
                // Called only after every field above has been assigned, and before dialog 2 is
                // shown.
                PlayerActivity.updateTrackInfoFields(owner);
                owner.showingTrackInfo = true;
                PlayerActivity.refreshTrackInfoViews(owner);
                owner.showDialog(2);
    }
}
