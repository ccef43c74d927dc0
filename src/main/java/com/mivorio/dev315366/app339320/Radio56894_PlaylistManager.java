package com.mivorio.dev315366.app339320;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous Playlist tasks in a service on a separate handler thread.
 */
public class Radio56894_PlaylistManager extends IntentService {
    /**
     * Clé de la préférence indiquant le statut du chargement ou l'expansion de la playlist courante.
     */
    public final static String PREFERENCE_STATUS = "STATUS";

    /**
     * Constante identifiant l'action de chargement d'une playlist depuis un fichier.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.LOAD";
    /**
     * Constante identifiant l'extra indiquant le nom du fichier contenant la playlist.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME";
    /**
     * Constante identifiant l'extra indiquant l'âge en millisecondes au delà duquel une playlist est considérée comme périmée (STALE).
     */
    public static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Constante identifiant l'action d'expansion de la playlist.
     * <br/>
     * Nécessite des paramètres supplémentaires: {@link #EXTRA_FILES_RES_ID}, {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID}
     * et {@link #EXTRA_TRACK_TYPES_RES_ID}.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.EXPAND";
    /**
     * Constante identifiant l'extra indiquant si la playlist doit être sauvegardée après avoir été étendue.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Constante identifiant l'extra indiquant l'ID de la ressource contenant le tableau des noms de fichiers.
     */
    public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Constante identifiant l'extra indiquant l'ID de la ressource contenant le tableau des titres.
     */
    public final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Constante identifiant l'extra indiquant l'ID de la ressource contenant le tableau des descriptions.
     */
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Constante identifiant l'extra indiquant l'ID de la ressource contenant le tableau des types de pistes.
     */
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Constante identifiant l'action de sauvegarde de la playlist courante dans un fichier.
     */
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.SAVE";
    /**
     * Constante identifiant l'action d'annulation ou d'interruption des traitements en cours.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.CANCEL";
    /**
     * Constante identifiant l'extra indiquant le status actuel du gestionnaire de playlists.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS";
    /**
     * Constante identifiant l'extra indiquant l'ID de la playlist.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app339320.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Constante identifiant l'action indiquant que l'expansion de la playlist a réussi.
     */
    public static final String ACTION_EXPANDED = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Constante identifiant l'action indiquant que la sauvegarde de la playlist a réussi.
     */
    public static final String ACTION_SAVED = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Constante identifiant l'action indiquant qu'une erreur est survenue dans le gestionnaire de playlists.
     */
    public static final String ACTION_ERROR = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.ERROR";
    /**
     * Constante identifiant l'action indiquant que la playlist a été chargée.
     */
    public static final String ACTION_LOADED = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Constante identifiant l'action indiquant que la playlist n'a pu être chargée.
     */
    public static final String ACTION_NOT_LOADED = "com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Préfixe du nom des préférences partagées.
     */
    private static final String PACKAGE_NAME = "com.mivorio.dev315366.app339320";
    /**
     * Nom des préférences partagées du gestionnaire de playlists.
     */
    private static final String SHARED_PREFERENCES_SCOPE = PACKAGE_NAME + ".Radio56894.PlaylistManager";
    /**
     * instance de la playlist courante.
     */
    private static Playlist currentPlaylist;

    /**
     * Donne la playlist actuellement chargée et disponible.
     *
     * @return la playlist actuelle.
     */
    static Playlist getCurrentPlaylist() {
        // This field is static, so every instance of this service and every caller in the process
        // shares one playlist. It stays null until a load or expansion succeeds, or until
        // setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Tâche de chargement ou de sauvegarde de la playlist.
     */
    private volatile PlaylistFile playlistStore;

    /**
     * Tâche d'expansion de la playlist courante.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Indique qu'une annulation a été demandée.
     */
    private volatile boolean cancelled;

    /**
     * Status courant du gestionnaire de playlists.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructeur; nomme le thread de travail du service.
     */
    public Radio56894_PlaylistManager() {
        // The name given to IntentService names its single worker thread. Intents are handled one
        // at a time, in the order they arrive.
        super("Radio56894_PlaylistManager");
    }

    /**
     * Charge une playlist depuis le fichier nommé filename. Si la playlist est plus vieille que l'âge donné,
     * le statut devient STALE et aucune playlist n'est rendue.
     * <p/>
     * Appelée depuis le thread de travail du service.
     *
     * @param filename le nom du fichier contenant la playlist, sans le chemin du répertoire.
     * @param maxAge   l'âge en millisecondes de la playlist au delà duquel elle est considérée périmée.
     * @return une instance de la Playlist contenue dans le fichier, ou null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Null is returned when the load was cancelled, when it failed, when the playlist is
        // stale, or when an exception occurred. The status field then records which of these
        // happened.
        Playlist result = null;
        // Crée la tâche de chargement de playlist depuis un fichier.
        playlistStore = new PlaylistFile();
        // Si la création s'est bien déroulée, on enchaine.
        if (playlistStore != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count towards the playlist's age.
                final long now = System.currentTimeMillis();
                // Charge la playlist.
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Controle l'âge de la playlist.
                    final long age = now - playlistStore.timestamp;
                    // A maxAge of zero or less turns the age check off. A negative age means the
                    // stored timestamp is later than now, and it is also treated as stale. For
                    // example, with maxAge 86400000 and an age of 90000000, the status becomes
                    // STALE.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The status becomes FRESH only on this path. The returned playlist may
                        // still be whatever readPlaylist gives back.
                        result = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Si le fichier n'est pas trouvé, mémorise l'erreur.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Toute autre erreur d'entrée/sortie. Mémorise l'erreur.
                e.printStackTrace();
                // NOT_FOUND is caught first because FileNotFoundException is a subclass of
                // IOException. Reversing the two catches would not compile.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status persisted by setStatus, so callers outside the worker thread can see it.
     * UNKNOWN is returned when no status has been written yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preference file name is specific to this class, so each manager keeps its own
        // status.
        final SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_SCOPE, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREFERENCE_STATUS)) {
            // Enum valueOf throws IllegalArgumentException if the stored string is not the name of
            // a PlaylistStatus constant.
            result = PlaylistStatus.valueOf(settings.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Replaces the shared playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Sauvegarde la playlist dans un fichier.
     * <br/>
     * Appelée depuis le thread de travail du service.
     *
     * @param playlist la playlist à sauvegarder.
     * @param filename le nom du fichier de destination, sans le chemin du répertoire.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Poursuit seulement si une playlist et un nom de fichier vers lequel la sauvegarder sont disponibles.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // The SAVING status tells onDestroy not to cancel the store task while the file is
            // being written.
            setStatus(PlaylistStatus.SAVING);
            // Crée la tâche de sauvegarde de playlist vers un fichier.
            playlistStore = new PlaylistFile(playlist);
            // Abandonne si la création a échoué.
            if (playlistStore == null) {
                return;
            }
            try {
                // Sauvegarde la playlist.
                playlistStore.save(this, filename);
                // SAVED is persisted before the broadcast, so receivers that call readStatus
                // already see it.
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                // Prepare un broadcast indiquant le succès de la sauvegarde.
                intent.setAction(ACTION_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                // The broadcast carries only the file name. Receivers get the playlist through
                // getCurrentPlaylist.
                sendBroadcast(intent);

                // La sauvegarde s'est bien déroulée, inutile de continuer.
                return;

            } catch (IOException e) {
                // Trappe toute exception et mémorise l'erreur.
                e.printStackTrace();
            }
        }
        // This is reached for a null playlist, a null or empty file name, or an IOException. In
        // every case the error broadcast reports ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status and persists it. commit writes synchronously, so the value is
     * stored before any broadcast that follows.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_SCOPE, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast reports the current status field, so setStatus must be called before this
     * method. Null arguments are left out of the extras.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        // Prepare un broadcast indiquant l'erreur et le statut courant.
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers query the persisted status, not a live service instance. A status left over
     * from an earlier run still counts.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // À l'arrêt du service, annule les opérations en cours, sauf une sauvegarde.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            // Only a task that is pending or running is marked cancelled. Finished tasks keep
            // their state.
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is, unlike the store task above.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Intercepteur pour modifier le comportement du service en fonction du type d'INTENT recu.
     *
     * @param intent un INTENT contenant une action LOAD, EXPAND, SAVE ou CANCEL.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without touching the status.
        if (intent != null) {
            final String action = intent.getAction();
            // Selon le type d'INTENT, on lance une opération dans le thread de la tâche.
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work, so isLoadingOrExpanding returns true for
                // the whole operation.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is one day: 24 × 3600 × 1000 = 86400000 ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 24L * 3600L * 1000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel sets these flags from onStartCommand on another thread. Checking
                    // them after the load lets a cancel that arrived during the load suppress the
                    // result.
                    if (!cancelled
                            && (playlistStore == null || !playlistStore.isCancelled())
                            && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                // Prepare un broadcast pour signaler le chargement de la playlist.
                                broadcastIntent.setAction(ACTION_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is set before the broadcast, so a receiver
                                // can read it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            // Prepare un broadcast pour signaler l'échec du chargement de la playlist.
                            broadcastIntent.setAction(ACTION_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why no playlist was produced, such
                            // as STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // When a load is cancelled, any playlist that was read is discarded, and
                        // currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty file name fails without creating a store task.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before the checks, so even a quick failure moves from
                // EXPANDING to an error status.
                setStatus(PlaylistStatus.EXPANDING);
                // The shared playlist is copied to a local so the whole expansion uses one
                // instance, even if setCurrentPlaylist is called meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing extra defaults to 0. That is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name disables saving here. A null file name passes this test,
                    // but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist result = null;
                    // Construit la playlist étendue.
                    if (cancelled) {
                        // A cancel received before this intent was handled stops the expansion
                        // before any resources are read.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                // The four arrays are passed together to addTracks. How they are
                                // matched up is decided by PlaylistBuilder.
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                // The new playlist keeps the original id, name, description,
                                // image, genre and tracks, then adds the tracks from the
                                // resources.
                                result = playlistExpander.setDescription(playlist.getDescription())
                                        .with(playlist.getImage())
                                        .with(playlist.getGenre())
                                        .with(playlist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Si l'opération n'a pas été interrompue.
                    if (playlistExpander == null || !playlistExpander.isCancelled()) {
                        // Si l'expansion a réussi.
                        if (result != null) {
                            // EXPANDED is persisted before the broadcast and before any save,
                            // which then moves the status to SAVING and on to SAVED or
                            // ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Si l'expansion a effectivement produit une nouvelle playlist.
                            if (result != null) {
                                final Intent broadcastIntent = new Intent();
                                // Prepare un broadcast pour signaler la création d'une nouvelle playlist à jour.
                                broadcastIntent.setAction(ACTION_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast, so
                                // receivers and the save below both see the expanded playlist.
                                currentPlaylist = result;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save runs on this same worker thread, so the next queued intent
                            // waits until it finishes.
                            if (saveAfterExpanding) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            // A null result without a cancel is reported as ERROR_EXPANDING, along
                            // with the original playlist id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // A cancel during the build drops the result, and currentPlaylist keeps
                        // the unexpanded playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // has neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and checks the playlist and file name itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // L'annulation est traitée dans onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued. Because of that, a
        // cancel takes effect while onHandleIntent is still busy with an earlier intent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf leads to onDestroy, which also cancels any pending or running tasks.
            stopSelf();
        }
        // The cancel intent is still queued. It reaches onHandleIntent, which does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
