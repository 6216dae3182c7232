/*
 * When track info arrives, removes dialog 3 and fills the activity's track-info fields: title and
 * description from the item, and artist, album and year from the bundle, or empty strings when the
 * bundle is null. It then clears trackInfoShoutcast, sets showingTrackInfo and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865194_40e74b06b3$16 implements InfoCallback {
    
    final Shoutcastradio_1608865194_40e74b06b3 activity;
    final AudioItem item;
    
    Shoutcastradio_1608865194_40e74b06b3$16(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo bundle) {
    	activity.removeDialog(3);
    	
    	
    	activity.trackInfoTitle = item.title;
    	
        if (bundle != null) {
        	activity.trackInfoArtist = bundle.artist;
        	activity.trackInfoAlbum = bundle.album;
        	activity.trackInfoYear = bundle.year;
        } else {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.description;
        
    	
    	activity.showingTrackInfo = true;
    	
    	activity.showDialog(2);
    }
}
