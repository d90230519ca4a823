package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its own fields and its tracks.
 */
public class Playlist {
    public String id;
    public String name;
    public String header, options, metadata, extras, fan, thumbUrl, title, art, defaultTrackType,
            category, description, source, artwork, image, creator, notes, artist, album;
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A playlist's saved file.
     */
    public static class PlaylistFile {
        public enum LoaderState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        public volatile LoaderState state = LoaderState.PENDING;
        public long timestamp;
        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        public void open(Context context, String name) throws IOException { throw new UnsupportedOperationException(); }
        public Playlist load(Context context) throws IOException { throw new UnsupportedOperationException(); }
        public void save(Context context, String name) throws IOException { throw new UnsupportedOperationException(); }
        public boolean isPending() { return state == LoaderState.PENDING; }
        public boolean isRunning() { return state == LoaderState.RUNNING; }
        public boolean isCancelled() { return state == LoaderState.CANCELLED; }
        public boolean isFailed() { return state == LoaderState.FAILED; }
    }

    /**
     * Builds a playlist from parallel arrays of track data.
     */
    public static class PlaylistExpander {
        public String id;
        public String name;
        public String header, options, metadata, extras, fan, thumbUrl, title, art, defaultTrackType,
                category, description, source, artwork, image, creator, notes, artist, album;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) { throw new UnsupportedOperationException(); }
        public Playlist build() { throw new UnsupportedOperationException(); }
        public void cancel() { throw new UnsupportedOperationException(); }
        public boolean isCancelled() { throw new UnsupportedOperationException(); }
        public boolean isPending() { throw new UnsupportedOperationException(); }
        public boolean isRunning() { throw new UnsupportedOperationException(); }
    }
}
