/*
 * Robolectric tests that start the launcher screen through PlayerHost, which waits until the grid
 * shows tracks. They then click or long-click track rows and check the player, the fetch error
 * message, the tag dialogs, the toast, the settings screen and the grid's column count. Before the
 * action that reads a source, the tests register media info, metadata or an exception for that
 * source in Robolectric's shadow registries. Tests that fetch audio point a playlist track at an
 * HTTP server on the loopback address. PlayerHost.runUntil polls services and the main looper and
 * fails after ten seconds.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static com.brilavio.djdjberbezakastakaliasis.offline.PlayerHost.runUntil;
import static com.brilavio.djdjberbezakastakaliasis.offline.PlayerHost.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1601672109_05ebea72dcTest {
    /**
     * Every test starts this class; it must extend AudioplayerActivity, because PlayerHost.start
     * and titles take that type.
     */
    private static final Class<Audioplayer_1601672109_05ebea72dc> LAUNCHER = Audioplayer_1601672109_05ebea72dc.class;

    /**
     * Reads the text of the rows now attached to the grid, in child order, so only rows that have
     * been laid out are counted; it assumes each row view is a TextView.
     */
    private static List<String> titles(AudioplayerActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.grid.getChildCount(); i++) {
            titles.add(((TextView) activity.grid.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static String dialogText() {
        // Robolectric keeps the most recently created alert dialog; the assertion makes sure it is
        // still showing before its message is read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstRunExpandsAndSavesThePlaylistThatTheNextStartLoads() throws Exception {
        Audioplayer_1601672109_05ebea72dc first = PlayerHost.start(LAUNCHER);
        assertEquals(Arrays.asList("First Track", "Second Track", "Live Stream"), titles(first));
        // The save ends after the grid already has rows, so the wait lets the second start read
        // the saved file instead of finding none.
        runUntil(() -> Audioplayer_1601672109_05ebea72dc_PlaylistManager.readStatus(first) == PlaylistStatus.SAVED);

        Audioplayer_1601672109_05ebea72dc next = PlayerHost.start(LAUNCHER);
        // FRESH on the second start shows the playlist came from the file that was just saved, not
        // from expanding the resources again.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1601672109_05ebea72dc_PlaylistManager.readStatus(next));
        assertEquals(titles(first), titles(next));
    }

    private static HttpServer serveTrack() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
            // Only /track.wav gets 200; every other path gets 404, and both carry the audio/x-wav
            // type; a length of -1 sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/track.wav") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void tappingPlaysALocallyServedTrack() throws Exception {
        HttpServer server = serveTrack();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.wav";
            // Gives the shadow player a 1000 ms duration and no preparation delay for this URL, so
            // the player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            Audioplayer_1601672109_05ebea72dc activity = PlayerHost.start(LAUNCHER);
            // The path is replaced after the start, so the click fetches from the local server.
            activity.playlist.tracks.get(0).path = url;
            track(activity, 0).performClick();
            runUntil(() -> activity.player != null && activity.player.isPlaying());
            assertEquals(DataSource.toDataSource(url), shadowOf(activity.player).getDataSource());
            assertNull(activity.fetchErrorMessage);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedFetchKeepsItsMessage() throws Exception {
        HttpServer server = serveTrack();
        int closedPort;
        // The socket is closed when the block ends, leaving a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            Audioplayer_1601672109_05ebea72dc activity = PlayerHost.start(LAUNCHER);
            String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.wav";
            activity.playlist.tracks.get(0).path = missing;
            track(activity, 0).performClick();
            runUntil(() -> activity.fetchErrorMessage != null);
            assertEquals(missing + ": 404 audio/x-wav", activity.fetchErrorMessage);

            activity.playlist.tracks.get(1).path = "http://127.0.0.1:" + closedPort + "/track.wav";
            track(activity, 1).performClick();
            // The message from the first fetch is still set, so the wait is for a new one that
            // names the connection failure.
            runUntil(() -> activity.fetchErrorMessage.contains("ConnectException"));
            // Neither failed fetch leaves a player behind.
            assertNull(activity.player);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressShowsTheTagsTheRetrieverReports() throws Exception {
        Audioplayer_1601672109_05ebea72dc activity = PlayerHost.start(LAUNCHER);
        // Metadata is keyed by the track's data source, so it must be registered before the long
        // click reads it.
        DataSource source = DataSource.toDataSource(activity.playlist.tracks.get(0).path);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2020");
        track(activity, 0).performLongClick();
        // The progress dialog is already registered right after the long click, before any looper
        // runs.
        assertTrue(shadowOf(activity).getDialogById(3) instanceof ProgressDialog);

        runUntil(() -> activity.infoReady);
        assertNull(shadowOf(activity).getDialogById(3));
        // The message lists the title, the three tags and the description, one per line.
        assertEquals("First Track\nArtist\nAlbum\n2020\nThe first placeholder track", dialogText());
    }

    @Test
    public void aStreamShowsOnlyItsTitleAndDescription() throws Exception {
        Audioplayer_1601672109_05ebea72dc activity = PlayerHost.start(LAUNCHER);
        // The artist is registered for the stream's path, but the expected message below leaves it
        // out.
        ShadowMediaMetadataRetriever.addMetadata(activity.playlist.tracks.get(2).path, METADATA_KEY_ARTIST, "Artist");
        track(activity, 2).performLongClick();
        // A single idle of the main looper is enough for the stream's info, with no need to wait
        // for a service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.infoReady);
        assertEquals("Live Stream\nA placeholder stream", dialogText());
    }

    @Test
    public void aFailingReadShowsTheToast() throws Exception {
        Audioplayer_1601672109_05ebea72dc activity = PlayerHost.start(LAUNCHER);
        // Makes the retriever throw for the second track, so reading its tags fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity.playlist.tracks.get(1).path),
                new IllegalArgumentException("unreadable"));
        track(activity, 1).performLongClick();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // After the failure no progress dialog is left and the info is not marked ready.
        assertNull(shadowOf(activity).getDialogById(3));
        assertFalse(activity.infoReady);
    }

    @Test
    public void theSettingsCheckboxTitleWraps() {
        // Built directly rather than through PlayerHost, because only the menu is used and no
        // tracks are needed.
        Audioplayer_1601672109_05ebea72dc activity = Robolectric.buildActivity(LAUNCHER).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets the settings fragment build its preference list before the first row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Assumes the first row of the list is the adapt-columns checkbox.
        TextView title = fragment.getListView().getChildAt(0).findViewById(android.R.id.title);
        assertEquals(settings.getString(R.string.adapt_columns), title.getText().toString());
        // the preference layout makes the title a single line; the checkbox lets it take as many as it needs
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    private static int spanCountAtTwiceTheScreenWidth(boolean reattached) {
        // Only created, so the grid's width can be set before its first layout.
        ActivityController<Audioplayer_1601672109_05ebea72dc> controller = Robolectric.buildActivity(LAUNCHER).create();
        Audioplayer_1601672109_05ebea72dc activity = controller.get();
        // Twice the screen width, so an adapting grid should show twice as many columns.
        activity.grid.getLayoutParams().width = 2 * ScreenUtils.getScreenWidth(activity);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        if (reattached) {
            // Removing the grid and adding it back at the same index checks that the column count
            // still holds after the grid is attached again.
            ViewGroup parent = (ViewGroup) activity.grid.getParent();
            int index = parent.indexOfChild(activity.grid);
            parent.removeView(activity.grid);
            parent.addView(activity.grid, index);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((GridLayoutManager) activity.grid.getLayoutManager()).getSpanCount();
    }

    @Test
    public void theGridAdaptsItsColumnsToItsWidthUnlessTheSettingIsOff() {
        // With the setting left at its default, the count doubles, e.g. 2 × COLUMNS at width 2W,
        // both before and after the grid is reattached.
        assertEquals(2 * AudioplayerActivity.COLUMNS, spanCountAtTwiceTheScreenWidth(false));
        assertEquals(2 * AudioplayerActivity.COLUMNS, spanCountAtTwiceTheScreenWidth(true));
        // commit writes at once, so the next activity reads the setting as off and keeps COLUMNS
        // at the same width.
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(SettingsActivity.class))
                .edit().putBoolean(ScreenUtils.PREF_ADAPT_COLUMNS, false).commit();
        assertEquals(AudioplayerActivity.COLUMNS, spanCountAtTwiceTheScreenWidth(false));
    }
}
