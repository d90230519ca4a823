package com.brilavio.djdjberbezakastakaliasis.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Plays the system's part for started services: one live instance per service class, created with
 * its first intent; later starts go to that instance's onStartCommand.
 */
final class ServiceHost {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @SuppressWarnings("unchecked")
    <T extends Service> T start(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        Service service = services.get(name).get();
        service.onStartCommand(intent, 0, ++startId);
        return (T) service;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T get(Class<T> cls) {
        return (T) services.get(cls.getName()).get();
    }

    /** Destroys every service, as the system does when they stop; later starts create new ones. */
    void destroy() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Delivers every recorded startService and startForegroundService. */
    void deliver() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            start(intent);
        }
    }

    /** Runs starts, service workers, async tasks and the main looper until nothing is left. */
    void run() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean busy = true;
        while (busy) {
            deliver();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            // AsyncTask runs its tasks in order, so this one ends after those already queued.
            FutureTask<Void> queued = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            queued.get();
            busy = !main.isIdle() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            main.idle();
        }
    }
}
