/*
 * Turns milliseconds into whole minutes and two-digit seconds, dropping leftover milliseconds;
 * minutes never roll into hours, so 3600000 gives "60:00".
 */
package com.brivatro.biblie.reina.valera1960;

/** Formats a playback position. */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/** Milliseconds as "m:ss", e.g. 75000 gives "1:15". */
	public static String format(int millis) {
		int seconds = millis / 1000;
		return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
