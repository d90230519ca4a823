/*
 * Starts AudioCacheService with the START action and checks two things: onStartCommand returns 2,
 * Service.START_NOT_STICKY, and the "audio_cache" notification channel exists afterwards under the
 * name taken from the app's string resource.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brilavio.djdjberbezakastakaliasis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceStartTest {
    @Test
    public void startCreatesTheNamedNotificationChannel() {
        Intent start = new Intent("com.brilavio.djdjberbezakastakaliasis.offline.AudioCache.action.START");
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class, start);
        AudioCacheService service = controller.create().get();
        assertEquals(2, service.onStartCommand(start, 0, 1));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("audio_cache");
        assertNotNull(channel);
        assertEquals(service.getString(R.string.audio_manager_notification_channel), channel.getName().toString());
    }
}
