/*
 * Receives results for one audio item. Stream info is forwarded with the captured item to the
 * outer activity, while errors may only record a message on that activity.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Callback used by StreamInfoTask to handle the results
 *
 */
final class Shoutcastradio_1608869605_9d4f3db49c$15 implements StreamInfoTask.TrackListener
{
       private final Shoutcastradio_1608869605_9d4f3db49c outer;
       private final AudioItem item;

       Shoutcastradio_1608869605_9d4f3db49c$15(Shoutcastradio_1608869605_9d4f3db49c activity, AudioItem audioItem)
       {
              this.outer = activity;
              this.item = audioItem;
       }

       @Override
       public final void onStreamInfo(StreamInfo info)
       {
              Shoutcastradio_1608869605_9d4f3db49c.access$3000(this.outer, this.item, info);
       }
       
       @Override
       public final void onError(String message, int why)
       {
              // Codes -3 and -1 fall through to the same branch and store the message in
              // streamErrorMessage; any other code leaves the field unchanged.
              switch (why) {
              case -3: 
              case -1:
            	  this.outer.streamErrorMessage = message;
              }
       }
}
