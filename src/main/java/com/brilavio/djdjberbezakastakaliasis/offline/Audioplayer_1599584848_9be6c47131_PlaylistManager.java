/*
 * Runs playlist work on the IntentService worker thread: loading a playlist from a file, expanding
 * it with tracks from string-array resources, and saving it to a file. The result is kept in the
 * static loadedPlaylist, and each outcome is sent as a local broadcast. Every status change is
 * also committed to shared preferences, so the static isLoading, isExpanding and isSaving helpers
 * can read progress from any context. EXPAND and SAVE work on loadedPlaylist, so they need a
 * successful LOAD or a setLoadedPlaylist call first. CANCEL is handled on the main thread in
 * onStartCommand, which flags the running task while the worker is still busy.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles queued intents one at a time on one worker thread, so LOAD, EXPAND and
 * SAVE run in the order they were sent.
 */
public class Audioplayer_1599584848_9be6c47131_PlaylistManager extends IntentService {

    /**
     * Holds the last value passed to setStatus. It is volatile because the worker thread writes it
     * and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    // Gerenciadores de tarefa voláteis
    private volatile Playlist.PlaylistFile storageTask;
    /**
     * Both task fields are volatile because onStartCommand and onDestroy cancel them on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expansionTask;

    /**
     * Set only by a CANCEL intent and never cleared in this instance. It is checked after a load
     * and before an expansion.
     */
    private volatile boolean cancelled;

    // Intents de ação para esta playlist de serviço gerenciador
    static final String ACTION_BASE = "com.appmaker.djdjberbezakastakaliasis.offline.Audioplayer_1599584848_9be6c47131.PlaylistManager";
    static final String ACTION_PREFIX = ACTION_BASE + ".action.";
    static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    // Extras dos Intents do Gerenciador de Playlist
    static final String EXTRA_BASE = "com.appmaker.djdjberbezakastakaliasis.offline.PlaylistManager";
    static final String EXTRA_PREFIX = EXTRA_BASE + ".extra.";
    // Intent que contem o nome do playlist com qual voce quer trabalhar
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    // Intent que contem o maximo da idade da playlist (validade) se
    // esta opção esta configurada para 0, desativa o checagem da validade.
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    // Indica se a playlist deve ser salva depois de expandida.
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Status name sent with error and not-loaded broadcasts, so receivers can tell the cause, for
     * example NOT_FOUND from STALE.
     */
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // Intent para o broadcast do Gerenciador de Playlist
    static final String BROADCAST_BASE = ACTION_BASE + ".broadcast";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
    /**
     * Error broadcasts carry EXTRA_STATUS, plus the filename or playlist id when the failing step
     * had one.
     */
    static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";

    // Preferências onde é guardado o status da playlist em que o gerenciador de serviço esta trabalhando.
    private static final String PREFS_PL_MANAGER = ACTION_BASE;
    /**
     * Key for the status inside the preferences file named by ACTION_BASE.
     */
    private static final String PREFS_PL_STATUS = "STATUS";

    // Esta é a playlist atual, com a qual o Serviço gerenciador está trabalhando. A atual
    // playlist é aquela que está em memoria.
    private static Playlist loadedPlaylist;

    /**
     * Cria o Intent para carregar a playlist do arquivo indicado, sem checagem da validade.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599584848_9be6c47131_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the age check, because it accepts any maxAge <=
        // 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1599584848_9be6c47131_PlaylistManager() {
        super("Audioplayer_1599584848_9be6c47131_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A storage task in the middle of a save is not flagged cancelled on destroy. Only a
        // pending or running load is.
        if (!PlaylistStatus.SAVING.equals(status) && storageTask != null && (storageTask.isPending() || storageTask.isRunning())) {
            storageTask.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expansionTask != null && (expansionTask.isPending() || expansionTask.isRunning())) {
            expansionTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing, the file may be at most one day old; createLoadIntent
                // always sends 0 instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // This runs after loadPlaylist even when it returned a playlist. A cancel that
                    // arrived during the load throws the result away, so loadedPlaylist keeps its
                    // old value.
                    if (cancelled || (storageTask != null && storageTask.isCancelled()) || (expansionTask != null && expansionTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // loadPlaylist has already set NOT_FOUND, STALE or ERROR_LOADING, and that
                    // status is sent with this broadcast.
                    if (playlist == null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success; a failed or stale
                            // load leaves the previous one in place.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist originalPlaylist = loadedPlaylist;
                if (originalPlaylist != null) {
                    final String playlistId = originalPlaylist.id;
                    // Each resource id must be supplied. The 0 default is not a valid resource id,
                    // and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off here. A missing filename with the
                    // flag set still reaches savePlaylist, which then reports ERROR_SAVING.
                    final boolean afterExpandingSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources r = getResources();
                            if (r != null) {
                                // The new playlist keeps the id and name of the loaded one. The
                                // expander is stored in a field so CANCEL or onDestroy can reach
                                // it while tracks are added.
                                expansionTask = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                                if (expansionTask != null) {
                                    String[] files = r.getStringArray(filesResId);
                                    String[] titles = r.getStringArray(titlesResId);
                                    String[] descriptions = r.getStringArray(descriptionsResId);
                                    String[] trackTypes = r.getStringArray(trackTypesResId);
                                    // Passar todas as configurações que vem do fluxo atual
                                    expansionTask.header = originalPlaylist.header;
                                    expansionTask.options = originalPlaylist.options;
                                    expansionTask.metadata = originalPlaylist.metadata;
                                    expansionTask.extras = originalPlaylist.extras;
                                    // The four arrays are passed in together, and build creates a
                                    // new Playlist. loadedPlaylist is not changed until the
                                    // expansion succeeds.
                                    playlist = expansionTask.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked on the expander after build, so a cancelled
                    // expansion is reported even if build returned a playlist.
                    if ((expansionTask != null && expansionTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified with the expanded playlist, before
                        // loadedPlaylist is replaced by it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                        // The save runs right away on the same worker thread, so its SAVED or
                        // error broadcast always follows PLAYLIST_EXPANDED.
                        if (afterExpandingSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is loaded now. If it is null, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Ação precisa será processada através de onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. CANCEL therefore
            // acts at once instead of waiting behind the intent being handled; it flags both tasks
            // and stops the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storageTask != null) {
                    storageTask.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expansionTask != null) {
                    expansionTask.cancel();
                }
                stopSelf();
            }
        }
        // The base class queues every intent for onHandleIntent, CANCEL too, where CANCEL does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the value last committed by setStatus, which may come from an earlier service
     * instance, and returns UNKNOWN when none is stored. valueOf throws IllegalArgumentException
     * if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus( final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_PL_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFS_PL_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREFS_PL_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates both the field and the stored value. Broadcasts read status.name(), so the status
     * must be set before broadcastError is called.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREFS_PL_STATUS, status);
    }

    private void writeStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(PREFS_PL_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes to disk before returning, blocking only the worker thread, so
                // readStatus sees the new value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The filename and playlist id are added only when not null, so receivers must allow for
     * either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * loadedPlaylist is static, so it outlives a single service instance and is shared with any
     * code in the same process.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Lets other code install a playlist that a later EXPAND or SAVE will use without a LOAD.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Returns null when the file is missing, fails to open or read, is cancelled or is too old,
     * each with its own status. The local variable hides the static field, so this method never
     * changes the static field.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist loadedPlaylist = null;
        storageTask = new Playlist.PlaylistFile();
        if (storageTask != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the playlist's age.
                final long now = System.currentTimeMillis();
                storageTask.open(this, filename);
                // A failed open is ERROR_LOADING. A cancelled one sets no status here, and
                // onHandleIntent reports it.
                if (storageTask.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!storageTask.isCancelled() && !storageTask.isFailed()) {
                    final long age = now - storageTask.timestamp;
                    // Example: with the one-day default, maxAge is 86,400,000 ms, and a file
                    // stamped two hours earlier has age 7,200,000, so it loads as FRESH. A
                    // timestamp later than now gives a negative age, which counts as STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        loadedPlaylist = storageTask.load(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the new playlist before onHandleIntent stores
                        // it and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Always ends in one of two ways: SAVED with a saved broadcast, or ERROR_SAVING with an error
     * broadcast. A null playlist, a null or empty filename, or an IOException all end in the
     * error.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The storage task is replaced by one that holds this playlist. onDestroy checks the
            // SAVING status so it does not cancel this task.
            storageTask = new Playlist.PlaylistFile(playlist);
            if (storageTask == null) {
                return;
            }
            try {
                storageTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // The early return skips the error reporting below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    static boolean isExpanding( ContextWrapper context) {
        return PlaylistStatus.EXPANDING.equals(readStatus(context));
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // An expansion also counts as loading.
        return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as saving, since an expansion can be followed by a save in the
        // same intent.
        return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    /**
     * The returned prefix is shorter than ACTION_PREFIX, so it matches both the action strings and
     * the broadcast strings, which all start with ACTION_BASE plus a dot.
     */
    public static String getActionPrefix() {
        return ACTION_BASE + ".";
    }
}
