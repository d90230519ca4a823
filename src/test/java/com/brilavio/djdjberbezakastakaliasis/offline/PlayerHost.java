package com.brilavio.djdjberbezakastakaliasis.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the player screens: starting the services the app asks for and running the
 * main looper.
 */
final class PlayerHost {
    private PlayerHost() {
    }

    static void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Starts the screen as Android does and runs the host until the grid shows tracks.
     */
    static <T extends AudioplayerActivity> T start(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        runUntil(() -> activity.grid.getChildCount() > 0);
        return activity;
    }

    static View track(AudioplayerActivity activity, int position) {
        return activity.grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
