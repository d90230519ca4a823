/*
 * Puts four AudioplayerActivity subclasses through one routine: a tap on a track whose file is
 * missing, then a long press on a tagged track. Each screen keeps its fetch error and track-info
 * flag in differently named fields, so the tests pass them in as lambdas and finally check the
 * screen's own artist field.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static com.brilavio.djdjberbezakastakaliasis.offline.PlayerHost.runUntil;
import static com.brilavio.djdjberbezakastakaliasis.offline.PlayerHost.track;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The other four player screens: their fetch and track-info helpers fill their own fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerScreensTest {
    /**
     * A path that does not exist, so the fetch fails with the path followed by ": not found".
     */
    private static final String MISSING = "/missing/track.wav";

    /**
     * Taps track 0, whose file is missing, and long-presses track 1, which has an artist tag; returns
     * the screen once dialog 2 shows.
     */
    private static <T extends AudioplayerActivity> T tapAndLongPress(Class<T> screen, Function<T, String> fetchError,
            Predicate<T> infoReady, String infoText) throws Exception {
        T activity = PlayerHost.start(screen);
        activity.playlist.tracks.get(0).path = MISSING;
        track(activity, 0).performClick();
        // Polls until the screen's error field is set, since the fetch completes asynchronously.
        runUntil(() -> fetchError.apply(activity) != null);
        assertEquals(MISSING + ": not found", fetchError.apply(activity));

        // Registers the artist tag for track 1's path with Robolectric's metadata retriever
        // shadow, so reading its tags returns "Artist".
        ShadowMediaMetadataRetriever.addMetadata(activity.playlist.tracks.get(1).path, METADATA_KEY_ARTIST, "Artist");
        track(activity, 1).performLongClick();
        runUntil(() -> infoReady.test(activity));
        // The dialog shows title, artist and a third line that differs by screen: the track URL on
        // three of them, the description on the fourth.
        assertEquals(infoText, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return activity;
    }

    @Test
    public void ee502555cd() throws Exception {
        Audioplayer_1599584851_ee502555cd activity = tapAndLongPress(Audioplayer_1599584851_ee502555cd.class,
                a -> a.lastFetchError, a -> a.trackInfoLoaded, "Second Track\nArtist\nhttp://localhost:8080/track2.wav");
        assertEquals("Artist", activity.trackInfoArtist);
    }

    @Test
    public void c824c7c6f13() throws Exception {
        Audioplayer_1599584855_824c7c6f13 activity = tapAndLongPress(Audioplayer_1599584855_824c7c6f13.class,
                a -> a.errorMessage, a -> a.trackInfoReady, "Second Track\nArtist\nThe second placeholder track");
        assertEquals("Artist", activity.trackArtist);
    }

    @Test
    public void ce2fea4962() throws Exception {
        Audioplayer_1599584855_ce2fea4962 activity = tapAndLongPress(Audioplayer_1599584855_ce2fea4962.class,
                a -> a.failedItemUri, a -> a.showTrackInfo, "Second Track\nArtist\nhttp://localhost:8080/track2.wav");
        assertEquals("Artist", activity.trackArtist);
    }

    @Test
    public void c0efa8e174a() throws Exception {
        Audioplayer_1599585583_0efa8e174a activity = tapAndLongPress(Audioplayer_1599585583_0efa8e174a.class,
                a -> a.fetchErrorMessage, a -> a.trackInfoReady, "Second Track\nArtist\nhttp://localhost:8080/track2.wav");
        assertEquals("Artist", activity.infoArtist);
    }
}
