/*
 * Runs playlist loading, expanding and saving as queued background requests, and reports each
 * outcome as a local broadcast. Each step's status is kept in a field and also in shared
 * preferences, so other components can query it through the static status checks. A load reads a
 * playlist file, rejects it if it is older than the allowed age, and publishes it as the shared
 * current playlist. An expand builds a larger playlist from the current one plus track arrays
 * taken from resources, and may then save it; a save writes the current playlist to a file. Cancel
 * requests act at once from onStartCommand, before the queue reaches them, by flagging the running
 * loader or expander.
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

public class Audioplayer_1599584851_ee502555cd_PlaylistManager extends IntentService {

	/**
	 * Shared by the action names, the broadcast names and the preferences file name.
	 */
	private static final String PACKAGENAMEPREFIX = "com.sampleapps.djdjberbezakastakaliasis.offline.Audioplayer_1599584851_ee502555cd.PlaylistManager";

	// Intent extras use a shorter prefix than actions, broadcasts and preferences
	static final String EXTRA_PREFIX = "com.sampleapps.djdjberbezakastakaliasis.offline.PlaylistManager";

	/**
	 * Last value given to setStatus; volatile because the worker thread writes it while onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Only ever set to true, so once a cancel arrives, every later load or expand handled by this
	 * same service instance also reports as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in a field so that a cancel request and onDestroy can reach the loader or saver
	 * currently in use.
	 */
	private volatile Playlist.PlaylistFile playlistFile;

	private volatile Playlist.PlaylistExpander playlistExpander;

	static final String ACTION_LOAD = PACKAGENAMEPREFIX + ".action.LOAD";
	static final String ACTION_EXPAND = PACKAGENAMEPREFIX + ".action.EXPAND";
	static final String ACTION_CANCEL = PACKAGENAMEPREFIX + ".action.CANCEL";
	static final String ACTION_SAVE = PACKAGENAMEPREFIX + ".action.SAVE";

	static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";

	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static final String BROADCAST_ACTION_PLAYLIST_LOADED = PACKAGENAMEPREFIX + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = PACKAGENAMEPREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String SHARED_PREFS_NAME = PACKAGENAMEPREFIX;
	static final String BROADCAST_ACTION_EXPANDED = PACKAGENAMEPREFIX + ".broadcast.PLAYLIST_EXPANDED";

	static final String BROADCAST_PLAYLIST_SAVED = PACKAGENAMEPREFIX + ".broadcast.PLAYLIST_SAVED";

	static final String BROADCAST_ERROR = PACKAGENAMEPREFIX + ".broadcast.ERROR";

	private static final String SHARED_PREFS_STATUS = "STATUS";

	/**
	 * Static, so it outlives a single service instance. EXPAND and SAVE read it, so a successful
	 * load or a setPlaylist call must come first.
	 */
	private static Playlist currentPlaylist;

	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so the answer still reflects the last
	 * written state after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading too, and isSaving also counts it, because an expand can end in a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context) {

		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {

		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1599584851_ee502555cd_PlaylistManager() {
		super("Audioplayer_1599584851_ee502555cd_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread for each request, while onHandleIntent runs
		// requests one at a time on a worker thread. Handling cancel here lets it reach a load or
		// expand that is already running.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still queued by super; the matching branch in onHandleIntent does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, the file object is left alone so an in-progress save is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}

		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	static Intent createLoadIntent(Context context, String playlistFilename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599584851_ee502555cd_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
		// whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a file older than one day counts as stale.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// For an empty name the error broadcast still carries the empty filename; for a
				// missing name the filename extra is omitted.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {

					Playlist playlist = loadPlaylist(fileName, maxAge);

					// A cancel takes priority over the result, so even a successfully read
					// playlist is discarded and the status is overwritten with CANCELLED_LOADING.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {

						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced only on success, so a failed load leaves the previous
							// playlist in place.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {

						// Carries the status that loadPlaylist left, such as STALE or NOT_FOUND,
						// so receivers can tell why nothing was loaded.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					// All four ids must be supplied. A missing extra yields 0, and getStringArray
					// throws Resources.NotFoundException for an id that does not exist.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, because "".equals(null) is false.
					// savePlaylist then rejects it, ending in ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Checked before any work, so a cancel that arrived earlier skips building
					// entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies these four fields from the source playlist so the built
								// playlist keeps them.
								playlistExpander.fan = playlist.fan;
								playlistExpander.thumbUrl = playlist.thumbUrl;
								playlistExpander.title = playlist.title;
								playlistExpander.art = playlist.art;

								expandedPlaylist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked again after building, because onStartCommand or onDestroy can cancel
					// the expander while tracks are being added.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// The order matters: status, then AudioService, then the broadcast, then
						// the optional save. Receivers of the EXPANDED broadcast can therefore see
						// SAVING or SAVED afterwards.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// A later SAVE request therefore writes the expanded playlist rather
							// than the original one.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Reached when no playlist was built, for example when getResources
						// returned null or build returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Writes whatever is current; if nothing has been loaded, savePlaylist ends in
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/**
	 * Returns null when the file is stale, missing or unreadable, and the status says which. A
	 * read that reports cancelled also returns null, but leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistFile();

		if (playlistFile != null) {
			try {
				// Taken before opening, so staleness is measured from the start of the request.
				long loadStart = System.currentTimeMillis();
				playlistFile.open(this, fileName);
				if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// For example, with maxAge 86,400,000 a file stamped 90,000,000 ms earlier is
					// stale. A timestamp in the future gives a negative value, which is also
					// treated as stale.
					long staleness = (loadStart - playlistFile.timestamp);
					if (maxAge > 0
							&& (staleness < 0 || staleness > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.load(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, because FileNotFoundException is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		// With no stored key the result is UNKNOWN. valueOf throws IllegalArgumentException for a
		// stored string that matches no enum name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(SHARED_PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast. An IOException falls through to the same path.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new Playlist.PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps a successful save off the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcastError and onDestroy, and the preference feeds the static
		// checks, so the two are always updated together.
		this.status = status;
		saveStatus(SHARED_PREFS_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}

	private void saveStatus(String name, PlaylistStatus status) {

		SharedPreferences sharedPrefs = getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes to storage before returning, on the worker thread, so readStatus
				// elsewhere sees the new value once setStatus returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Always includes the current status name, so receivers can tell a cancel from an error.
		// The filename and id are added only when non-null.
		errorIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Includes the trailing dot. It matches the start of every action and broadcast name, but not
	 * the extras, which use EXTRA_PREFIX.
	 */
	public static String getBroadcastPrefix() {
		return PACKAGENAMEPREFIX + ".";
	}

}
