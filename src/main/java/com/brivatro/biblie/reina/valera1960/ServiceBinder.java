/*
 * Holds the service only weakly, so a client that keeps the binder does not keep the service
 * alive, and serviceRef.get() may return null.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/** Binder handed to a bound client, which reaches the service through serviceRef. */
public class ServiceBinder<T extends Service> extends Binder {
	public final WeakReference<T> serviceRef;

	public ServiceBinder(T service) {
		serviceRef = new WeakReference<T>(service);
	}
}
