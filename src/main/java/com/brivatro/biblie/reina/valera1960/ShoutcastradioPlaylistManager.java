/*
 * Background service that loads, expands and saves a playlist on one worker thread, keeping a
 * status that it mirrors into private shared preferences and reporting each outcome as a local
 * broadcast. LOAD reads a file and may reject it as stale, EXPAND builds a fuller playlist from
 * four string-array resources and the playlist kept by a prior load, and SAVE writes the kept
 * playlist to a file. CANCEL is caught in onStartCommand on the main thread, which flips flags
 * that the worker checks after its steps. Other components follow progress through the static
 * status helpers and getPlaylist.
 */
package com.brivatro.biblie.reina.valera1960;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService
{
   //Actions that this intent service can perform:
   static final String ACTION_LOAD                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.action.LOAD";
   private static final String ACTION_EXPAND                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.action.EXPAND";
   private static final String ACTION_SAVE                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.action.SAVE";
   private static final String ACTION_CANCEL                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.action.CANCEL";

   //Extras for the intents:
   static final String
       EXTRA_FILENAME                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILENAME";
   private static final String
     EXTRA_MAX_AGE_MILLISECS                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.MAX_AGE_MILLISECS",
     EXTRA_FILES_RES_ID                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.FILES_RES_ID",
     EXTRA_TITLES_RES_ID                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TITLES_RES_ID",
     EXTRA_DESCRIPTIONS_RES_ID                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
     EXTRA_TRACK_TYPES_RES_ID                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.TRACK_TYPES_RES_ID",
     EXTRA_SAVE_AFTER_EXPANDING                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   
   //Broadcasts that this intent service will publish:
   /*package*/ final static String
       BROADCAST_PLAYLIST_LOADED                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.broadcast.PLAYLIST_LOADED",
       BROADCAST_PLAYLIST_NOT_LOADED                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
       BROADCAST_PLAYLIST_EXPANDED                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
       BROADCAST_PLAYLIST_SAVED                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.broadcast.PLAYLIST_SAVED",
       BROADCAST_ERROR                 = "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.broadcast.ERROR";

   /*package*/ final static String
       EXTRA_STATUS                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.STATUS",
       EXTRA_PLAYLIST_ID                 = "com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.PLAYLIST_ID";

   /**
    * Static, so it outlives each service instance; set by setPlaylist and by the loaded and
    * expanded broadcasts, and read by EXPAND, SAVE and getPlaylist.
    */
   private static Playlist loadedPlaylist = null;
   /**
    * These four fields are volatile because onStartCommand and onDestroy touch them on the main
    * thread while onHandleIntent runs on the worker thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * The error and not-loaded broadcasts copy this value's name into EXTRA_STATUS.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set only by a CANCEL intent and never cleared on this instance.
    */
   private volatile boolean cancelled;

   private LocalBroadcastManager broadcastManager;

   public ShoutcastradioPlaylistManager()
   {
      // The name is given to the service's worker thread.
      super("Shoutcastradio_1608865133_0cc820a554_PlaylistManager");
   }
   
   /*package*/ static Intent createLoadIntent(Context context, String fileName)
   {
      Intent result = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
      result.putExtra(EXTRA_FILENAME, fileName);
      // A max age of 0 turns off the staleness check, so a file loaded through this intent is
      // accepted however old it is.
      result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return result;
   }

   /**
    * Loads a playlist synchronously.
    * @param fileName The playlist filename to load.
    * @param maxAgeMillisecs The maximum age of the file to consider acceptable. A value
    *    of 0 or less indicates that no age checking will be done.
    */
   private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs)
   {
      Playlist result = null;
      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // Age is measured from before the load starts, so time spent reading the file does not
            // count toward it.
            long start = System.currentTimeMillis();
            loader.load(this, fileName);
            // A cancelled or failed loader sets no status here, so status stays at what the caller
            // set, LOADING in onHandleIntent, and null is returned.
            if (!loader.isCancelled() && !loader.isFailed())
            {
               //File's okay:
               final long age = start - loader.timestamp;
               // A timestamp later than start gives a negative age and counts as stale. Example:
               // max age 86400000 and a file stamped 90000000 ms before start gives age 90000000,
               // so status becomes STALE and null is returned.
               boolean staleAge = maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs);
               if (!staleAge)
               {
                  result = loader.createPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
                  AudioService.onPlaylistLoaded(result);
               }
               else
                   setStatus(PlaylistStatus.STALE);
            }
         }
         catch (FileNotFoundException e)
         {
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return result;
   }

   /*package*/ static PlaylistStatus readStatus(ContextWrapper contextWrapper)
   {
      // UNKNOWN is returned when nothing was stored yet; stored text comes from setStatus as a
      // PlaylistStatus name, and valueOf would throw IllegalArgumentException for any other text.
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences sp = contextWrapper.getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager", ContextWrapper.MODE_PRIVATE);
      if (sp != null && sp.contains("STATUS"))
         result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      return result;
   }

   /**
    * Returns the prefix that the ACTION_ and BROADCAST_ names and the preferences name begin with;
    * the EXTRA_ names do not share it.
    */
   public static String getPrefix() {return "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager.";}

   /*package*/ static void setPlaylist(Playlist p)
   {
      // Lets other code supply the playlist that EXPAND and SAVE will use without running a LOAD.
      loadedPlaylist = p;
   }


   private void savePlaylist(Playlist p, String fileName)
   {
      // A null playlist or a null or empty name skips to ERROR_SAVING and an error broadcast that
      // carries the name only if it is non-null.
      if (p != null && fileName != null && !"".equals(fileName))
      {
         setStatus(PlaylistStatus.SAVING);
         // The loader field now wraps the playlist being saved, so a CANCEL arriving during the
         // save marks this loader cancelled.
         loader = new Playlist.PlaylistLoader(p);
         if (loader == null)
            return;
         try
         {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
            // Success returns here so the error steps below run only on bad arguments or an
            // IOException.
            return;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
   }

   @Override public void onCreate()
   {
      super.onCreate();
      // Every broadcast helper uses this manager, so it must exist before any intent is handled.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override public void onDestroy()
   {
      // While status is SAVING the loader is left alone; otherwise a still-running loader is
      // marked CANCELLED.
      if (status != PlaylistStatus.SAVING) //a save in progress is left to finish.
      {
         if (loader != null && loader.isRunning())
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null)
      {
         // An expander that reports itself pending is not cancelled.
         if (!expander.isPending())
            expander.cancel();
      }
      super.onDestroy();
   }

   @Override protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // LOADING is stored before the filename is checked, so isLoading reports true even for
            // a request that is rejected just after.
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the max age defaults to 86400000 ms, one day; createLoadIntent
            // always supplies 0 instead.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (fileName != null && !"".equals(fileName))
            {
               Playlist p = loadPlaylist(fileName, maxAgeMillisecs);
               // The load counts as cancelled if the CANCEL flag is set, the loader was cancelled,
               // or an expander from an earlier EXPAND on this instance was cancelled; each case
               // gets CANCELLED_LOADING and an error broadcast.
               if (!cancelled && (loader == null || !loader.isCancelled()) &&
                  (this.expander == null || !this.expander.isCancelled()))
               {
                  if (p != null)
                  {
                     broadcastPlaylistLoaded(fileName, p);
                  }
                  else
                  {
                     // A null playlist that was not cancelled is reported as not loaded with
                     // whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                     // ERROR_LOADING.
                     Intent i = new Intent();
                     i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     i.addCategory(Intent.CATEGORY_DEFAULT);
                     i.putExtra(EXTRA_STATUS, status.name());
                     i.putExtra(EXTRA_FILENAME, fileName);
                     broadcastManager.sendBroadcast(i);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(fileName, null);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(fileName, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the playlist kept by a prior load or setPlaylist; with none it ends
            // with ERROR_EXPANDING and an error broadcast with neither file nor id.
            Playlist p = loadedPlaylist;
            String playlistId = null;
            Playlist result = null;
            if (p != null)
               playlistId = p.id;
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }
            // Each resource id defaults to 0 when absent, and getStringArray throws
            // Resources.NotFoundException for an id that names no string array, so all four must
            // be supplied.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename still counts as a save when the flag is set, and savePlaylist then
            // reports ERROR_SAVING; an empty name turns saving off.
            boolean save = !"".equals(fileName) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // A CANCEL that arrived before this point ends the request before any resource is
            // read.
            if (cancelled)
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, p.id);
               return;
            }
            else if (p != null)
            {
               Resources resources = getResources();
               if (resources != null)
               {
                  expander = new Playlist.PlaylistExpander(p.id, p.name);
                  if (expander != null)
                  {
                     String[] mediaURLs = resources.getStringArray(filesResId);
                     String[] titles = resources.getStringArray(titlesResId);
                     String[] descriptions = resources.getStringArray(descriptionsResId);
                     String[] trackTypes = resources.getStringArray(trackTypesResId);
                     final Playlist.PlaylistExpander expander = this.expander;
                     // Metadata the expander does not get from its constructor is copied from the
                     // loaded playlist before the arrays are expanded and built.
                     expander.author = p.author;
                     expander.artwork = p.artwork;
                     expander.description = p.description;
                     expander.category = p.category;
                     result = expander.expand(mediaURLs, titles, descriptions, trackTypes).build();
                  }
               }
            }
            
            // Cancellation is checked before the result, so an expander cancelled mid-run reports
            // CANCELLED_EXPANDING even if it returned a playlist.
            if (this.expander != null && this.expander.isCancelled())
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlistId);
            }
            else if (result != null)
            {
               // EXPANDED is set before AudioService and listeners are told, and the broadcast
               // replaces loadedPlaylist with the expanded result, so a later SAVE writes the
               // expanded version.
               setStatus(PlaylistStatus.EXPANDED);
               AudioService.onPlaylistExpanded(result);
               if (result != null)
               {
                  broadcastPlaylistExpanded(result);
               }
               // Saving runs after the expanded broadcast, so listeners see EXPANDED before SAVED
               // or the saving error.
               if (save)
               {
                  savePlaylist(result, fileName);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, playlistId);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is kept at this moment; with none, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, fileName);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            //Cancellation is handled in onStartCommand.
         }
      }
   }

   /**
    * Runs on the main thread for each start request before it is queued, so CANCEL takes effect at
    * once instead of waiting behind the intent in progress.
    */
   @Override public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         String action = intent.getAction();
         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;
            if (loader != null)
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
               expander.cancel();
            stopSelf();
         }
      }
      // The CANCEL intent is still passed on and queued, where onHandleIntent does nothing with
      // it.
      return super.onStartCommand(intent, flags, startId);
   }

   private void broadcastPlaylistLoaded(final String fileName, final Playlist p)
   {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_LOADED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      // Keeping the playlist here makes it the input for later EXPAND and SAVE requests.
      loadedPlaylist = p;
      i.putExtra(EXTRA_FILENAME, fileName);
      i.putExtra(EXTRA_PLAYLIST_ID, p.id);
      broadcastManager.sendBroadcast(i);
   }

   private void broadcastPlaylistExpanded(final Playlist p)
   {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_EXPANDED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      loadedPlaylist = p;
      i.putExtra(EXTRA_PLAYLIST_ID, p.id);
      broadcastManager.sendBroadcast(i);
   }

   private void broadcastPlaylistSaved(final String fileName)
   {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_SAVED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.putExtra(EXTRA_FILENAME, fileName);
      broadcastManager.sendBroadcast(i);
   }

   private void saveStatus(final String key, final PlaylistStatus status)
   {
      SharedPreferences sp = getSharedPreferences("com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865133_0cc820a554.PlaylistManager", ContextWrapper.MODE_PRIVATE);
      if (sp != null)
      {
         SharedPreferences.Editor e = sp.edit();
         if (e != null)
         {
            e.putString(key, status.name());
            // commit writes synchronously, so a readStatus made right after setStatus returns sees
            // the new value.
            e.commit();
         }
      }
   }

   private void setStatus(PlaylistStatus status)
   {
      // The field feeds this instance's broadcasts while the stored copy serves the static
      // readers, so both are updated together.
      this.status = status;
      saveStatus("STATUS", status);
   }

   private void broadcastError(String fileName, String playlistId)
   {
      Intent i = new Intent();
      i.setAction(BROADCAST_ERROR);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      // EXTRA_STATUS carries the current status, so each caller sets the failure status before
      // calling this.
      i.putExtra(EXTRA_STATUS, status.name());
      if (fileName != null)
         i.putExtra(EXTRA_FILENAME, fileName);
      if (playlistId != null)
         i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      broadcastManager.sendBroadcast(i);
   }

   /*package*/ static Playlist getPlaylist()
   {
      return loadedPlaylist;
   }

   /*package*/ static boolean isExpanding(ContextWrapper contextWrapper)
   {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   /*package*/ static boolean isLoading(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);
      // EXPANDING also counts as loading here.
      return status == PlaylistStatus.LOADING || 
         status == PlaylistStatus.EXPANDING;
   }

   /*package*/ static boolean isSaving(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);
      // EXPANDING counts as saving too, since an expansion can end with a save.
      return status == PlaylistStatus.SAVING ||
         status == PlaylistStatus.EXPANDING;
   }
}
