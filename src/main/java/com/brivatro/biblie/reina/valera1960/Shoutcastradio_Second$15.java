/*
 * Passes stream info for one item to the owning screen through access$3000, together with that
 * item, and records error text in the owner only for error numbers -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Second$15 implements StreamInfoTask.TrackListener {
	/** The outer class. */
	final Shoutcastradio_Second owner;
	/** The item. */
	final AudioItem item;
	/** Constructor. */
	Shoutcastradio_Second$15(
			Shoutcastradio_Second owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		Shoutcastradio_Second.access$3000(owner,item,streamInfo);
	}
	@Override
	public final void onError(final String error, final int errorNum) {
		// Any other error number is ignored, so errorMessage keeps whatever value it held before.
		if (errorNum == -3 || errorNum == -1) {
			owner.errorMessage = error;
		}
	}
}
