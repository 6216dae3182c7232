/*
 * Holds static preference lookups only, and getPlayerType ignores its context argument.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;

/** The listener's player preferences. */
public final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/** The player the screens use; only the stream player exists. */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
