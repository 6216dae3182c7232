/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and description. Artist, album,
 * year and trackInfoShoutcast are set to empty strings, matching the null-bundle case of the
 * InfoCallback above. showingTrackInfo is set before the dialog opens.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865194_40e74b06b3$17 implements Runnable {
    
    final Shoutcastradio_1608865194_40e74b06b3 activity;
    
    final AudioItem item;
    
    Shoutcastradio_1608865194_40e74b06b3$17(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
    	activity.removeDialog(3);
    	
    	activity.trackInfoTitle = item.title;
    	
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.description;
    	
    	
    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
