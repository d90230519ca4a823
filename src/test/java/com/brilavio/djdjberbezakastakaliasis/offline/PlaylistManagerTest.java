/*
 * Each test delivers intents to one of the six playlist manager services and checks the
 * broadcasts, status, current playlist and saved file that result. The test finds each manager's
 * action, extra and broadcast names by the suffix of their values, and its static accessors by
 * their signatures, so the same tests run on every class without naming its members. deliver
 * creates one service instance, calls onStartCommand for each intent with start ids 1, 2 and so
 * on, idles every looper and then the main looper, and destroys the instance. A local broadcast
 * receiver registered before each test records the last segment of each action in arrival order.
 * The manager's static current playlist is reset to null before each test, and
 * AudioService.playlist is checked against it.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brilavio.djdjberbezakastakaliasis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Runs each of the six playlist managers as the host would: the intent goes to onStartCommand of a
 * service made for it, then its worker and the main looper run.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The file that the expand, save, load and cancel tests write and read back.
     */
    private static final String FILE = "test.playlist";

    /**
     * The first element is the class's simple name, used in the test label; the second is passed
     * to the constructor.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers() {
        List<Object[]> managers = new ArrayList<>();
        for (Class<?> manager : Arrays.asList(Audioplayer_1599584848_9be6c47131_PlaylistManager.class,
                Audioplayer_1599584851_ee502555cd_PlaylistManager.class,
                Audioplayer_1599584855_824c7c6f13_PlaylistManager.class,
                Audioplayer_1599584855_ce2fea4962_PlaylistManager.class,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.class,
                Audioplayer_1601672109_05ebea72dc_PlaylistManager.class)) {
            managers.add(new Object[]{manager.getSimpleName(), manager});
        }
        return managers;
    }

    private final Class<? extends IntentService> manager;
    /**
     * Broadcast names without their prefix, in the order they arrive.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Context context;

    @SuppressWarnings("unchecked")
    public PlaylistManagerTest(String name, Class<?> manager) {
        this.manager = (Class<? extends IntentService>) manager;
    }

    @Before
    public void listen() throws Exception {
        context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Both "PLAYLIST_EXPANDED" and "EXPANDED" are listed, because a manager may use either
        // form.
        for (String broadcast : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            String action = constant(".broadcast." + broadcast);
            // A manager that does not define a given broadcast simply leaves it out of the filter.
            if (action != null) {
                filter.addAction(action);
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Keeps the text after the last dot, e.g. "...broadcast.PLAYLIST_SAVED" becomes
                // "PLAYLIST_SAVED".
                broadcasts.add(action.substring(action.lastIndexOf('.') + 1));
            }
        }, filter);
        // The current playlist is static, so each test starts from none.
        setCurrentPlaylist(null);
    }

    /** The manager's String constant whose value ends with the given suffix. */
    private String constant(String suffix) throws IllegalAccessException {
        // Returns the first static String field whose value ends with the suffix, or null if there
        // is none; the suffix includes its leading dot.
        for (Field field : manager.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.endsWith(suffix)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Matches the return type and the exact parameter list; methods named access$... are skipped
     * because they can share the same signature.
     */
    private Method staticMethod(Class<?> returnType, Class<?>... parameters) {
        for (Method method : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returnType
                    && Arrays.equals(method.getParameterTypes(), parameters) && !method.getName().startsWith("access$")) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError("no static method in " + manager);
    }

    private void setCurrentPlaylist(Playlist playlist) throws Exception {
        // The setter is the static void method that takes a single Playlist.
        staticMethod(void.class, Playlist.class).invoke(null, playlist);
    }

    private Playlist currentPlaylist() throws Exception {
        return (Playlist) staticMethod(Playlist.class).invoke(null);
    }

    private PlaylistStatus status() throws Exception {
        // The status query takes a ContextWrapper, so the application context is passed.
        return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, context);
    }

    /** The static status query whose name starts with the given one (isSaving, isSavingOrExpanding...). */
    private boolean query(String name) throws Exception {
        // Matches by name prefix and boolean return type only; the method is called with no
        // instance, so it must be static.
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getName().startsWith(name) && method.getReturnType() == boolean.class) {
                method.setAccessible(true);
                return (Boolean) method.invoke(null, context);
            }
        }
        throw new AssertionError("no " + name + " in " + manager);
    }

    private Intent intent(String action) throws Exception {
        // An explicit intent with no data, addressed to the manager class and carrying the
        // manager's own action string.
        return new Intent(constant(".action." + action), null, context, manager);
    }

    /** Delivers the intents to one new service instance, then runs its worker and the main looper. */
    private void deliver(Intent... intents) {
        // intents[0] sets up the instance, so at least one intent is needed; all the intents go to
        // that same instance.
        ServiceController<? extends IntentService> controller = Robolectric.buildService(manager, intents[0]).create();
        for (int i = 0; i < intents.length; i++) {
            // Start ids run 1, 2, ... in delivery order.
            controller.get().onStartCommand(intents[i], 0, i + 1);
        }
        // Idling every looper runs the service's worker; the main looper is idled again afterwards
        // so broadcasts posted during that run are delivered.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the instance makes the next deliver create a new one.
        controller.destroy();
    }

    private Intent expandIntent(boolean save) throws Exception {
        // The four resource arrays are read row by row to build the tracks; the last extra makes
        // the manager save once it has expanded the playlist.
        return intent("EXPAND").putExtra(constant(".extra.FILENAME"), FILE)
                .putExtra(constant(".extra.FILES_RES_ID"), R.array.playlist_files)
                .putExtra(constant(".extra.TITLES_RES_ID"), R.array.playlist_titles)
                .putExtra(constant(".extra.DESCRIPTIONS_RES_ID"), R.array.playlist_descriptions)
                .putExtra(constant(".extra.TRACK_TYPES_RES_ID"), R.array.playlist_track_types)
                .putExtra(constant(".extra.SAVE_AFTER_EXPANDING"), save);
    }

    private Intent loadIntent(String file, long maxAge) throws Exception {
        return intent("LOAD").putExtra(constant(".extra.FILENAME"), file)
                .putExtra(constant(".extra.MAX_AGE_MILLISECS"), maxAge);
    }

    /**
     * Sets every String field that is still null to "the " + the field name, so the field-by-field
     * comparison after loading covers all of them.
     */
    private static Playlist playlistWithEveryField() throws IllegalAccessException {
        Playlist playlist = new Playlist("playlist-1", "My playlist");
        for (Field field : Playlist.class.getDeclaredFields()) {
            if (field.getType() == String.class && field.get(playlist) == null) {
                field.set(playlist, "the " + field.getName());
            }
        }
        return playlist;
    }

    private String[] array(int id) {
        return context.getResources().getStringArray(id);
    }

    private static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (AudioItem track : playlist.tracks) {
            // Joins title, path, description and type with "|", so one string comparison checks
            // all four fields.
            titles.add(track.title + "|" + track.path + "|" + track.description + "|" + track.trackType);
        }
        return titles;
    }

    @Test
    public void expandSavesAndANewInstanceLoadsTheSameTracks() throws Exception {
        setCurrentPlaylist(playlistWithEveryField());
        deliver(expandIntent(true));
        // The name of the expand broadcast differs between managers, so only its suffix is
        // checked, and it must come before the save broadcast.
        assertEquals(Arrays.asList(broadcasts.get(0), "PLAYLIST_SAVED"), broadcasts);
        assertTrue(broadcasts.get(0).endsWith("EXPANDED"));
        assertEquals(PlaylistStatus.SAVED, status());
        assertFalse(query("isExpanding"));
        Playlist expanded = currentPlaylist();
        assertEquals(expanded, AudioService.playlist);
        List<String> fromResources = new ArrayList<>();
        // Builds the expected rows from the same four arrays, in the same "|" form that titles
        // uses.
        for (int i = 0; i < array(R.array.playlist_files).length; i++) {
            fromResources.add(array(R.array.playlist_titles)[i] + "|" + array(R.array.playlist_files)[i] + "|"
                    + array(R.array.playlist_descriptions)[i] + "|" + array(R.array.playlist_track_types)[i]);
        }
        assertEquals(3, fromResources.size());
        assertEquals(fromResources, titles(expanded));

        setCurrentPlaylist(null);
        broadcasts.clear();
        // Uses the manager's own static intent builder, which takes a Context and a filename,
        // instead of loadIntent.
        deliver((Intent) staticMethod(Intent.class, Context.class, String.class).invoke(null, context, FILE));
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), broadcasts);
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = currentPlaylist();
        assertEquals(titles(expanded), titles(loaded));
        for (Field field : Playlist.class.getDeclaredFields()) {
            if (field.getType() == String.class) {
                assertEquals(field.getName(), field.get(expanded), field.get(loaded));
            }
        }
        // The id set in the constructor survives the save and load.
        assertEquals("playlist-1", loaded.id);
        assertEquals(loaded, AudioService.playlist);
    }

    @Test
    public void saveWritesTheCurrentPlaylist() throws Exception {
        Playlist playlist = playlistWithEveryField();
        // The added file track shows that the save writes the playlist as it is now, not as it was
        // first loaded.
        playlist.tracks.add(new AudioItem("Song", "/sdcard/song.mp3", "A song", "file"));
        setCurrentPlaylist(playlist);
        deliver(intent("SAVE").putExtra(constant(".extra.FILENAME"), FILE));
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), broadcasts);
        assertFalse(query("isSaving"));
        for (Method method : manager.getDeclaredMethods()) {
            // Only managers that define getPreferencesName are checked for a STATUS entry of
            // "SAVED".
            if (method.getName().equals("getPreferencesName")) {
                assertEquals("SAVED", context.getSharedPreferences((String) method.invoke(null), 0).getString("STATUS", null));
            }
        }
        Playlist.PlaylistFile file = new Playlist.PlaylistFile();
        file.open(context, FILE);
        // Reads the file through Playlist.PlaylistFile directly, apart from any manager.
        assertEquals(titles(playlist), titles(file.load(context)));
    }

    @Test
    public void loadReportsMissingStaleUnreadableAndNamelessFiles() throws Exception {
        deliver(loadIntent("missing.playlist", 0));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts);

        try (FileOutputStream out = context.openFileOutput("old.playlist", Context.MODE_PRIVATE)) {
            // The timestamp is 120000 ms old, so a maximum age of 60000 ms makes the file stale,
            // while 0 accepts it as fresh.
            out.write(("timestamp=" + (System.currentTimeMillis() - 120000) + "\ntracks=0\n").getBytes("UTF-8"));
        }
        deliver(loadIntent("old.playlist", 60000));
        assertEquals(PlaylistStatus.STALE, status());
        deliver(loadIntent("old.playlist", 0));
        assertEquals(PlaylistStatus.FRESH, status());

        try (FileOutputStream out = context.openFileOutput("unreadable.playlist", Context.MODE_PRIVATE)) {
            // A file without a timestamp line cannot be read, which gives ERROR_LOADING with a
            // not-loaded broadcast.
            out.write("tracks=0\n".getBytes("UTF-8"));
        }
        broadcasts.clear();
        deliver(loadIntent("unreadable.playlist", 0));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts);

        broadcasts.clear();
        // A null filename gives ERROR_LOADING as well, but with the generic error broadcast
        // instead.
        deliver(loadIntent(null, 0));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEquals(Arrays.asList("ERROR"), broadcasts);
        assertFalse(query("isExpanding"));
    }

    @Test
    public void expandWithNothingLoadedIsAnError() throws Exception {
        // With no current playlist to expand, the manager reports ERROR_EXPANDING and leaves the
        // playlist null.
        deliver(expandIntent(true));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
        assertEquals(Arrays.asList("ERROR"), broadcasts);
        assertEquals(null, currentPlaylist());
    }

    @Test
    public void cancelBeforeALoadCancelsIt() throws Exception {
        setCurrentPlaylist(playlistWithEveryField());
        // Writes the file first, so the load would succeed if it were not cancelled.
        deliver(expandIntent(true));
        setCurrentPlaylist(null);
        broadcasts.clear();
        // Both intents go to the same instance: the cancel with start id 1 and the load with 2,
        // both before the worker runs.
        deliver(intent("CANCEL"), loadIntent(FILE, 0));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
        assertEquals(null, currentPlaylist());
        assertEquals(Arrays.asList("ERROR"), broadcasts);
    }
}
