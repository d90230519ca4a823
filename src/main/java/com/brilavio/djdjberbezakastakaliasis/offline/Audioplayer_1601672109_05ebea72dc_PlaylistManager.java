/*
 * Background worker that loads a saved playlist from a file, expands the current playlist with
 * tracks from four string-array resources, and saves a playlist back to a file, handling one
 * queued intent at a time. Callers start it with the LOAD, EXPAND or SAVE actions, and results go
 * out as local broadcasts carrying the filename, playlist id or status. Each step records a
 * PlaylistStatus both in memory and in private shared preferences, so the static isLoading,
 * isSaving and isExpanding checks can read progress without holding the service. The loaded or
 * expanded playlist is kept in a static field that EXPAND and SAVE read, so those two actions need
 * a playlist already set by LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand on
 * the main thread, which flags the running loader or expander.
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

public class Audioplayer_1601672109_05ebea72dc_PlaylistManager extends IntentService {
    static final String ACTION_EXPAND = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.action.EXPAND";

    static final String ACTION_CANCEL = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.action.CANCEL";
    static final String ACTION_LOAD = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ERROR = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Maximum age of a saved playlist in milliseconds; 0 or less turns the age check off, and a
     * LOAD intent without this extra defaults to one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREFERENCES_FILE_NAME = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1601672109_05ebea72dc.PlaylistManager";
    /**
     * Static, so the playlist outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; once set, it stays set for this instance.
     */
    private volatile boolean cancelled;

    /**
     * The most recent file loader or saver, kept in a field so that a cancel or onDestroy can mark
     * it cancelled while it is running.
     */
    private volatile Playlist.PlaylistFile loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status written by setStatus; it starts as UNKNOWN without
     * touching the stored value.
     */
    private volatile PlaylistStatus status;

    public Audioplayer_1601672109_05ebea72dc_PlaylistManager() {
        super("Audioplayer_1601672109_05ebea72dc_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent with a max age of 0, so the saved playlist is used however old it is.
     */
    static Intent newLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                packageContext, Audioplayer_1601672109_05ebea72dc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Opens the file and returns the playlist, or returns null with the status telling why:
     * NOT_FOUND, ERROR_LOADING or STALE, or with no status change if the loader was cancelled.
     * Only a successful load sets FRESH and hands the playlist to AudioService before the caller
     * broadcasts it.
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
            return null;
        }
        long now;
        Playlist playlist = null;
        try {
            now = System.currentTimeMillis();
            loader.open(this, playlistFile);
            if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (!loader.isCancelled() && !loader.isFailed()) {
                // Example: with the default limit of 86,400,000 ms and a file stamped two hours
                // ago, savedAge is 7,200,000 and the playlist loads; a stamp in the future gives a
                // negative age and counts as stale.
                long savedAge = now - loader.timestamp;
                // A saved playlist older than the allowed age is not used
                if (maxAgeMillisecs > 0 && (savedAge < 0L || savedAge > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.load(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status and falls back to UNKNOWN when none is stored; a stored name that
     * is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", status.name()));
        }
        return status;
    }

    public static String getPreferencesName() {
        // The file name the status is stored under.
        return PREFERENCES_FILE_NAME;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * With no playlist, or with a null or empty filename, it reports ERROR_SAVING through
     * broadcastError without touching the file. Otherwise status goes SAVING, then SAVED or
     * ERROR_SAVING, and only success sends the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Every status change is written through to shared preferences with commit, which blocks until
     * written, so readStatus sees it as soon as setStatus returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String keyString, PlaylistStatus statusValue) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(keyString, statusValue.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so callers set the failure status first; the
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, since an expand can end with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left untouched while status is SAVING; otherwise only a load that is
        // running or pending is marked cancelled, and a pending or running expander is cancelled
        // in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so a SAVE queued after
        // a LOAD sees the playlist that LOAD stored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING through the error broadcast rather than the not-loaded
                    // one.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // The status extra holds whatever status loadPlaylist left, such as STALE
                        // or NOT_FOUND, so receivers can tell why nothing was loaded.
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        messageIntent.putExtra(EXTRA_STATUS, status.name());
                        messageIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(messageIntent);
                    } else {
                        Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist get the new one.
                        currentPlaylist = playlist;
                        messageIntent.putExtra(EXTRA_FILENAME, filename);
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(messageIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist stored by an earlier LOAD or setCurrentPlaylist;
                // with none, it fails at once with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // All four array ids must be passed, because 0 is the default and is not a
                    // valid resource, and getStringArray throws Resources.NotFoundException for
                    // it.
                    int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename counts as not empty here, so a null name with the save
                    // flag set still reaches savePlaylist, which reports ERROR_SAVING; only an
                    // empty string skips the save.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the id, title and metadata of the current
                            // playlist, then gets its tracks from the four arrays through
                            // addTracks before build returns the new playlist.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] dataFilesArray = resources.getStringArray(filesArrayId);
                                String[] titlesArray = resources.getStringArray(titlesArrayId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsArrayId);
                                String[] trackTypesArray = resources.getStringArray(trackTypeArrayId);
                                expander.description = playlist.description;
                                expander.artist = playlist.artist;
                                expander.album = playlist.album;
                                expander.artwork = playlist.artwork;
                                expandedPlaylist = expander.addTracks(dataFilesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // An expander cancelled from onStartCommand during the build reports
                    // CANCELLED_EXPANDING with the original playlist id, and the current playlist
                    // stays as it was.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist, before currentPlaylist is
                            // replaced.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent messageIntent = new Intent();
                                messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                messageIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(messageIntent);
                            }
                            // Saving comes after the expanded broadcast, so the status moves on
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whichever playlist is current when this intent reaches the front of the
                // queue.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can flag
     * the work in progress at once instead of waiting behind it. The cancel intent is still passed
     * on to the queue, where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
