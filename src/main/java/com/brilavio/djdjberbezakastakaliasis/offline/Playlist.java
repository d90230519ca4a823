/*
 * Holds a playlist's String fields and its track list and moves them between playlists and a
 * private properties file. The String instance fields, id and name among them, are found by
 * reflection, so one list drives copying, saving and loading, and a new public String field is
 * carried along without further code. PlaylistFile must be opened, which reads the file and checks
 * its timestamp, before load builds a Playlist from it; save writes the wrapped playlist. Each
 * step records a LoaderState that another thread can poll. PlaylistExpander gathers tracks from
 * parallel arrays, and build hands back a plain Playlist.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A playlist: its own fields and its tracks.
 */
public class Playlist {
    public String id;
    public String name;
    public String header, options, metadata, extras, fan, thumbUrl, title, art, defaultTrackType,
            category, description, source, artwork, image, creator, notes, artist, album;
    /**
     * The list object belongs to this playlist, but copies made by build share the same AudioItem
     * objects.
     */
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The playlist-level String fields, the ones a saved file and an expansion carry over.
     */
    private static List<Field> playlistFields() {
        List<Field> fields = new ArrayList<>();
        // Fields are filtered only by type and staticness, so id and name are included and tracks
        // is not. Order does not matter because each value is stored under its field name.
        for (Field field : Playlist.class.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Overwrites every String field of the target, id and name included, with this playlist's
     * values, nulls too; tracks are left alone.
     */
    void copyFieldsTo(Playlist to) {
        try {
            for (Field field : playlistFields()) {
                field.set(to, field.get(this));
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so callers of copyFieldsTo need no checked handler.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A playlist's saved file, a properties file in the app's private storage: "timestamp" is the
     * time it was saved, then the playlist's fields, "tracks" the track count and
     * "track.N.title", "track.N.path", "track.N.description", "track.N.trackType" each track.
     */
    public static class PlaylistFile {
        public enum LoaderState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /**
         * Volatile so a thread polling isRunning or isCancelled sees each change. CANCELLED is
         * only reached by assigning this public field from outside; open and load check for it
         * between steps and return early.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /**
         * Set by open from the file's "timestamp" key: milliseconds since the epoch when the file
         * was saved.
         */
        public long timestamp;
        private Playlist playlist;
        private Properties properties;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file and its timestamp; a file without a readable timestamp leaves the state
         * FAILED.
         */
        public void open(Context context, String name) throws IOException {
            if (isCancelled()) {
                return;
            }
            state = LoaderState.RUNNING;
            Properties read = new Properties();
            // getFileStreamPath resolves the name in the app's private files directory. A missing
            // file throws FileNotFoundException, an IOException, and the state stays RUNNING.
            try (InputStream in = new FileInputStream(context.getFileStreamPath(name))) {
                read.load(in);
            }
            if (isCancelled()) {
                return;
            }
            try {
                // A missing key passes null, which parseLong also rejects with
                // NumberFormatException. So a file without a timestamp and one holding "abc" both
                // end FAILED with properties still null.
                timestamp = Long.parseLong(read.getProperty("timestamp"));
            } catch (NumberFormatException e) {
                state = LoaderState.FAILED;
                return;
            }
            // Kept only once the timestamp parsed, so load's null check also rejects a file that
            // failed here.
            properties = read;
            state = LoaderState.DONE;
        }

        /**
         * The playlist of the opened file, or null when cancelled.
         */
        public Playlist load(Context context) throws IOException {
            if (isCancelled()) {
                return null;
            }
            if (properties == null) {
                throw new IOException("Playlist file not opened");
            }
            state = LoaderState.RUNNING;
            // Starts with null id and name; the loop below fills them from the file like any other
            // field, and an absent key stays null.
            Playlist loaded = new Playlist(null, null);
            for (Field field : playlistFields()) {
                try {
                    field.set(loaded, properties.getProperty(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            try {
                // An absent "tracks" key means no tracks, and a negative count runs no iterations.
                // Text that is not a number sets FAILED and becomes an IOException.
                int count = Integer.parseInt(properties.getProperty("tracks", "0"));
                for (int i = 0; i < count && !isCancelled(); i++) {
                    String prefix = "track." + i + ".";
                    // A missing track key passes null for that argument.
                    loaded.tracks.add(new AudioItem(properties.getProperty(prefix + "title"),
                            properties.getProperty(prefix + "path"),
                            properties.getProperty(prefix + "description"),
                            properties.getProperty(prefix + "trackType")));
                }
            } catch (NumberFormatException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unreadable track count", e);
            }
            // A cancel during the loop discards the partly filled playlist and returns null rather
            // than a short list.
            if (isCancelled()) {
                return null;
            }
            state = LoaderState.DONE;
            return loaded;
        }

        /**
         * Needs the PlaylistFile(Playlist) constructor, because every field is read from the
         * wrapped playlist. The cancelled state is not checked here.
         */
        public void save(Context context, String name) throws IOException {
            state = LoaderState.RUNNING;
            Properties written = new Properties();
            // The save time, not a playlist field; open reads it back into timestamp.
            written.setProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            try {
                for (Field field : playlistFields()) {
                    Object value = field.get(playlist);
                    // Null fields are left out, and load reads an absent key back as null, so null
                    // survives the round trip.
                    if (value != null) {
                        written.setProperty(field.getName(), (String) value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // For two tracks this writes "tracks"=2 followed by keys under "track.0." and
            // "track.1.". A track's index is its position in the list.
            written.setProperty("tracks", String.valueOf(playlist.tracks.size()));
            for (int i = 0; i < playlist.tracks.size(); i++) {
                AudioItem track = playlist.tracks.get(i);
                String prefix = "track." + i + ".";
                putIfSet(written, prefix + "title", track.title);
                putIfSet(written, prefix + "path", track.path);
                putIfSet(written, prefix + "description", track.description);
                putIfSet(written, prefix + "trackType", track.trackType);
            }
            // MODE_PRIVATE replaces any earlier file of the same name. Only a failed write sets
            // FAILED.
            try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                written.store(out, "Playlist");
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
            state = LoaderState.DONE;
        }

        /**
         * Needed because Properties, being a Hashtable, throws NullPointerException on a null
         * value.
         */
        private static void putIfSet(Properties properties, String key, String value) {
            if (value != null) {
                properties.setProperty(key, value);
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a new playlist with this one's fields from parallel arrays of track data: files,
     * titles, descriptions and track types, one track per entry.
     */
    public static class PlaylistExpander extends Playlist {
        /**
         * The three flags are volatile so that cancel, called on another thread, stops the
         * addTracks loop, and the pollers see its progress.
         */
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;

        public PlaylistExpander(String id, String name) {
            super(id, name);
        }

        /**
         * Appends to any tracks already present. The files array sets the count and the other
         * arrays may be shorter or null: with three files and one title, tracks 1 and 2 get a null
         * title. The return value is this, for chaining into build.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            running = true;
            // The cancel flag is checked before each entry, so tracks added before a cancel stay
            // in the list.
            for (int i = 0; i < files.length && !cancelled; i++) {
                tracks.add(new AudioItem(entry(titles, i), files[i], entry(descriptions, i), entry(trackTypes, i)));
            }
            running = false;
            return this;
        }

        private static String entry(String[] values, int index) {
            return values != null && index < values.length ? values[index] : null;
        }

        /**
         * Returns a base Playlist, not an expander. copyFieldsTo writes id and name again with the
         * same values, and the new track list holds the same AudioItem objects.
         */
        public Playlist build() {
            Playlist built = new Playlist(id, name);
            copyFieldsTo(built);
            built.tracks.addAll(tracks);
            return built;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Becomes false for good once addTracks has begun or cancel was called.
         */
        public boolean isPending() {
            return !started && !cancelled;
        }

        /**
         * True only while addTracks is inside its loop.
         */
        public boolean isRunning() {
            return running;
        }
    }
}
