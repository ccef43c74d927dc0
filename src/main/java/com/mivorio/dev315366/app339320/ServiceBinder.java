package com.mivorio.dev315366.app339320;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder extends Binder {
    private String tag;
    private WeakReference service;

    public ServiceBinder(Object service) {
        this.tag = "LocalBinder";
        // Held weakly, so the binder does not keep the service alive; getService may return null
        // once it is collected.
        this.service = new WeakReference(service);
    }

    public final Object getService() {
        return service.get();
    }
}
