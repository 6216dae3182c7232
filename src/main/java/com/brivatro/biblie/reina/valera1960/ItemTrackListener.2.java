/*
 * Hands a stream lookup's result for one audio item to the activity's track-info dialog, and on
 * some failures keeps the returned HTML.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemTrackListener implements StreamInfoTask.TrackListener
{
    final PlayerActivity owner;
    final AudioItem item;

    ItemTrackListener(final PlayerActivity owner, final AudioItem item)
    {
    this.owner = owner;
    this.item = item;
    }
        
    @Override
    public final void onStreamInfo(final StreamInfo trackInfo) 
    {
        PlayerActivity.showTrackInfoDialog(owner, this.item, trackInfo);
    }
    @Override
    public final void onError(final String lastBadHtml, final int result) 
    {
        // Only result codes -3 and -1 store the HTML; any other code is ignored.
        if (result == -3 || result == -1)
                owner.lastBadHtml = lastBadHtml;
    }
}
