package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865194_40e74b06b3$17 implements Runnable {
    
    final Shoutcastradio_1608865194_40e74b06b3 this$0;
    
    final AudioItem val$item;
    
    Shoutcastradio_1608865194_40e74b06b3$17(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
    	this$0.removeDialog(3);
    	
    	this$0.trackInfoTitle = val$item.title;
    	
    	this$0.trackInfoArtist = "";
    	this$0.trackInfoAlbum = "";
    	this$0.trackInfoYear = "";
    	
    	this$0.trackInfoShoutcast = "";
    	this$0.trackInfoDescription = val$item.description;
    	
    	
    	this$0.showingTrackInfo = true;
    	this$0.showDialog(2);
    }
}
