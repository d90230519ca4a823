package com.brilavio.djdjberbezakastakaliasis.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the five player screens share: a grid of the tracks of the playlist that the screen's own
 * playlist manager loads (on the first run it expands the playlist arrays and saves them), playing
 * a tapped track, the info of a long-pressed one (dialog 3 while reading, then dialog 2) and the
 * options menu that opens the settings. Each screen names its manager and its own helpers.
 */
abstract class AudioplayerActivity extends Activity {
    static final String PLAYLIST_FILE = "playlist";
    static final String TRACK_TYPE_STREAM = "stream";
    static final int COLUMNS = 2;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_READING_TRACK_INFO = 3;

    private final String loadedBroadcast, notLoadedBroadcast, expandedBroadcast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistBroadcast(intent.getAction());
        }
    };
    RecyclerView grid;
    Playlist playlist;
    MediaPlayer player;
    String infoText;

    AudioplayerActivity(String loadedBroadcast, String notLoadedBroadcast, String expandedBroadcast) {
        this.loadedBroadcast = loadedBroadcast;
        this.notLoadedBroadcast = notLoadedBroadcast;
        this.expandedBroadcast = expandedBroadcast;
    }

    abstract Intent newLoadIntent(String filename);

    abstract Intent newExpandIntent();

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract Fetcher.FetchCallback newFetchCallback(AudioItem item);

    abstract TrackInfoListener newTrackInfoListener(AudioItem item);

    /**
     * Shows the item's info without tags.
     */
    abstract Runnable newTrackInfoRunnable(AudioItem item);

    abstract Runnable newTrackInfoFailure();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        grid = findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        grid.setAdapter(new TrackAdapter());
        IntentFilter filter = new IntentFilter(loadedBroadcast);
        filter.addAction(notLoadedBroadcast);
        filter.addAction(expandedBroadcast);
        // the managers' broadcasts carry the default category
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(newLoadIntent(PLAYLIST_FILE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * NOT_LOADED (no saved playlist yet): a new one is expanded from the playlist arrays and saved;
     * LOADED or EXPANDED: the grid shows the manager's current playlist.
     */
    private void onPlaylistBroadcast(String action) {
        if (notLoadedBroadcast.equals(action)) {
            setCurrentPlaylist(new Playlist(PLAYLIST_FILE, getString(R.string.app_name)));
            startService(newExpandIntent());
        } else {
            playlist = getCurrentPlaylist();
            grid.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The manager's EXPAND intent, under its own action and extra names, for the playlist arrays,
     * saving the result to the playlist file.
     */
    final Intent expandIntent(Class<?> manager, String action, String filesKey, String titlesKey,
            String descriptionsKey, String trackTypesKey, String saveKey, String filenameKey) {
        return new Intent(action, null, this, manager)
                .putExtra(filesKey, R.array.playlist_files)
                .putExtra(titlesKey, R.array.playlist_titles)
                .putExtra(descriptionsKey, R.array.playlist_descriptions)
                .putExtra(trackTypesKey, R.array.playlist_track_types)
                .putExtra(saveKey, true)
                .putExtra(filenameKey, PLAYLIST_FILE);
    }

    /**
     * An I/O failure goes to the item's fetch callback, code -1.
     */
    void play(AudioItem item, FetchResult fetchResult) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(fetchResult.location);
            player.prepareAsync();
        } catch (IOException e) {
            newFetchCallback(item).onFetchFailed(e.toString(), Fetcher.ERROR_IO);
        }
    }

    /**
     * Dialog 3 shows while a worker thread reads the tags; a stream is not read.
     */
    void requestTrackInfo(final AudioItem item) {
        showDialog(DIALOG_READING_TRACK_INFO);
        if (TRACK_TYPE_STREAM.equals(item.trackType)) {
            newTrackInfoRunnable(item).run();
            return;
        }
        final TrackInfoListener listener = newTrackInfoListener(item);
        final Runnable failure = newTrackInfoFailure();
        new Thread(() -> {
            try {
                final TrackInfo trackInfo = readTags(item.path);
                handler.post(() -> listener.onTrackInfo(trackInfo));
            } catch (RuntimeException e) {
                handler.post(failure);
            }
        }).start();
    }

    /**
     * Null when the file has none of the tags.
     */
    static TrackInfo readTags(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (URLUtil.isNetworkUrl(path)) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            trackInfo.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            trackInfo.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            trackInfo.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            trackInfo.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (trackInfo.artist == null && trackInfo.title == null && trackInfo.album == null
                    && trackInfo.genre == null && trackInfo.year == null) {
                return null;
            }
            return trackInfo;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // the tags are read already
            }
        }
    }

    /**
     * Dialog 2's text: the fields that are set, one a line.
     */
    void makeInfoText(String... fields) {
        List<String> lines = new ArrayList<>();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                lines.add(field);
            }
        }
        infoText = TextUtils.join("\n", lines);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        if (id == DIALOG_READING_TRACK_INFO) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.reading_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A track's title; a tap plays it, a long press shows its info.
     */
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return playlist == null ? 0 : playlist.tracks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.track, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = playlist.tracks.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(item.title);
            view.setOnClickListener(v -> Fetcher.fetch(item, newFetchCallback(item)));
            view.setOnLongClickListener(v -> {
                requestTrackInfo(item);
                return true;
            });
        }
    }
}
