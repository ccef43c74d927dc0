/*
 * Binder handing out its service through a weak reference; getService returns null once the
 * service has been garbage collected.
 */
package com.mivorio.dev315366.app339320;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder<T> extends Binder {
    private String tag;
    private WeakReference<T> service;

    public ServiceBinder(T service) {
        this.tag = "LocalBinder";
        this.service = new WeakReference<T>(service);
    }

    public final T getService() {
        return service.get();
    }
}
