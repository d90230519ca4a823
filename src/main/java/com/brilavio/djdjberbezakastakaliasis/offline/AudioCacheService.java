/*
 * Runs an Android service that tracks cached audio downloads in an AudioCacheMap keyed by URL, and
 * coordinates helper services that download files (FileDownloader), load and save maps
 * (AudioCacheLoader, AudioCacheSaver) and record downloads made for other map files
 * (AudioCacheUpdater). Requests arrive as start intents or direct calls. Each result comes back as
 * a local broadcast, which one of four inner receivers registered in onCreate turns into map
 * updates and a re-broadcast under the AudioCache action names. A static registry maps file names
 * to map instances, and saverFileName and loaderFileName match the saver and loader to their
 * results. The activeDownloads counter keeps the service in the foreground while downloads run,
 * and lastChangeTime against lastSaveTime decides whether a save is still owed when that counter
 * reaches zero or the service is destroyed.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.brilavio.djdjberbezakastakaliasis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service that also acts as the CacheManager. All CacheManager calls read or write currentCache,
 * and return empty defaults once onDestroy has set it to null.
 */
public class AudioCacheService extends Service implements CacheManager {
    /**
     * Registry of maps by cache file name, shared by every instance because it is static.
     * registerCache creates it lazily as a ConcurrentHashMap, so getCache returns null until the
     * first registration.
     */
    private static Map<String, AudioCacheMap> serviceCaches;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Name of the map file whose save is in flight. startSaver skips a request for the same name,
     * and the saver receiver only acts on results whose FILENAME equals it, clearing it to ""
     * afterwards.
     */
    private String saverFileName;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the map file whose load is in flight, set by startLoader and cleared when a matching
     * result or cancellation arrives. While it holds a name, startLoader ignores further requests
     * for that same name.
     */
    private String loaderFileName;
    private AudioCacheSaverReceiver saverReceiver;
    private NotificationManager notificationManager;
    /**
     * URLs with a download this service started or saw begin. It is created on first add and reset
     * to null whenever a removal empties it, so every reader checks for null first.
     */
    private Set<String> pendingUrls;
    /**
     * Set to the current time whenever the map changes status or a load is adopted. It is compared
     * with lastSaveTime to decide whether a save is owed.
     */
    private long lastChangeTime;
    /**
     * Set only when the saver reports SAVED for the name in saverFileName. A cancelled or failed
     * save leaves it unchanged, so the changes still count as unsaved.
     */
    private long lastSaveTime;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Raised once per showForegroundNotification call and lowered by each finished, cancelled or
     * failed tracked download. It is clamped at zero, and reaching zero triggers saveIfChanged and
     * stopForeground.
     */
    private int activeDownloads;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Name under which currentCache is loaded and saved. Starting as "" means startSaver and
     * startLoader refuse to act for it until setCurrentCache supplies a name.
     */
    private String currentFileName = "";
    LocalBroadcastManager localBroadcastManager;
    /**
     * A load deferred until the running save ends. Each saver result that matches saverFileName
     * starts the loader for it, and startLoader clears it once that name is requested.
     */
    private String pendingLoadFileName = "";
    /**
     * Callback handed to every map this service adopts. A successful delete becomes a DELETED
     * broadcast, and a failed one becomes an ERROR broadcast whose message names the file path.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public final void onDeleted(String fromUrl, String filePath, boolean success) {
            if (success) {
                AudioCacheService.this.broadcastDeleted(fromUrl, filePath);
            } else {
                AudioCacheService.this.broadcastErrorFor(fromUrl, AudioCacheService.this.getString(R.string.unable_to_delete_file, new Object[]{filePath}));
            }
        }
    };
    /**
     * The initial map has no status listener yet. onCreate attaches cacheStatusForwarder to it, so
     * status changes made before onCreate are not broadcast.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), deleteCallback);
    private CacheManager.StatusListener externalStatusListener;
    /**
     * Listener attached to each map the service adopts. Every status change stamps lastChangeTime,
     * so hasUnsavedChanges becomes true, sends a STATUS_CHANGE broadcast with the status name and
     * key, and then informs externalStatusListener when one is set.
     */
    private CacheManager.StatusListener cacheStatusForwarder = new CacheManager.StatusListener() {
        @Override
        public final void onStatusChanged(String fileName, CacheItem.CacheStatus cacheStatus) {
            // The timestamp is taken before broadcasting, so a listener that asks for an
            // only-if-changed save in response already sees the change as unsaved.
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent statusIntent = new Intent();
            statusIntent.setAction("com.brilavio.djdjberbezakastakaliasis.offline" + ".AudioCache.broadcast.STATUS_CHANGE");
            statusIntent.addCategory("android.intent.category.DEFAULT");
            statusIntent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.STATUS", cacheStatus.name());
            statusIntent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.FILE", fileName);
            AudioCacheService.this.localBroadcastManager.sendBroadcast(statusIntent);
            if (AudioCacheService.this.externalStatusListener != null) {
                AudioCacheService.this.externalStatusListener.onStatusChanged(fileName, cacheStatus);
            }
        }
    };

    /**
     * Capacity argument passed to each AudioCacheMap this service constructs, both here and in
     * setCurrentFile and onCreate.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    public AudioCacheService() {
        super();
    }

    /**
     * The counter rises before startForeground, so each call must be paired with exactly one
     * decrement in a receiver, or the service never leaves the foreground.
     */
    private void showForegroundNotification(Notification notification) {
        ++this.activeDownloads;
        // The same notification id is reused by the PROGRESS handler, so progress updates replace
        // this notification instead of adding another.
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Stores or removes a map under a file name. A null or empty name is ignored, and a null cache
     * removes the entry, so registerCache(name, null) unregisters that name.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (serviceCaches == null) {
                serviceCaches = new ConcurrentHashMap<>();
            }

            if (serviceCaches != null) {
                if (cache != null) {
                    serviceCaches.put(filename, cache);
                } else {
                    serviceCaches.remove(filename);
                }
            }
        }

    }

    /**
     * Returns null for a null or empty name, before anything was registered, or when nothing is
     * stored under that name.
     */
    public static AudioCacheMap getCache(String filename) {
        if (filename != null && filename.length() > 0 && serviceCaches != null) {
            return serviceCaches.get(filename);
        } else {
            return null;
        }
    }

    /**
     * Flags a map file as absent or already merged by writing notfound_<name> = true into the
     * private "AudioCacheService" preferences. requestLoad reads this flag and skips such names
     * while it stays set; apply writes it asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + String.valueOf(filename), true);
                    editor.apply();
                }
            }
        }

    }

    /**
     * Starts AudioCacheSaver for a name unless that name is already being saved. The map is
     * registered under the name first, so it can be looked up by the FILENAME passed in the
     * intent.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null) {
            // A request for a different name while a save is running overwrites saverFileName, so
            // a result broadcast for the earlier name no longer matches and is ignored by the
            // saver receiver.
            if (!filename.equals(this.saverFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                registerCache(filename, cache);
                intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.FILENAME", filename);
                this.saverFileName = filename;
                // The saver is started through startForegroundService, so on newer Android
                // versions it has to promote itself to the foreground soon after it starts.
                ContextCompat.startForegroundService(this, intent);
            }
        }

    }

    /**
     * Makes the map registered under filename the current one. When none is registered, a fresh
     * map is created, registered and filled by starting the loader, and the previous current map
     * is simply dropped.
     */
    private void setCurrentFile(String filename, boolean saveOld) {
        AudioCacheMap existingCache = getCache(filename);
        if (existingCache == null) {
            this.currentCache = new AudioCacheMap(getDefaultCacheSize(), this.deleteCallback);
            this.currentCache.statusListener = this.cacheStatusForwarder;
            registerCache(filename, this.currentCache);
            this.startLoader(filename);
        } else {
            // An adopted map may have been built elsewhere, so both callbacks are rewired to this
            // service before it becomes current.
            existingCache.deleteCallback = this.deleteCallback;
            existingCache.statusListener = this.cacheStatusForwarder;
            // With saveOld, the old current map is passed to merge on the adopted one. This keeps
            // entries recorded before the switch, such as downloads added while no name was set.
            if (saveOld && this.currentCache != null && existingCache != this.currentCache) {
                existingCache.merge(this.currentCache);
            }

            this.currentCache = existingCache;
        }

        this.currentFileName = filename;
    }

    /**
     * Starts a save of currentCache under currentFileName only when something changed since the
     * last completed save. With an empty currentFileName, startSaver refuses and nothing is saved.
     */
    private void saveIfChanged() {
        if (this.hasUnsavedChanges()) {
            this.startSaver(this.currentFileName, this.currentCache);
        }

    }

    /**
     * Tells listeners a requested URL needed no download, with the existing path in TO_PATH.
     */
    private void broadcastAlreadyInCache(String fromUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI", fromUrl);
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.TO_PATH", filePath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    // True when the cache changed after the last completed save.
    private boolean hasUnsavedChanges() {
        // A strict comparison, so equal times count as saved: a change stamped at 1000 and a save
        // at 1000 gives false, while a change at 1001 gives true.
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * Builds the download notification once and reuses it. The channel id "audio_cache" matches
     * the channel created in onCreate, and later calls change only the text and progress of the
     * same builder.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache").setContentTitle(this.getString(R.string.status_downloading)).setCategory("service").setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }

        return this.notificationBuilder;
    }

    /**
     * Saves the current map under the given name, which may differ from currentFileName when a
     * SAVE_CACHE intent names another file.
     */
    private void saveCache(String currentFile) {
        this.startSaver(currentFile, this.currentCache);
    }

    /**
     * Adding an existing URL has no effect because the set keeps one copy, so the DOWNLOADING
     * handler can call this again safely.
     */
    private void addPending(String fromUrl) {
        if (this.pendingUrls == null) {
            this.pendingUrls = new ArraySet<>();
        }

        this.pendingUrls.add(fromUrl);
    }

    /**
     * Starts AudioCacheLoader for a name unless that same name is already loading. The name is
     * stored before the service starts, so the loader's result broadcasts can be matched against
     * it.
     */
    final void startLoader(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (!fileName.equals(this.loaderFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.FILENAME", fileName);
                this.loaderFileName = fileName;
                this.startService(intent);
                // Requesting the deferred name directly satisfies the deferral, so the saver
                // receiver does not start it a second time.
                if (fileName.equals(this.pendingLoadFileName)) {
                    this.pendingLoadFileName = "";
                }
            }
        }

    }

    /**
     * This setter and the next four forward to the current map and do nothing once onDestroy has
     * cleared it.
     */
    public final void setProgress2(String unixFileName, int progress) {
        if (this.currentCache != null) {
            this.currentCache.setProgress(unixFileName, progress);
        }

    }

    public final void setProgressStatus(String unixFileName, int progress, CacheItem.CacheStatus status) {
        if (this.currentCache != null) {
            this.currentCache.setProgressAndStatus(unixFileName, progress, status);
        }

    }

    public final void setStatus(String unixFileName, CacheItem.CacheStatus status) {
        if (this.currentCache != null) {
            this.currentCache.setStatus(unixFileName, status);
        }

    }

    /**
     * Announces a finished download with its source URL and file path, and is used for downloads
     * of both the current file and other files.
     */
    final void broadcastDownloaded(String fromUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI", fromUrl);
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.TO_PATH", filePath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    public final void setAvailable(String unixFileName, boolean value) {
        if (this.currentCache != null) {
            this.currentCache.setDownloaded(unixFileName, value);
        }

    }

    /**
     * Returns true when the URL is already pending, is already cached with its file on disk, or a
     * download was started. Returns false for a null or empty URL, when there is no current map,
     * or when there is no connectivity. Only a call that starts a download raises activeDownloads
     * through showForegroundNotification.
     */
    public final boolean downloadAudio(String fromUrl, boolean overwrite, boolean autoplay, PendingIntent autoPlayIntent) {
        // A URL already in flight returns true before any other check, so a repeated request
        // starts no second download and does not raise activeDownloads.
        if (this.isPending(fromUrl)) {
            return true;
        } else {
            if (this.currentCache != null && fromUrl != null && fromUrl.length() > 0) {
                // A cached entry only short-circuits when overwrite is false and its file still
                // exists. If the file was removed from disk, the code falls through and downloads
                // it again.
                if (!overwrite && this.currentCache.isDownloaded(fromUrl)) {
                    String existingPath = this.currentCache.getFilePath(fromUrl);
                    if ((new File(existingPath)).exists()) {
                        this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.READY);
                        broadcastAlreadyInCache(fromUrl, existingPath);
                        return true;
                    }
                }

                // Without connectivity nothing is queued and the counter is untouched, so the
                // caller gets false and the URL is not marked pending.
                if (!ConnectivityChecker.isConnected()) {
                    return false;
                } else {
                    // The content text is reset to "" because the builder is shared and may still
                    // carry the previous download's file name.
                    Notification notification = this.getNotificationBuilder().setContentText("").build();
                    showForegroundNotification(notification);
                    // QUEUED makes cancelDownload accept this URL before the downloader reports
                    // DOWNLOADING.
                    this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.QUEUED);
                    (new File(this.currentCache.getDirectory())).mkdirs();
                    // The generated name is stored before the intent is built, so getFilePath on
                    // the TO_PATH line returns the path under that name.
                    String fileName = this.currentCache.generateFileName(fromUrl);
                    this.currentCache.setFileName(fromUrl, fileName);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.FROM_URI", fromUrl);
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.TO_PATH", this.currentCache.getFilePath(fromUrl));
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.AUTOPLAY", autoplay);
                    // The map file name travels with the download, so FileDownloaderReceiver can
                    // tell whether a result belongs to the current map or must go to the updater.
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.AUDIO_CACHE_FILENAME", this.currentFileName);
                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoPlayIntent != null) {
                        intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.AUTOPLAY_INTENT", autoPlayIntent);
                    }

                    intent.putExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.OVERWRITE", false);
                    // Responses of type text/html are listed as unacceptable, which FileDownloader
                    // receives in the UNACCEPTABLE_MIME_TYPES extra.
                    ArrayList<String> mediaTypes = new ArrayList<>();
                    mediaTypes.add("text/html");
                    intent.putStringArrayListExtra("com.brilavio.djdjberbezakastakaliasis.offline" + ".extra.UNACCEPTABLE_MIME_TYPES", mediaTypes);
                    this.startService(intent);
                    // The URL becomes pending only after the downloader was started, which makes
                    // later calls for it return early at the first check.
                    this.addPending(fromUrl);
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns "" when there is no current map, which happens after onDestroy.
     */
    public final String getCacheDirectory() {
        if (this.currentCache != null) {
            return this.currentCache.getDirectory();
        } else {
            return "";
        }
    }

    /**
     * Shared by deleteCallback and deleteCachedFile to report a removed file with its source URL
     * and path.
     */
    final void broadcastDeleted(String fromUrl, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI", fromUrl);
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.TO_PATH", filePath);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no message, used when no specific text is
     * available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILE", "");
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Asks the loader to read another map file and merge it into the current one. The name must
     * not be null, because length() is called on it first.
     */
    public final void requestLoad(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = this.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + String.valueOf(filename), false);
                }
            }

            // Names flagged by markNotFound and the current file itself are skipped. The
            // MERGE_AND_DELETE flag routes the loader's result to the merge branch of
            // AudioCacheLoaderReceiver instead of replacing the current map.
            if (!notFound && !filename.equals(this.currentFileName)) {
                Intent cacheIntent = new Intent(this, AudioCacheLoader.class);
                cacheIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME", filename);
                cacheIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.MERGE_AND_DELETE", true);
                // loaderFileName is not set here, so merge loads do not block startLoader, and
                // their CANCELLED results are not matched.
                this.startService(cacheIntent);
            }
        }

    }

    /**
     * Error broadcast that names the affected URL or file and carries a readable message.
     */
    final void broadcastErrorFor(String filename, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILE", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Switches the current map to the one for filename. The name must not be null, and asking for
     * the name already current returns without change.
     */
    public final void setCurrentCache(String filename) {
        if (filename.length() > 0) {
            if (this.currentCache != null) {
                if (filename.equals(this.currentFileName)) {
                    return;
                }

                // When a name is already current, the old map stays registered under it and is
                // saved before the switch, and no merge is done because it keeps its own file.
                if (this.currentFileName != null && this.currentFileName.length() > 0) {
                    this.registerCache(this.currentFileName, this.currentCache);
                    this.saveCache(this.currentFileName);
                    this.setCurrentFile(filename, false);
                    return;
                }
            }

            // Reached when no name was set yet, such as the first call. saveOld is true so entries
            // gathered before any name existed are merged if a map is already registered under
            // filename.
            this.setCurrentFile(filename, true);
        }

    }

    /**
     * Null-safe membership test: a null URL or an empty (null) set gives false.
     */
    final boolean isPending(String fromUrl) {
        return this.pendingUrls != null && fromUrl != null ? this.pendingUrls.contains(fromUrl) : false;
    }

    /**
     * Plain download with no overwrite, no autoplay and no callback intent.
     */
    public final boolean download(String fromUrl) {
        return this.downloadAudio(fromUrl, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The counter is lowered later, when
     * FileDownloader broadcasts CANCELLED, not here.
     */
    public final void cancelDownload(String fromUrl) {
        if (this.currentCache != null && fromUrl != null && fromUrl.length() > 0) {
            CacheItem.CacheStatus status = this.currentCache.getStatus(fromUrl);
            if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                // The cancel request carries the URL, a timestamp and the map file name, matching
                // the extras downloadAudio sent when it started the download.
                Intent intent = new Intent("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI", fromUrl);
                intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
                this.startService(intent);
            }
        }

    }

    /**
     * Returns true whenever the map lists the URL as downloaded and connectivity is present, even
     * if the stored path is empty or the file is already gone, and false otherwise.
     */
    public final boolean deleteCachedFile(final String fromUrl) {
        if (this.currentCache != null && fromUrl != null && fromUrl.length() > 0 && ConnectivityChecker.isConnected() && this.currentCache.isDownloaded(fromUrl)) {
            final String filePath = this.currentCache.getFilePath(fromUrl);
            if (filePath != null && filePath.length() > 0) {
                if ((new File(filePath)).exists()) {
                    // The file is removed in the background by FileDeleteTask. Only after it
                    // reports success is the entry marked not downloaded and DELETED broadcast; a
                    // failure broadcasts an error with the path.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        @Override
                        public void onDeleteResult(boolean success) {
                            if (success) {
                                AudioCacheService.this.currentCache.setDownloaded(fromUrl, false);
                                AudioCacheService.this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.READY);
                                AudioCacheService.this.broadcastDeleted(fromUrl, filePath);
                            } else {
                                AudioCacheService.this.broadcastErrorFor(fromUrl, AudioCacheService.this.getString(R.string.unable_to_delete_file, new Object[]{filePath}));
                            }

                        }
                    });
                    task.execute(filePath);
                } else {
                    // The file is already missing, so the entry is reset at once, without any
                    // broadcast.
                    this.currentCache.setDownloaded(fromUrl, false);
                    this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.READY);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns CacheItem.empty() rather than null when there is no current map.
     */
    public final CacheItem getCacheItem(String unixFileName) {
        return this.currentCache != null ? this.currentCache.getItem(unixFileName) : CacheItem.empty();
    }

    /**
     * These four lookups return false or "" when there is no current map.
     */
    public final boolean hasItem(String unixFileName) {
        return this.currentCache != null ? this.currentCache.contains(unixFileName) : false;
    }

    public final boolean isCached(String unixFileName) {
        return this.currentCache != null ? this.currentCache.isDownloaded(unixFileName) : false;
    }

    public final String getFilePath(String unixFileName) {
        return this.currentCache != null ? this.currentCache.getFilePath(unixFileName) : "";
    }

    public final String getFileName(String unixFileName) {
        return this.currentCache != null ? this.currentCache.getFileName(unixFileName) : "";
    }

    /**
     * Tells listeners a map file finished loading or merging, naming that file.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both cancelled loads and cancelled saves, so listeners cannot tell from the action
     * which one stopped.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Sets up broadcasts, the notification channel and the four result receivers. Every later
     * broadcast depends on localBroadcastManager being assigned here.
     */
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // "notification" is the string value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) this.getSystemService("notification");
        // On Android O and later a channel must exist before a notification can post to it. This
        // one is low importance, hidden on the lock screen, without badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", this.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        // Replaces a missing map or the shared EMPTY map with a fresh one, so the listener
        // assignment below never touches the shared EMPTY instance.
        if (this.currentCache == null || this.currentCache == AudioCacheMap.EMPTY) {
            this.currentCache = new AudioCacheMap(getDefaultCacheSize(), this.deleteCallback);
        }

        // Attached here because the field initializer built currentCache before the listener could
        // be wired.
        this.currentCache.statusListener = this.cacheStatusForwarder;
        IntentFilter filter;
        // Each receiver is registered only if its field is null, and onDestroy resets these
        // fields, so registration happens once per create and destroy cycle.
        if (this.downloaderReceiver == null) {
            filter = new IntentFilter("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        if (this.saverReceiver == null) {
            filter = new IntentFilter("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.saverReceiver, filter);
                // Starting with "" makes any stale saver result compare unequal and be ignored.
                this.saverFileName = "";
            }
        }

        if (this.loaderReceiver == null) {
            filter = new IntentFilter("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.loaderReceiver, filter);
                // Starting with "" lets the first startLoader call for any name proceed.
                this.loaderFileName = "";
            }
        }

        // The updater reports on downloads this service forwarded for map files other than the
        // current one.
        if (this.updaterReceiver == null) {
            filter = new IntentFilter("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }

    }

    /**
     * Unregisters every receiver first, so no result broadcast reaches a half-destroyed service,
     * then saves pending changes and detaches the map.
     */
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saverFileName = "";
        }

        if (this.loaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loaderFileName = "";
        }

        if (this.updaterReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }

        // The save starts after the saver receiver is gone, so its SAVED result is never seen by
        // this instance.
        this.saveIfChanged();
        if (this.currentCache != null) {
            // The map may stay in the static registry after this service is gone, so its callbacks
            // are cleared to stop it from calling back into the destroyed service.
            this.currentCache.statusListener = null;
            this.currentCache.deleteCallback = null;
        }

        this.currentCache = null;
        super.onDestroy();
    }

    /**
     * Returning true asks Android to call onRebind when new clients bind after all clients have
     * unbound.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Every start intent must carry an action, because a null action throws here. Returning
     * START_NOT_STICKY means the system does not recreate the service after killing it unless
     * start requests are still pending.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.START")) {
            // Starting the service is all this action does.
        } else if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to the current name. If both are empty,
            // startSaver refuses the empty name and nothing is saved.
            String fileName = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0) {
                fileName = this.currentFileName;
            }

            // With ONLY_IF_CHANGED set, the save runs only when hasUnsavedChanges is true; without
            // it, the save always starts.
            boolean onlyIfChanged = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || this.hasUnsavedChanges()) {
                this.saveCache(fileName);
            }
        } else if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.LOAD_CACHE")) {
            // Same fallback as SAVE_CACHE, and an empty result is ignored by startLoader.
            String fileName = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this.currentFileName.length() > 0) {
                fileName = this.currentFileName;
            }

            this.startLoader(fileName);
        } else if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.SET_ITEM")) {
            // Nothing to do for this action.
        } else if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.DOWNLOAD")) {
            String mediaUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.AUTOPLAY_INTENT");
            // The boolean result is dropped, so a start intent gets no feedback besides the
            // broadcasts.
            this.downloadAudio(mediaUrl, overwrite, autoplay, autoPlayIntent);
        } else if (action.equals("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.action.DELETE")) {
            // A missing FROM_URI yields null, which deleteCachedFile rejects.
            this.deleteCachedFile(intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FROM_URI"));
        }

        // Every action, including unknown ones, ends here.
        return START_NOT_STICKY;
    }

    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handles AudioCacheLoader results. LOADED either merges another map file into the current one
     * or adopts a freshly loaded current file; CANCELLED, FILE_NOT_FOUND and ERROR count only for
     * the loader named in loaderFileName.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.LOADED").equals(action)) {
                filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // MERGE_AND_DELETE marks a load started by requestLoad, whose map is folded
                    // into the current one instead of replacing it.
                    boolean mergeAndDelete = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.MERGE_AND_DELETE", false);
                    AudioCacheMap cache;
                    if (mergeAndDelete) {
                        // Merge the loaded cache into the current one, then delete its file.
                        boolean success = false;
                        // The current file is never merged into itself, which would also delete
                        // the file it is saved in.
                        if (filename.length() > 0 && !filename.equals(AudioCacheService.this.currentFileName)) {
                            // The loaded map must be registered under its file name; if it is not,
                            // nothing happens and no LOADED broadcast is sent.
                            cache = AudioCacheService.getCache(filename);
                            if (cache != null) {
                                if (cache != null) {
                                    cache.deleteCallback = AudioCacheService.this.deleteCallback;
                                    cache.statusListener = AudioCacheService.this.cacheStatusForwarder;
                                    // The current map's entries are passed to merge on the loaded
                                    // map, which then becomes current and is registered under the
                                    // current file name, so that name now points at the merged
                                    // map.
                                    if (cache != AudioCacheService.this.currentCache && AudioCacheService.this.currentCache != null) {
                                        cache.merge(AudioCacheService.this.currentCache);
                                    }

                                    AudioCacheService.this.currentCache = cache;
                                    AudioCacheService.registerCache(AudioCacheService.this.currentFileName, AudioCacheService.this.currentCache);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The merged source file is deleted in the
                                // background, and the result of that delete is ignored.
                                File loadedFile = AudioCacheService.this.getFileStreamPath(filename);
                                String loadedFilePath = loadedFile.getAbsolutePath();
                                if (loadedFile.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                        @Override
                                        public void onDeleteResult(boolean success) {
                                        }
                                    });
                                    task.execute(loadedFilePath);
                                }

                                // Flagging the merged name, and dropping its registry entry below,
                                // keeps requestLoad from loading it again.
                                AudioCacheService.markNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0 && AudioCacheService.serviceCaches != null) {
                                    AudioCacheService.serviceCaches.remove(filename);
                                }

                                success = true;
                            }
                        }

                        if (success) {
                            // Stamping the change makes the merged map count as unsaved, so the
                            // next save-if-changed writes it under the current file name.
                            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                        }
                    } else if (filename.equals(AudioCacheService.this.currentFileName)) {
                        AudioCacheService.this.setCurrentFile(filename, true);
                        if (filename.equals(AudioCacheService.this.pendingLoadFileName)) {
                            AudioCacheService.this.pendingLoadFileName = "";
                        }

                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(filename);
                        // Clearing loaderFileName lets the same file be loaded again later.
                        AudioCacheService.this.loaderFileName = "";
                    }
                }
            } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.CANCELLED").equals(action)) {
                filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                // Only a cancellation for the load in flight is reported.
                if (filename != null && filename.equals(AudioCacheService.this.loaderFileName)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.loaderFileName = "";
                }
            } else {
                if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND").equals(action)) {
                    filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.MERGE_AND_DELETE", false);
                    // A missing merge source is flagged so requestLoad stops asking for it. A
                    // missing current file is reported as a generic error only when it is the load
                    // in flight.
                    if (mergeAndDelete) {
                        AudioCacheService.markNotFound(AudioCacheService.this, filename);
                    } else if (filename != null && filename.equals(AudioCacheService.this.loaderFileName)) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loaderFileName = "";
                    }
                } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheLoader.broadcast.ERROR").equals(action)) {
                    filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.MERGE_AND_DELETE", false);
                    // Failed merge loads are silent. Other failures are reported only when they
                    // match the load in flight, which is then cleared.
                    if (!mergeAndDelete && filename != null && filename.equals(AudioCacheService.this.loaderFileName)) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loaderFileName = "";
                    }
                }
            }

        }
    }

    /**
     * Handles AudioCacheSaver results, acting only on the save named in saverFileName. Every
     * matching result clears that name and then starts any deferred load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.SAVED").equals(action)) {
                filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.saverFileName)) {
                    // Only a successful save records lastSaveTime, so hasUnsavedChanges turns
                    // false until the next change.
                    AudioCacheService.this.lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory("android.intent.category.DEFAULT");
                    savedIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME", filename);
                    AudioCacheService.this.localBroadcastManager.sendBroadcast(savedIntent);
                    // Cleared before starting the deferred load, so a later save for the same name
                    // is accepted again.
                    AudioCacheService.this.saverFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.CANCELLED").equals(action)) {
                filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.saverFileName)) {
                    // A cancelled save leaves lastSaveTime unchanged, so the changes still count
                    // as unsaved.
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.saverFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheSaver.broadcast.ERROR").equals(action)) {
                filename = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.saverFileName)) {
                    // A failed save is reported as a generic error and likewise keeps the changes
                    // marked as unsaved.
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.saverFileName = "";
                    if (AudioCacheService.this.pendingLoadFileName != null && AudioCacheService.this.pendingLoadFileName.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingLoadFileName);
                        AudioCacheService.this.pendingLoadFileName = "";
                    }
                }
            }

        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads of files that belong to another map. KEY
     * carries the source URL and PATH the file path.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUrl;
            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.SAVED").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.KEY");
                if (fromUrl != null && fromUrl.length() > 0) {
                    String filePath = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.AUTOPLAY", false);
                    // The autoplay intent is fired only when the AUTOPLAY flag is true; a
                    // cancelled PendingIntent is ignored.
                    if (autoplay) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }

                    // A URL still pending here was counted by this service, so it is removed and
                    // the counter lowered. At zero, pending changes are saved and the foreground
                    // notification is removed.
                    if (AudioCacheService.this.isPending(fromUrl)) {
                        if (AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(fromUrl);
                            if (AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.broadcastDownloaded(fromUrl, filePath);
                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }

                        return;
                    }

                    // Downloads not tracked here are only announced, leaving the counter
                    // unchanged.
                    AudioCacheService.this.broadcastDownloaded(fromUrl, filePath);
                    return;
                }
            } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.CANCELLED").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.KEY");
                // Cancellations and errors matter only for tracked URLs: they are dropped from the
                // set and the counter is lowered, with no broadcast of their own.
                if (fromUrl != null && fromUrl.length() > 0 && AudioCacheService.this.isPending(fromUrl)) {
                    if (AudioCacheService.this.pendingUrls != null) {
                        AudioCacheService.this.pendingUrls.remove(fromUrl);
                        if (AudioCacheService.this.pendingUrls.isEmpty()) {
                            AudioCacheService.this.pendingUrls = null;
                        }
                    }

                    AudioCacheService.this.activeDownloads--;
                    if (AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }

                    return;
                }
            } else if (("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.broadcast.ERROR").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline.extra.KEY");
                if (fromUrl != null && fromUrl.length() > 0 && AudioCacheService.this.isPending(fromUrl)) {
                    if (AudioCacheService.this.pendingUrls != null) {
                        AudioCacheService.this.pendingUrls.remove(fromUrl);
                        if (AudioCacheService.this.pendingUrls.isEmpty()) {
                            AudioCacheService.this.pendingUrls = null;
                        }
                    }

                    AudioCacheService.this.activeDownloads--;
                    if (AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }

                    return;
                }
            }

        }
    }

    /**
     * Handles FileDownloader broadcasts. target is true when the download was started for the
     * current map file; untracked results for other files are still handled when the current map
     * contains the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
            super();
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.AUDIO_CACHE_FILENAME");
            boolean target = false;
            // An absent AUDIO_CACHE_FILENAME leaves target false, so such results count only if
            // the URL is in the current map.
            if (fileName != null && fileName.equals(AudioCacheService.this.currentFileName)) {
                target = true;
            }

            String fromUrl;
            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".FileDownloader.broadcast.DOWNLOADING").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    // A download seen starting is marked DOWNLOADING and added to pendingUrls even
                    // if another caller started it, so downloadAudio then treats it as already in
                    // flight. The counter is not raised here.
                    if (target || AudioCacheService.this.currentCache.contains(fromUrl)) {
                        String filePath = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TO_PATH");
                        AudioCacheService.this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.DOWNLOADING);
                        AudioCacheService.this.addPending(fromUrl);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory("android.intent.category.DEFAULT");
                        downloadingIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI", fromUrl);
                        downloadingIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TO_PATH", filePath);
                        AudioCacheService.this.localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".FileDownloader.broadcast.DOWNLOADED").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    // The entry is marked both downloaded and DOWNLOADED before the autoplay
                    // intent fires, so a player started by it finds the entry complete.
                    if (target || AudioCacheService.this.currentCache.contains(fromUrl)) {
                        String filePath = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TO_PATH");
                        AudioCacheService.this.currentCache.setDownloaded(fromUrl, true);
                        AudioCacheService.this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }

                        // Read before the URL is removed from pendingUrls below, because the
                        // removal would make isPending false and skip the counter decrement.
                        boolean wasForeground = target || AudioCacheService.this.isPending(fromUrl);
                        if (AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(fromUrl);
                            if (AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.broadcastDownloaded(fromUrl, filePath);
                        // Only tracked downloads lower the counter. For example, with two
                        // downloads running the first completion leaves 1 and the second reaches
                        // 0, which saves and leaves the foreground.
                        if (wasForeground) {
                            AudioCacheService.this.activeDownloads--;
                            if (AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }

                    // Downloads that belong to another cache file are recorded by the updater service.
                    if (!target) {
                        String toPath = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TO_PATH");
                        // The updater needs the map file name, URL and path, so it is started only
                        // when all three are non-empty.
                        if (fileName != null && !fileName.isEmpty() && fromUrl != null && !fromUrl.isEmpty() && toPath != null && !toPath.isEmpty()) {
                            Intent updaterIntent = new Intent("com.brilavio.djdjberbezakastakaliasis" + ".offline.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All downloader extras, autoplay ones included, are copied; the
                                // explicit extras below then add or replace the file name, KEY and
                                // PATH.
                                updaterIntent.putExtras(intent.getExtras());
                            }

                            updaterIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.AUDIO_CACHE_FILENAME", fileName);
                            updaterIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.KEY", fromUrl);
                            updaterIntent.putExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }

                return;
            }

            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".FileDownloader.broadcast.PROGRESS").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI");
                // Progress is drawn only for downloads of the current file or of URLs in the
                // current map.
                if (fromUrl != null && fromUrl.length() > 0 && (target || AudioCacheService.this.currentCache.contains(fromUrl))) {
                    long progress = intent.getLongExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.PROGRESS_BYTES", 0L);
                    long progressMax = intent.getLongExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TOTAL_BYTES", 0L);
                    String filePath = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.TO_PATH");
                    String downloadFileName = "";
                    if (filePath != null) {
                        // Takes the text after the last '/', falling back to '\'.
                        // "/cache/a1.mp3" gives "a1.mp3" and "C:\x\b.mp3" gives "b.mp3". A path
                        // with neither separator stays whole, and a null path gives "".
                        int index = filePath.lastIndexOf('/');
                        // Takes the text after the last '/', falling back to '\'. "/cache/a1.mp3"
                        // gives "a1.mp3" and "C:\x\b.mp3" gives "b.mp3". A path with neither
                        // separator stays whole, and a null path gives "".
                        if (index < 0) {
                            index = filePath.lastIndexOf('\\');
                        }

                        if (index >= 0) {
                            downloadFileName = filePath.substring(index + 1);
                        } else {
                            downloadFileName = filePath;
                        }
                    }

                    // setProgress takes ints, so the byte counts keep exact values only up to
                    // Integer.MAX_VALUE. A missing TOTAL_BYTES defaults to 0, and a maximum and
                    // progress of 0 show no bar.
                    Notification notification = AudioCacheService.this.getNotificationBuilder().setContentText(downloadFileName).setProgress((int) progressMax, (int) progress, false).build();
                    // Posting under the foreground id replaces the notification shown by
                    // startForeground.
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
                }

                return;
            }

            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".FileDownloader.broadcast.CANCELLED").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && (target || AudioCacheService.this.currentCache.contains(fromUrl))) {
                    // A cancelled download is marked CANCELLED. It lowers the counter only if it
                    // targeted the current file or was tracked, mirroring the completion path
                    // without the download broadcast.
                    AudioCacheService.this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.CANCELLED);
                    if (target || AudioCacheService.this.isPending(fromUrl)) {
                        if (AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(fromUrl);
                            if (AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }

                return;
            }

            if (("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".FileDownloader.broadcast.ERROR").equals(action)) {
                fromUrl = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && (target || AudioCacheService.this.currentCache.contains(fromUrl))) {
                    // A failure is marked ERROR and reported with the downloader's message when
                    // one is present, or as a generic error otherwise.
                    AudioCacheService.this.currentCache.setStatus(fromUrl, CacheItem.CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.brilavio.djdjberbezakastakaliasis" + ".offline" + ".extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        AudioCacheService.this.broadcastErrorFor(fromUrl, errorMessage);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }

                    // The same bookkeeping as a cancellation: tracked or target downloads leave
                    // the pending set and lower the counter, and at zero pending changes are saved
                    // and the service leaves the foreground.
                    if (target || AudioCacheService.this.isPending(fromUrl)) {
                        if (AudioCacheService.this.pendingUrls != null) {
                            AudioCacheService.this.pendingUrls.remove(fromUrl);
                            if (AudioCacheService.this.pendingUrls.isEmpty()) {
                                AudioCacheService.this.pendingUrls = null;
                            }
                        }

                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }

                return;
            }
        }
    }
}
