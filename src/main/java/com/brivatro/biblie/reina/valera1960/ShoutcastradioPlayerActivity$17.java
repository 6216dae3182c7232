/*
 * Fallback that finishes setup for one item with no track details: it clears dialog 3, blanks
 * every track field, keeps the item's title and URL, then marks ready and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlayerActivity$17 implements Runnable {
	final ShoutcastradioPlayerActivity activity;
	final AudioItem item;

  ShoutcastradioPlayerActivity$17(ShoutcastradioPlayerActivity activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		ShoutcastradioPlayerActivity.access$4700(this.activity);
		ShoutcastradioPlayerActivity.access$4900(this.activity);
		this.activity.itemTitle = this.item.title;
		this.activity.trackTitle = "";
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackUrl = "";
		this.activity.itemUrl = this.item.url;
		ShoutcastradioPlayerActivity.access$4500(this.activity);
		this.activity.ready = true;
		this.activity.showDialog(2);
	}
}
