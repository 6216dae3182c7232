/*
 * Track listener bound to one audio item: stream info opens the activity's track info dialog for
 * that item, and errors with id -3 or -1 store their message in the activity's lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869307_380ff5e968$15 implements StreamInfoTask.TrackListener
  {
    final Shoutcastradio_1608869307_380ff5e968 activity;

    final AudioItem item;

    Shoutcastradio_1608869307_380ff5e968$15(Shoutcastradio_1608869307_380ff5e968 activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }


    @Override
    public final void onError(String message, int id)
    {
      if(id == -3 || id == -1){
        activity.lastBadHtml = message;
      }   
    }


    @Override
    public final void onStreamInfo(final StreamInfo iInfo)
    {
      activity.showTrackInfoDialog(item, iInfo, null);
    }
  }
