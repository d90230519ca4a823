package com.brilavio.djdjberbezakastakaliasis.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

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
        ServiceHost services = new ServiceHost();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            services.deliver();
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
