/*
 * Passes stream-info results for one AudioItem to the activity through access$3000. For error
 * codes -3 or -1, it also stores the error text in lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$15
    implements StreamInfoFetcher.TrackListener
{

    final ShoutcastRadioActivity radio;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        ShoutcastRadioActivity.access$3000(radio, item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Other error codes are ignored, so lastBadHtml keeps its previous value.
        if(i == -3 || i == -1)
            radio.lastBadHtml = s;
    }

    ShoutcastRadioActivity$15(ShoutcastRadioActivity activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
        
    }
}
