/*
 * Lists the progress and outcome states that the playlist managers record while loading, expanding
 * and saving a playlist.
 */
package com.brivatro.biblie.reina.valera1960;

/** State of a screen's PlaylistManager, kept by name in its SharedPreferences under "STATUS". */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
