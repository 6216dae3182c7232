package com.brivatro.biblie.reina.valera1960;

/**
 * Callback that fills the owner's info fields for one item and then shows dialog 2.
 */
final class Shoutcastradio_First$16 implements InfoCallback {
	/** The outer class. */
	final Shoutcastradio_First owner;
	/** The item for which information is being fetched. */
	final AudioItem item;

	/** Constructor. */
	Shoutcastradio_First$16(
			Shoutcastradio_First owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override public final void onTrackInfo(final TrackInfo info) {
		// Dismiss the waiting dialog
		owner.removeDialog(3);
		// Fill in the values shown by the info dialog, then show it
		Shoutcastradio_First.access$4700(owner);
		owner.infoTitle = item.title;
		// A null info still shows the dialog. The track fields are set to empty strings, so
		// nothing from an earlier item remains.
		if (info != null) {
			owner.infoTrackName = info.name;
			owner.infoTrackDetail = info.detail;
			owner.infoTrackExtra = info.extra;
		} else {
			owner.infoTrackName = "";
			owner.infoTrackDetail = "";
			owner.infoTrackExtra = "";
		}
		owner.infoNote = "";
		owner.infoUrl = item.url;
		Shoutcastradio_First.access$4500(owner);
		owner.infoRequested = true;
		Shoutcastradio_First.access$4900(owner);
		owner.showDialog(2);
	}
}
