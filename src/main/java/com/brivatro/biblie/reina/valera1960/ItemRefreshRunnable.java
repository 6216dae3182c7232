/*
 * Fills the owning activity's track-info fields from one audio item alone, leaving artist, album,
 * year and shoutcast empty, then removes dialog 3 and shows dialog 2. The steps match the
 * null-info branch of the item info callback.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemRefreshRunnable implements Runnable
{
    final PlayerActivity owner;
    final AudioItem item;
        
    ItemRefreshRunnable(final PlayerActivity owner,
                    final AudioItem item)
    {
    this.owner = owner;
    this.item = item;
    }
       
    @Override
    public final void run() 
    {
                owner.removeDialog(3);
                PlayerActivity.clearTrackInfo(owner);
                owner.trackInfoTitle = item.title;
                // No lookup result is available here, so only the title and description come from
                // the item.
                owner.trackInfoArtist = "";
                owner.trackInfoAlbum = "";
                owner.trackInfoYear = "";
                owner.trackInfoShoutcast = "";
                owner.trackInfoDescription = item.description;
                PlayerActivity.updateTrackInfoFields(owner);
                owner.showingTrackInfo = true;
                PlayerActivity.refreshTrackInfoViews(owner);
                owner.showDialog(2);
    }
}
