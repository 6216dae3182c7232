/*
 * Hands out increasing integers from one shared atomic counter, so concurrent callers still get
 * distinct codes.
 */
package com.brivatro.biblie.reina.valera1960;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents, each new so that one PendingIntent does not replace another. */
public final class RequestCodes {
	private static final AtomicInteger lastCode = new AtomicInteger(1000);

	private RequestCodes() {
	}

	public static int next() {
		// The counter starts at 1000, so the first call returns 1001.
		return lastCode.incrementAndGet();
	}
}
