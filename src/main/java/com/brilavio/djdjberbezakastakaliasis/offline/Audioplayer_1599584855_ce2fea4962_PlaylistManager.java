/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * through local broadcasts. Every step records a PlaylistStatus in a volatile field and in private
 * shared preferences, so other components can poll progress through getStatus and the is… helpers
 * even when the service is not running. A successful load or expand stores its playlist in a
 * static field, and expand and save work on that field, so a load must succeed first. Cancel
 * intents are acted on in onStartCommand, which sets a flag and marks the active loader or
 * expander cancelled. The worker checks these after each step.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1599584855_ce2fea4962_PlaylistManager extends IntentService {
    static final String ACTION_CANCEL = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ACTION_ERROR = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREF_STATUS = "STATUS";
    private static final String PREF_NAME = "com.sampledev.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_ce2fea4962.PlaylistManager";
    public static final String PREF_TAG = PREF_NAME + ".";
    /**
     * Static, so it is shared by every instance in the process and outlives the service. It is
     * written by a successful load or expand and read by expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only in onStartCommand and never cleared, so after one cancel every later load or expand
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because it is written on the worker thread and read in onStartCommand and onDestroy
     * on the main thread; the same holds for the loader.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistFile loader;
    /**
     * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
     * its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1599584855_ce2fea4962_PlaylistManager() {
        super("Audioplayer_1599584855_ce2fea4962_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check, since loadPlaylist tests age only when maxAge
     * > 0. An intent without this extra gets one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599584855_ce2fea4962_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, stale file, missing file or IO error. On cancel the status
     * is not changed here, so it stays LOADING. AudioService is notified only on success, before
     * the playlist is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // The loader is kept in a field so that a cancel or destroy can mark it cancelled while
        // open or load is running.
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
            return null;
        }
        try {
            // The time is taken before open, so age is measured from when the load started.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // A cancelled loader returns null without changing status; onHandleIntent then sets
            // CANCELLED_LOADING.
            if (loader.isCancelled() || loader.isFailed()) {
                return null;
            }
            long age = now - loader.timestamp;
            // With maxAge one day (86,400,000 ms) and a timestamp two days old, age is 172,800,000
            // and the file is STALE. A timestamp in the future gives a negative age, which is also
            // treated as stale.
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = loader.load(this);
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);

            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    /**
     * Reads the persisted status rather than the field, so any context can query it. It returns
     * UNKNOWN when nothing has been stored, and the stored string must be an enum constant name,
     * as putStatusPref writes.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The preferences name the status is stored under.
     */
    public static String getPreferencesName() {
        return PREF_NAME;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename or a null playlist fails at once with ERROR_SAVING and an error
     * broadcast that carries no playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader field is replaced by a save-mode PlaylistFile. While status is SAVING,
        // onDestroy leaves it alone.
        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before the preference is written, and callers set status before
     * broadcasting, because broadcastError reads this field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so getStatus sees the new value as soon as
     * setStatus returns. A null preferences object or editor skips the write silently.
     */
    private void putStatusPref(String name, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        SharedPreferences.Editor edit = pref.edit();
        if (edit == null) {
            return;
        }

        edit.putString(name, status.name());
        edit.commit();
    }

    /**
     * The filename and playlist id extras are added only when non-null; the status extra is always
     * present.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving, so during an expand
        // both helpers return true.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any onHandleIntent call, because every broadcast helper depends on
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is cancelled unless a save is in progress, so a save is
        // allowed to finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded before the filename is checked, so observers can briefly see
            // LOADING even for an empty filename.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);
            // A cancel seen after loading overrides whatever status loadPlaylist set, even FRESH.
            if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                //If either is trying to cancel.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist == null) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);

                broadcastManager.sendBroadcast(broadcast);
                return;
            }

            Intent broadcast = new Intent();
            if (playlist != null) {
                broadcast.setAction(Audioplayer_1599584855_ce2fea4962_PlaylistManager.BROADCAST_ACTION_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced before the broadcast is sent, so receivers that
                // call getCurrentPlaylist get the new one.
                setCurrentPlaylist(playlist);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist = Audioplayer_1599584855_ce2fea4962_PlaylistManager.getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistID = playlist.id;
            final int filesResID, titlesResID, descriptionsResID, trackTypesResID;
            // A missing extra gives ID 0. The four arrays are read by these IDs and passed to
            // addTracks together.
            filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpanding = false;

            Playlist expanded = null;

            // The save flag is read only when the filename is not the empty string; savePlaylist
            // still rejects a null filename.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    // The expander is kept in a field so a cancel can reach it while tracks are
                    // added. It copies category, artwork, description and source from the current
                    // playlist, so the expanded playlist keeps that metadata.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResID);
                        String[] titles = res.getStringArray(titlesResID);
                        String[] descriptions = res.getStringArray(descriptionsResID);
                        String[] trackTypes = res.getStringArray(trackTypesResID);
                        expander.category = playlist.category;
                        expander.artwork = playlist.artwork;
                        expander.description = playlist.description;
                        expander.source = playlist.source;
                        expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel that arrives during building wins over a built result, which is then
            // discarded.
            if (expander != null && expander.isCancelled()) {
                //If trying to cancel.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }
            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, before the current playlist is
                // replaced.
                AudioService.onPlaylistExpanded(expanded);

                Intent broadcast = new Intent();
                if (expanded != null) {
                    broadcast.setAction(Audioplayer_1599584855_ce2fea4962_PlaylistManager.BROADCAST_ACTION_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expanded);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                // The save runs on the same worker thread after the expanded broadcast, so status
                // goes EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }
                return;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist for valid input; invalid input
            // moves it to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            final Playlist playlist = Audioplayer_1599584855_ce2fea4962_PlaylistManager.getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            //Cancelling is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onHandleIntent handles one intent at a time, so a cancel queued behind a running load
        // would not be seen until the load ended. Handling it here reaches the running job, and
        // stopSelf ends the service after the queued work.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
