package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the info dialog for an item with every track field empty.
 */
final class Shoutcastradio_Second$17 implements Runnable {
	/** The owner. */
	final Shoutcastradio_Second owner;
	/** The item for which information was requested. */
	final AudioItem item;

	/** Constructor. */
	Shoutcastradio_Second$17(
			Shoutcastradio_Second owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		// Dismiss the waiting dialog and show the info dialog
		// without track details
		owner.removeDialog(3);
		Shoutcastradio_Second.access$4700(owner);
		Shoutcastradio_Second.access$4900(owner);
		// Every info field is overwritten, so the dialog shows nothing left over from an earlier
		// item.
		owner.infoTitle = item.title;
		owner.infoTrackName = "";
		owner.infoTrackDetail = "";
		owner.infoTrackExtra = "";
		owner.infoNote = "";
		owner.infoUrl = item.url;
		Shoutcastradio_Second.access$4500(owner);
		owner.infoRequested = true;
		owner.showDialog(2);
	}
}
