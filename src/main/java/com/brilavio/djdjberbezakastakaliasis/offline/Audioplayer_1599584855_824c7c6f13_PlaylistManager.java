/*
 * Runs playlist loading, expansion and saving as queued intents on an IntentService worker thread,
 * reporting each outcome through LocalBroadcastManager broadcasts. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll progress through getStatus and its helpers without binding to the service. A successful
 * load or expansion becomes the static current playlist, which EXPAND and SAVE then work on, so
 * EXPAND needs an earlier LOAD or setCurrentPlaylist call. A CANCEL intent is acted on in
 * onStartCommand, and the worker checks the resulting marks after loading or expanding.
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

public class Audioplayer_1599584855_824c7c6f13_PlaylistManager extends IntentService
{
  /*
   * preferences name and service actions
   */
  private static final String PLAYLIST_PREFERENCES_NAME = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager";
  /**
   * These strings pick the branch in onHandleIntent; ACTION_CANCEL is also examined earlier, in
   * onStartCommand.
   */
  static final String ACTION_LOAD = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.action.LOAD";
  static final String ACTION_SAVE = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.action.SAVE";
  static final String ACTION_EXPAND = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.action.EXPAND";
  static final String ACTION_CANCEL = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.action.CANCEL";
  /*
   * broadcasts
   */
  static final String BROADCAST_PLAYLIST_LOADED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_SAVED = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.broadcast.PLAYLIST_SAVED";
  /*
   * extra keys
   */
  static final String EXTRA_FILENAME = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_PLAYLIST_ID = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /*
   * status keys (used in BROADCAST_ERROR extras and the preferences)
   */
  static final String EXTRA_STATUS = "com.brilavio.djdjberbezakastakaliasis.offline.PlaylistManager.extra.STATUS";
  /**
   * Preference key under which the status is stored, distinct from EXTRA_STATUS, which only names
   * the broadcast extra; getStatus and setStatus both use this key.
   */
  static final String EXTRA_STATUS_KEY = "STATUS";
  static final String BROADCAST_ERROR = "com.brilavio.djdjberbezakastakaliasis.offline.Audioplayer_1599584855_824c7c6f13.PlaylistManager.broadcast.ERROR";
  // the current loaded playlist
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  // runs on the IntentService's background thread
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the worker thread but marked cancelled from onStartCommand and onDestroy, which run
   * on the main thread; loader holds the PlaylistFile of the latest load or save.
   */
  private volatile Playlist.PlaylistFile loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Never cleared in this class, so once a CANCEL arrives every later LOAD or EXPAND handled by
   * this instance takes its cancelled branch.
   */
  private volatile boolean cancelled;

  public Audioplayer_1599584855_824c7c6f13_PlaylistManager()
  {
    super("Audioplayer_1599584855_824c7c6f13_PlaylistManager");
  }

  /**
   * The zero max age makes loadPlaylist skip its age check, whereas a LOAD intent without this
   * extra gets a one-day limit.
   */
  static Intent newLoadIntent(final Context context, final String filename)
  {
    // create an intent that starts this service to load the playlist
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599584855_824c7c6f13_PlaylistManager.class);
    // set the filename
    intent.putExtra(EXTRA_FILENAME, filename);
    // set the maximum age in milliseconds, which is zero so that
    // the age of the playlist is irrelevant
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * @return the playlist or null if it could not be loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs)
  {
    // The outcome is left in the status field (FRESH, STALE, NOT_FOUND or ERROR_LOADING), which
    // onHandleIntent reads to build its NOT_LOADED broadcast.
    Playlist playlist = null;
    loader = new Playlist.PlaylistFile();
    if (loader != null)
    {
      try
      {
        // Taken before open, so time spent opening the file is not added to the age.
        long now = System.currentTimeMillis();
        // open the playlist file
        loader.open(this, filename);
        // A failed open is reported as ERROR_LOADING, and the isFailed test below then skips
        // loading.
        if (loader.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        // stop if cancelled or failed
        if (!loader.isCancelled() && !loader.isFailed())
        {
          // Example with the one-day default of 86,400,000 ms: a timestamp 7,200,000 ms old passes
          // and loads as FRESH, one 172,800,000 ms old is STALE, and one in the future gives a
          // negative age and is STALE too.
          long age = now - loader.timestamp;
          // a negative age means the timestamp lies in the future
          if (maxAgeInMilliSecs <= 0 || (age >= 0 && age <= maxAgeInMilliSecs))
          {
            // load the tracks
            playlist = loader.load(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService receives the playlist here, before onHandleIntent checks for
            // cancellation and before it becomes the current playlist.
            AudioService.onPlaylistLoaded(playlist);
          }
          else
            setStatus(PlaylistStatus.STALE);
        }
      } catch (FileNotFoundException e)
      {
          // Caught before IOException, its superclass; with the order reversed a missing file
          // would be reported as ERROR_LOADING.
          setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e1)
      {
        e1.printStackTrace();
        // Also covers an IOException thrown by load after a successful open, so playlist stays
        // null.
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // If open leaves the loader cancelled, no status is set here, so it stays LOADING and null is
    // returned.
    return playlist;
  }

  static PlaylistStatus getStatus(ContextWrapper cw)
  {
    // Returns UNKNOWN when no status was ever stored; PlaylistStatus.valueOf throws
    // IllegalArgumentException for a stored string that is not a constant name, and setStatus
    // stores only name() values.
    PlaylistStatus ret = PlaylistStatus.UNKNOWN;
    SharedPreferences pref = cw.getSharedPreferences(PLAYLIST_PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (pref != null)
    {
      if (pref.contains(EXTRA_STATUS_KEY))
        ret = PlaylistStatus.valueOf(pref.getString(EXTRA_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return ret;
  }

  /**
   * The preferences name this class reads and writes the status under.
   */
  public static String getPreferencesName()
  {
    return PLAYLIST_PREFERENCES_NAME;
  }

  /**
   * These helpers read the persisted value, so they answer even when no service instance is
   * running and report the last status written.
   */
  static boolean isExpanding(ContextWrapper cw)
  {
    return getStatus(cw) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      // onStartCommand runs on the main thread before IntentService queues the intent, so a CANCEL
      // takes effect while onHandleIntent is still busy with an earlier intent.
      if (ACTION_CANCEL.equals(action))
      {
        // cancel the service at the first opportunity
        cancelled = true;
        if (loader != null)
        {
          loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }
        // Stopping leads to onDestroy, which cancels a loader or expander still running.
        stopSelf();
      }
    }
    // The super call still queues the CANCEL intent, so it also reaches onHandleIntent, where it
    // does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      //  set status to loading
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // one day
      final long defaultMaxAge = DateUtils.DAY_IN_MILLIS;
      final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultMaxAge);
      // broadcastError omits the filename extra only when filename is null.
      if (filename == null || "".equals(filename))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        // error loading
        broadcastError(filename, null);
        return;
      }
      // load the playlist
      Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
      // don't broadcast if cancelled
      if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        // cancelled loading
        broadcastError(filename, null);
        return;
      }
      // put the filename into an intent & broadcast it to the listening receivers
      if (playlist != null)
      {
        // broadcast an intent
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // set the current playlist
        setCurrentPlaylist(playlist);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
      else
      {
        // broadcast an intent
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is NOT_FOUND, STALE or ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
    }
    else
      if (ACTION_EXPAND.equals(action))
      {
        //  set status to expanding
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on the current playlist; without one it ends with ERROR_EXPANDING and an
        // error broadcast carrying neither filename nor playlist id.
        Playlist playlist = getCurrentPlaylist();
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // error expanding
          broadcastError(null, null);
          return;
        }
        String playlistId = playlist.id;
        // Missing resource-id extras default to 0, for which Resources.getStringArray throws
        // Resources.NotFoundException, and nothing here catches it.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null filename still passes the empty-string test, so with the save flag set
        // savePlaylist is called and reports ERROR_SAVING; only an empty filename turns saving
        // off.
        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist expandedPlaylist = null;
        // Checked before any resource work, so a CANCEL that arrived earlier skips expansion
        // entirely.
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          // cancelled expanding
          broadcastError(null, playlist.id);
          return;
        }
        // expand the playlist
        else if (playlist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // keep the original playlist's id and name
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expander != null)
            {
              // fetch resources
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              // copy the playlist's settings to the expander
              expander.defaultTrackType = playlist.defaultTrackType;
              expander.category = playlist.category;
              expander.description = playlist.description;
              expander.source = playlist.source;
              // expand the playlist
              expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // don't broadcast if cancelled
        if (expander != null && expander.isCancelled())
        {
          // Reached when the expander was cancelled during addTracks or build, even if build still
          // returned a playlist, which is then discarded; playlistId was taken before expansion.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          // cancelled expanding
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          // EXPANDED lasts only until a save below, which overwrites it with SAVING and then SAVED
          // or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          // pass the expanded playlist on to the audio service
          AudioService.onPlaylistExpanded(expandedPlaylist);
          // broadcast the expanded playlist to the listening receivers
          if (expandedPlaylist != null)
          {
            // broadcast an intent
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // broadcast the expanded playlist instead of the older unexpanded one
            playlist = expandedPlaylist;
            // set the current playlist
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          // save if specified
          if (saveAfterExpanding)
          {
            // Saves the expanded playlist, because playlist was reassigned above.
            savePlaylist(playlist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // error expanding
          broadcastError(null, playlistId);
          return;
        }
      }
      else
        if (ACTION_SAVE.equals(action))
        {
          //  set status to saving
          setStatus(PlaylistStatus.SAVING);
          // With no current playlist, savePlaylist reports ERROR_SAVING.
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // save the playlist
          savePlaylist(getCurrentPlaylist(), filename);
        }
        else
          if (ACTION_CANCEL.equals(action))
          {
            // cancelling is handled in onStartCommand
          }
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, a null filename or an empty filename goes straight to the ERROR_SAVING
    // tail.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // save the playlist
      setStatus(PlaylistStatus.SAVING);
      // create a loader and save the tracks
      loader = new Playlist.PlaylistFile(playlist);
      if (loader != null)
      {
        try
        {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          // broadcast an intent
          broadcastPlaylistSaved(filename);
          // Returning here skips the error tail, which every other path through this method
          // reaches.
          return;
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // error saving
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastError(String filename, String playlistId)
  {
    // An error has occurred
    Intent intent = new Intent();
    // The status extra is read from the field, so each caller sets the status first, as every call
    // site here does; null filename or id leaves that extra out.
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null)
    {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onDestroy()
  {
    // stop a loader still running unless saving, and any expander still running
    if (status != PlaylistStatus.SAVING)
    {
      if (loader != null && (loader.isRunning() || loader.isPending()))
      {
        loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  private void setStatus(PlaylistStatus status)
  {
    // The field is set first so broadcastError and the NOT_LOADED branch read the new value; the
    // persisted copy is what getStatus returns to other components.
    this.status = status;
    saveStatus(EXTRA_STATUS_KEY, status);
  }

  /**
   * Persist the status under the given key
   */
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences pref = getSharedPreferences(PLAYLIST_PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (pref != null)
    {
      SharedPreferences.Editor editor = pref.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit() writes synchronously
        editor.commit();
      }
    }
  }
}
