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

/**
 * Um service que corre num thread separado e trata as seguintes ações:
 *
 * 1)	ACTION_LOAD -- lê uma playlist de um arquivo para um objeto Playlist,
 * 		que é passado para o AudioService.
 *
 * 2)	ACTION_EXPAND -- expande a Playlist carregada com os arrays de recursos
 * 		indicados no Intent, e pode opcionalmente gravar o resultado num arquivo.
 *
 * 3)	ACTION_SAVE -- grava num arquivo a Playlist que está carregada em memória.
 *
 * 4)	ACTION_CANCEL -- cancela as ações ACTION_LOAD e ACTION_EXPAND em curso
 * 		(tratada no método onStartCommand).
 *
 * Os resultados são enviados ao front-end por broadcasts locais.
 */
public class PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes this on the worker thread.
	 */
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced on every load and save; the main thread reads it to cancel whichever loader is
	 * current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives a service instance and is shared by every caller of setLoadedPlaylist
	 * and getLoadedPlaylist, with no locking.
	 */
	private static Playlist loadedPlaylist;

	/*
	 * Constantes do PlaylistManager:
	 */

	// nome da SharedPreference do PlaylistManager
	private static final String SP_PREFIX =	"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865404_93a271c702.PlaylistManager";
	public static String getActionPrefix() {return ACTION_PREFIX;}
	public static final String SAVED_STATUS = "STATUS";// nome da SharedPreference que contém o status

	// idade máxima por omissão de uma playlist carregada (24 horas)
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/*
	 * Parâmetros do Intent:
	 */
	private static final String EXTRA_PREFIX =	"com.brivatro.biblie.reina.valera1960.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME =			    EXTRA_PREFIX+"FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS =	EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =	EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = 	    EXTRA_PREFIX+"FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 	    EXTRA_PREFIX+"TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =	EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =	EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS =			    EXTRA_PREFIX+"STATUS";
	private static final String EXTRA_PLAYLIST_ID =		    EXTRA_PREFIX+"PLAYLIST_ID";

	/*
	 * ACTIONS do Intent para o Serviço:
	 */
	private static final String ACTION_PREFIX =		"com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865404_93a271c702.PlaylistManager.";
	public static final String ACTION_LOAD =        ACTION_PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND =  	ACTION_PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE =		ACTION_PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL =		ACTION_PREFIX+"action.CANCEL";

	/*
	 * Broadcasts de saida para o PlaylistManager:
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =		ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =	ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =	ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =		ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =				ACTION_PREFIX+"broadcast.ERROR";

	//fim das constantes do PlaylistManager

	public PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1608865404_93a271c702_PlaylistManager");
		// Memory-only until the first setStatus; the shared preference keeps whatever value was
		// written last.
		this.status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Cria um Intent para iniciar uma operação ACTION_LOAD da playlist guardada
	 * no arquivo playlistFilename, sem limite de idade.
	 *
	 * @param playlistFilename Filename da playlist a ser carregada.
	 * @return O Intent que inicia a operação acima.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename){
		Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null,
				context, PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, playlistFilename);
		// 0 disables the age check, because loadPlaylist only applies a limit when it is positive.
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Lê a playlist do arquivo, se não tiver mais de maxAgeMillis milissegundos
	 * (sem limite quando maxAgeMillis não é positivo).
	 *
	 * @return Uma referencia para a Playlist solicitada, ou NULL caso esteja desatualizada ou
	 * ocorra uma falha.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus errStatus = null;

		loader= new Playlist.PlaylistLoader();

		if (loader != null)
			try {
				// Taken before loading. If load sets timestamp from the file, a timestamp newer
				// than now gives a negative age, which counts as stale.
				long now= System.currentTimeMillis();
				loader.load(this, playlistFilename);

				if ( !loader.isCancelled() && !loader.isFailed()){
					long age = now - loader.timestamp;
					// Example: with maxAgeMillis 86400000, an age of 90000000 is STALE and 1000 is
					// FRESH. A negative age is stale only while a limit is set.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent checks for
						// cancellation, so a load cancelled late may still reach it.
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (FileNotFoundException e) {
				// A missing file is expected, so no stack trace; the method returns null.
				errStatus= PlaylistStatus.NOT_FOUND;

			} catch (IOException e) {
				e.printStackTrace();
				errStatus= PlaylistStatus.ERROR_LOADING;
			}

		// A cancelled or failed load that threw nothing leaves status at LOADING, as set by the
		// caller.
		if (errStatus != null)
			setStatus(errStatus);

		return playlist;
	}


	/**
	 * Obtem o status atual do PlaylistManager, guardado na
	 * SharedPreference "com.brivatro.biblie.reina.valera1960.Shoutcastradio_1608865404_93a271c702.PlaylistManager",
	 * e retorna PlaylistStatus.UNKNOWN se o valor não está definido.
	 *
	 * @param wrapper Contexto usado para aceder à SharedPreference.
	 *
	 * @return O último status definido, ou PlaylistStatus.UNKNOWN se a SharedPreference
	 * não estiver disponível ou não contiver o status.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status= PlaylistStatus.UNKNOWN;

		SharedPreferences sp =
				wrapper.getSharedPreferences(
						PlaylistManager.SP_PREFIX, Context.MODE_PRIVATE);

		// The stored text must be a PlaylistStatus constant name, or valueOf throws
		// IllegalArgumentException. The default passed to getString is not used, because of the
		// contains check.
		if (sp != null  &&  sp.contains(PlaylistManager.SAVED_STATUS))
			status= PlaylistStatus.valueOf(
					sp.getString(PlaylistManager.SAVED_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		return status;
	}


	/**
	 * Se o PlaylistManager estiver em processo de expansão.
	 *
	 * @see		#readStatus(ContextWrapper)
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		// Read from preferences, so it returns the last written status even after the service has
		// stopped. A process that dies mid-load leaves LOADING stored.
		return	readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}


	/**
	 * Se o PlaylistManager estiver em processo de carregamento ou expansão.
	 *
	 * @see		#readStatus(ContextWrapper)
	 */
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus s = readStatus(wrapper);
		return	s == PlaylistStatus.LOADING  ||  s == PlaylistStatus.EXPANDING;
	}


	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus s = readStatus(wrapper);
		// EXPANDING also counts as saving here.
		return	s == PlaylistStatus.SAVING  ||  s == PlaylistStatus.EXPANDING;
	}

	/**
	 * Armazena a playlist carregada em memoria para uso posterior na ação
	 * ACTION_SAVE e na ação ACTION_EXPAND.
	 *
	 * @param playlist 	Ultima playlist carregada naquele momento.
	 */
	static void setLoadedPlaylist(Playlist playlist){
		loadedPlaylist= playlist;
	}

	static Playlist getLoadedPlaylist(){
		return loadedPlaylist;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, and they run only from onHandleIntent, after onCreate.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// interrompe o loader ativo, exceto durante uma gravação
		if (status != PlaylistStatus.SAVING) {
			if ( loader != null ) {
				// Only a loader that is reading or writing is marked cancelled.
				if (loader.isRunning())
					loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// The expander is cancelled in any status, including SAVING.
		if (expander != null)
			if (!expander.isPending())
				expander.cancel();

		super.onDestroy();
	}

	/**
	 * Define o status do PlaylistManager, e reflete as mudanças no SharedPreference
	 *
	 * @param status novo status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds EXTRA_STATUS in broadcasts. The preference copy serves readStatus for
		// other components.
		this.status= status;
		putStatus(PlaylistManager.SAVED_STATUS, status);
	}


	/**
	 * Insere o novo valor do status em SharedPreference para ser lido mais tarde
	 * com o método readStatus(...)
	 *
	 * @see #readStatus(ContextWrapper)
	 */
	private  void putStatus(String key, PlaylistStatus status){

		SharedPreferences sp =
				getSharedPreferences(
						PlaylistManager.SP_PREFIX, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor =sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a readStatus after
				// setStatus returns the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Grava o objeto playlist em um arquivo especificado.
	 *
	 * @see #setStatus(PlaylistStatus)
	 * @see #broadcastManager
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename is rejected before any file access. An empty name is still
		// sent, because only null is left out of the error broadcast.
		if (playlist == null  ||  filename == null  ||  "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, so a later onDestroy sees this saving loader, which it leaves
			// running while status is SAVING.
			loader= new Playlist.PlaylistLoader(playlist);

			if (loader != null)
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);

				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		}
	}


	/**
	 * Transmite a playlist carregada para o front-end e guarda-a como a
	 * playlist carregada em memória.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String playlistFile) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers calling getLoadedPlaylist get this playlist.
		loadedPlaylist= playlist;
		i.putExtra(EXTRA_FILENAME, playlistFile);
		// playlist must not be null; onHandleIntent checks this before calling.
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}


	/**
	 * Transmite para o front-end que a playlist não foi carregada, com o status atual.
	 */
	private void broadcastPlaylistNotLoaded(String playlistFile) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING after a silent
		// failure.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, playlistFile);
		broadcastManager.sendBroadcast(i);
	}


	/**
	 * Transmite a playlist expandida para o front-end e guarda-a como a
	 * playlist carregada em memória.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist= playlist;
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}


	/**
	 * transmite os resultados para o front-end (BroadcastReceiver nas atividades)
	 *
	 * @param playlistFile o filename onde a Playlist foi gravada.
	 */
	private void broadcastPlaylistSaved(String playlistFile) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, playlistFile);
		broadcastManager.sendBroadcast(i);
	}


	/**
	 * transmite resultados de erro para o front-end (BroadcastReceiver nas atividades)
	 *
	 * @param filename arquivo da playlist, incluído quando não é nulo.
	 *
	 * @param playlistId ID da playlist, incluído quando não é nulo (nulo nas ações de ACTION_LOAD).
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);				// ação das mensagens de erro
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());		// ultimo status da Playlist
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);	// arquivo da playlist
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);	// ID da playlist
		broadcastManager.sendBroadcast(i);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread, because the worker thread is busy with the action being
		// cancelled. cancelled is never cleared, so later loads in this instance report
		// CANCELLED_LOADING.
		if (intent != null  &&  ACTION_CANCEL.equals(intent.getAction())) {
			cancelled= true;
			if (loader != null)
				loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();  // cancelado o trabalho de expansão/carregamento
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Processa a ação pedida (ACTION_LOAD, ACTION_EXPAND ou ACTION_SAVE)
	 * no "worker thread" do IntentService, enviando os resultados por broadcasts.
	 *
	 * @see #onStartCommand
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;

		if (intent != null) {
			final String action= intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename= intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				// Without the extra the limit is 24 hours; createLoadIntent passes 0 for no limit.
				final long maxAgeMillis= intent.getLongExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null  ||  "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					playlist= loadPlaylist(filename, maxAgeMillis);

					if ( ! cancelled && ( loader == null || ! loader.isCancelled() )
							&& ( expander == null || ! expander.isCancelled() )) {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);	// resultado bem-sucedido
							// These returns skip the cancellation branch below.
							return;
						} else {
							broadcastPlaylistNotLoaded(filename);
							return;
						}
					}

					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a concurrent setLoadedPlaylist cannot change the source during
				// expansion.
				final Playlist source= loadedPlaylist;

				if (source != null) {
					String playlistId= source.id;
					// A missing extra gives ID 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesId= intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesId= intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descrId= intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId= intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename= intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
					// A null filename still allows saveAfter, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfter= (!"".equals(filename) ) &&
							intent.getBooleanExtra(
									PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
									false);
					Resources resources;

					// Cancelled before an expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else if (source == null  ||  (resources= getResources()) == null)
						playlist= null;
					else if ( (expander= new Playlist.PlaylistExpander(source.id, source.name)) == null )
						playlist= null;
					else {
						String[] files= resources.getStringArray(filesId);
						String[] titles= resources.getStringArray(titlesId);
						String[] descr= resources.getStringArray(descrId);
						String[] trackTypes= resources.getStringArray(trackTypesId);

						Playlist.PlaylistExpander exp= expander;
						exp.description = source.description;
						exp.author = source.author;
						exp.category = source.category;
						exp.artwork = source.artwork;

						playlist= exp.expand(files, titles, descr, trackTypes).build();
					}

					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);	// notifica o AudioService com a playlist expandida
							// This replaces loadedPlaylist with the expanded playlist.
							broadcastPlaylistExpanded(playlist);// resultado bem-sucedido

							// Saving runs after the EXPANDED broadcast, so status moves on to
							// SAVING and then to SAVED or ERROR_SAVING.
							if (saveAfter)
								savePlaylist(playlist, filename);
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when no playlist is loaded.
				setStatus(PlaylistStatus.SAVING);
				playlist= loadedPlaylist;
				final String filename= intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// tratada em onStartCommand
			}
		}
	}

}
