package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865194_40e74b06b3$16 implements InfoCallback {
    
    final Shoutcastradio_1608865194_40e74b06b3 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1608865194_40e74b06b3$16(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    /**
     * Shows the info dialog for one item. A null bundle blanks artist, album and year so the
     * previous item's values never show.
     */
    @Override
    public final void onTrackInfo(TrackInfo bundle) {
    	// Dialog 3 is removed before dialog 2 is shown.
    	this$0.removeDialog(3);
    	
    	
    	this$0.trackInfoTitle = val$item.title;
    	
        if (bundle != null) {
        	this$0.trackInfoArtist = bundle.artist;
        	this$0.trackInfoAlbum = bundle.album;
        	this$0.trackInfoYear = bundle.year;
        } else {
        	this$0.trackInfoArtist = "";
        	this$0.trackInfoAlbum = "";
        	this$0.trackInfoYear = "";
        }
        
    	this$0.trackInfoShoutcast = "";
    	this$0.trackInfoDescription = val$item.description;
        
    	
    	this$0.showingTrackInfo = true;
    	
    	this$0.showDialog(2);
    }
}
