package com.brilavio.djdjberbezakastakaliasis.offline;

import android.os.Binder;

/**
 * The Binder a local service returns from onBind; hands the service back to the client.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
