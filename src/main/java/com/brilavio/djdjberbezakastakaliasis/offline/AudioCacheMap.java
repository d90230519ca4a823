package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offline cache's entries, keyed by URL. Its file is UTF-8 text with one entry a line: URL,
 * file name, status, progress, downloaded flag and creation time, separated by tabs. Methods are
 * synchronized because the saver and the updater use a map on their worker threads.
 */
public class AudioCacheMap {
    public interface DeleteCallback {
        void onDeleted(String fromUrl, String filePath, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    final int capacity;
    DeleteCallback deleteCallback;
    CacheManager.StatusListener statusListener;
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /**
     * The same folder for every map, ending with a separator.
     */
    public String getDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioCache/";
    }

    /**
     * The URL's hash in hex, then its last path segment with unsafe characters replaced:
     * "http://host/a b.mp3" gives something like "5d41402a_a_b.mp3".
     */
    public String generateFileName(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        return Integer.toHexString(url.hashCode()) + "_" + (segment != null ? segment.replaceAll("[^\\w.-]", "_") : "");
    }

    /**
     * "" while the entry has no file name.
     */
    public synchronized String getFilePath(String url) {
        return this.pathOf(this.getItem(url));
    }

    public synchronized String getFileName(String url) {
        return this.getItem(url).fileName;
    }

    public synchronized void setFileName(String url, String fileName) {
        this.item(url).fileName = fileName;
    }

    /**
     * The stored entry itself, or CacheItem.empty() for an unknown URL.
     */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = this.items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean contains(String url) {
        return this.items.containsKey(url);
    }

    public synchronized CacheItem.CacheStatus getStatus(String url) {
        return this.getItem(url).status;
    }

    /**
     * Setters add an unknown URL as a new entry. Only a status that differs from the entry's goes
     * to statusListener.
     */
    public synchronized void setStatus(String url, CacheItem.CacheStatus status) {
        CacheItem item = this.item(url);
        if (item.status != status) {
            item.status = status;
            if (this.statusListener != null) {
                this.statusListener.onStatusChanged(url, status);
            }
        }
    }

    public synchronized void setProgress(String url, int progress) {
        this.item(url).progress = progress;
    }

    public synchronized void setProgressAndStatus(String url, int progress, CacheItem.CacheStatus status) {
        this.setProgress(url, progress);
        this.setStatus(url, status);
    }

    public synchronized boolean isDownloaded(String url) {
        return this.getItem(url).downloaded;
    }

    public synchronized void setDownloaded(String url, boolean downloaded) {
        this.item(url).downloaded = downloaded;
    }

    /**
     * Copies the other map's entries into this one; for a URL in both, the other's entry wins.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries.entrySet()) {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private String pathOf(CacheItem item) {
        return item.fileName.length() > 0 ? this.getDirectory() + item.fileName : "";
    }

    private CacheItem item(String url) {
        CacheItem item = this.items.get(url);
        if (item == null) {
            item = new CacheItem();
            item.created = System.currentTimeMillis();
            this.put(url, item);
        }
        return item;
    }

    /**
     * Past capacity the entry created first is dropped, and its file, if there is one, is deleted
     * on a FileDeleteTask that reports to deleteCallback.
     */
    private void put(String url, CacheItem item) {
        this.items.put(url, item);
        while (this.items.size() > this.capacity) {
            Map.Entry<String, CacheItem> oldest = null;
            for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
                if (oldest == null || entry.getValue().created < oldest.getValue().created) {
                    oldest = entry;
                }
            }
            final String oldUrl = oldest.getKey();
            final String path = this.pathOf(oldest.getValue());
            this.items.remove(oldUrl);
            if (path.length() > 0 && new File(path).exists()) {
                new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                    @Override
                    public void onDeleteResult(boolean success) {
                        DeleteCallback callback = AudioCacheMap.this.deleteCallback;
                        if (callback != null) {
                            callback.onDeleted(oldUrl, path, success);
                        }
                    }
                }).execute(path);
            }
        }
    }

    /**
     * Writes all entries to the app's private file of that name.
     */
    synchronized void write(Context context, String filename) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8"));
        try {
            for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
                CacheItem item = entry.getValue();
                writer.write(entry.getKey() + "\t" + item.fileName + "\t" + item.status.name() + "\t" + item.progress + "\t" + item.downloaded + "\t" + item.created + "\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Reads a file written by write into a new map of the service's default size. A missing file
     * throws FileNotFoundException, a malformed line IOException.
     */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split("\t", -1);
                CacheItem item = new CacheItem();
                item.fileName = fields[1];
                item.status = CacheItem.CacheStatus.valueOf(fields[2]);
                item.progress = Integer.parseInt(fields[3]);
                item.downloaded = Boolean.parseBoolean(fields[4]);
                item.created = Long.parseLong(fields[5]);
                map.put(fields[0], item);
            }
        } catch (RuntimeException e) {
            throw new IOException("Malformed cache file " + filename, e);
        } finally {
            reader.close();
        }
        return map;
    }
}
