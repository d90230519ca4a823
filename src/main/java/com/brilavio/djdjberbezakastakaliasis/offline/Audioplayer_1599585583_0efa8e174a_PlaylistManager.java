package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist one request at a time on its
 * worker thread. Each status change is also written to shared preferences, so static callers can
 * query it without a service instance.
 */
public class Audioplayer_1599585583_0efa8e174a_PlaylistManager extends IntentService {
    // Name used for shared preferences and as prefix for actions and broadcasts.
    private static final String NAME =
            "com.example.djdjberbezakastakaliasis.offline.Audioplayer_1599585583_0efa8e174a.PlaylistManager";

    // Prefix for intent extras.
    static final String EXTRA_PREFIX =
            "com.example.djdjberbezakastakaliasis.offline.PlaylistManager.extra.";

    static final String ACTION_LOAD = NAME + ".action.LOAD";
    static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    static final String ACTION_SAVE = NAME + ".action.SAVE";
    static final String ACTION_CANCEL = NAME + ".action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = NAME + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = NAME + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = NAME + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = NAME + ".broadcast.ERROR";

    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * A max age of 0 or below turns the staleness check in loadPlaylist off. When the extra is
     * absent, the default of 86400000 ms (24 × 60 × 60 × 1000) applies.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Shared preferences key for the status.
    private static final String PREFS_STATUS = "STATUS";

    // Default maximum playlist age: one day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // Currently loaded playlist.
    private static Playlist currentPlaylist;

    // Loader
    private volatile Playlist.PlaylistFile loader;

    // Expander.
    private volatile Playlist.PlaylistExpander expander;

    // Status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Local broadcast manager.
    private LocalBroadcastManager localBroadcastManager;

    // Request cancelled?
    private volatile boolean cancelled;

    /**
     * Constructor.
     */
    public Audioplayer_1599585583_0efa8e174a_PlaylistManager() {
        // The name given to super is used for the IntentService worker thread.
        super("Audioplayer_1599585583_0efa8e174a_PlaylistManager");
    }


    /**
     * Create load intent.
     * @param context       Context.
     * @param filename      File name for loading playlist.
     * @return	Intent to load playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1599585583_0efa8e174a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An explicit 0 turns the age check off, so intents built here load the file however old
        // it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load playlist.
     * @param filename              File name for loading playlist.
     * @param maxAgeMillisecs       Number of milliseconds before playlist is
     *                              viewed as being stale.
     * @return	Playlist, or null if could not be loaded or playlist is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // The time is read before loading, so the time spent loading does not count toward
                // the playlist's age.
                long millisecs = System.currentTimeMillis();
                loader.open(this, filename);
                // A failed open is ERROR_LOADING. If the loader was cancelled, no status is set
                // here and null is returned; the caller checks for cancellation.
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms old, diff is
                    // 90000000, so the playlist is STALE. A timestamp later than now makes diff
                    // negative, which is also STALE unless the age check is off.
                    long diffMillisecs = millisecs - loader.timestamp;
                    if (!(maxAgeMillisecs > 0) ||
                            ((diffMillisecs >= 0) && (diffMillisecs <= maxAgeMillisecs))) {
                        playlist = loader.load(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told only about a fresh load; stale or failed loads
                        // leave it untouched.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Get status.
     * @param context	Context.
     * @return	Status - one of PlaylistStatus constants.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFS_STATUS)) {
                String value = preferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored text is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(value);
            }
        }
        return status;
    }

    /**
     * Get the name prefix of this service.
     * @return	Name prefix, ending with a dot.
     */
    public static String getPrefsName() {
        // Returns NAME plus a trailing dot, the same prefix used by the action and broadcast
        // names.
        return NAME + ".";
    }

    /**
     * Set currently loaded playlist.
     * @param playlist	Currently loaded playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save playlist.
     * @param playlist      Playlist to be saved.
     * @param filename      File name to be used for saving playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename all skip the write and end in
        // ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set status.
     * @param status	Status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field serves broadcastError and onDestroy in this instance; the preference copy
        // serves the static getStatus checks.
        this.status = status;
        putStatus(PREFS_STATUS, status);
    }

    /**
     * Broadcast "playlist saved".
     * @param filename	File name for playlist.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Put string value into shared preferences.
     * @param key	Key.
     * @param value	Value.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so the new status is visible to getStatus before
                // the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast error.
     * @param filename      File name associated with error (null if not
     *                      applicable).
     * @param playlistID    Playlist ID associated with error
     *                      (null if not applicable).
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the failure reason from the current status, so setStatus must be called
        // before this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Get currently loaded playlist.
     * @return	Currently loaded playlist, or null if no playlist is loaded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Is playlist being expanded?
     * @param contextWrapper	Context wrapper.
     * @return	True if expanding, false otherwise.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Is playlist being loaded or expanded?
     * @param contextWrapper	Context wrapper.
     * @return	True if loading or expanding, false otherwise.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading because a finished expansion replaces the current playlist.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Is playlist being saved or expanded?
     * @param contextWrapper	Context wrapper.
     * @return	True if saving or expanding, false otherwise.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as saving because an expand request may save its result afterwards.
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Called when service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Get local broadcast manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called on the worker thread to handle each Intent delivered using
     * startService().
     * This is an implementation of the abstract method of the same name in
     * IntentService.
     * @param workIntent	The Intent supplied to startService(Intent).
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            final String action = workIntent.getAction();

            // Load playlist.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent.getStringExtra(
                        EXTRA_FILENAME);
                long maxAgeMillisecs = workIntent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename ends in ERROR_LOADING without reading any file.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename,
                            maxAgeMillisecs);
                    // Cancellation is checked before the result, so a cancel reports
                    // CANCELLED_LOADING even when a playlist came back.
                    if ((cancelled) || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            Audioplayer_1599585583_0efa8e174a_PlaylistManager.currentPlaylist = playlist;
                            intent.putExtra(EXTRA_FILENAME, filename);
                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setAction(
                                BROADCAST_PLAYLIST_NOT_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, as
                        // the reason.
                        intent.putExtra(EXTRA_STATUS, status.name());
                        intent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            // Expand playlist.
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The ID is taken from the original playlist so error broadcasts can name it
                    // whatever the expansion returns.
                    String playlistID = playlist.id;
                    // All four resource IDs must be supplied; the default 0 makes getStringArray
                    // throw Resources.NotFoundException.
                    int filesResID = workIntent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesResID = workIntent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = workIntent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = workIntent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = workIntent.getStringExtra(
                            EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty filename. A null filename still
                    // passes here and then ends in ERROR_SAVING inside savePlaylist.
                    boolean toSave = "".equals(filename) ? false :
                            workIntent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] audioFileURIs = res.getStringArray(filesResID);
                                String[] trackTitles = res.getStringArray(titlesResID);
                                String[] trackDescriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // Playlist-level metadata is copied so the expanded playlist keeps
                                // it.
                                expander.description = playlist.description;
                                expander.image = playlist.image;
                                expander.creator = playlist.creator;
                                expander.notes = playlist.notes;
                                expandedPlaylist = expander.addTracks(audioFileURIs,
                                        trackTitles, trackDescriptions,
                                        trackTypes).build();
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }
                    // A cancel during expansion wins over any result and leaves currentPlaylist
                    // unchanged.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The service gets the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent intent = new Intent();
                            intent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED
                            );
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            Audioplayer_1599585583_0efa8e174a_PlaylistManager.currentPlaylist = expandedPlaylist;
                            intent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(intent);
                        }
                        // The save runs after the expanded broadcast, so a save failure still
                        // leaves the expansion in effect.
                        if (toSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            // Save playlist.
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = workIntent.getStringExtra(
                        EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }

            // Cancel request; the work is done in onStartCommand().
            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Called during service destruction.
     */
    @Override
    public void onDestroy() {
        // While saving, the loader is not marked cancelled, so a write in progress can finish. The
        // expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if ((loader.isRunning()) || (loader.isPending())) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if ((expander.isRunning()) || (expander.isPending())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called by the system every time a client explicitly starts the service
     * by calling startService(Intent).
     * @param	workIntent	The Intent supplied to startService(Intent).
     * @param	flags	Data about the start request.
     * @param	startID	An ID number representing this specific request to
     *			start using startService().
     * @return	Delivery semantics for the system to use for the service
     * 		should it get killed while it's running.
     */
    @Override
    public int onStartCommand(Intent workIntent, int flags, int startID) {
        // This runs on the main thread as soon as the intent arrives, while onHandleIntent
        // requests wait in a queue. That is why cancel is handled here, through volatile fields
        // the worker reads.
        if (workIntent != null) {
            String action = workIntent.getAction();

            // Cancel request.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() ends the service, and onDestroy then cancels any expander still
                // running, and any loader unless the status is SAVING.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(workIntent, flags, startID);
    }
}
