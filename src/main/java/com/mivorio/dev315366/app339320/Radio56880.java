/*
 * Shows one radio playlist as a list and drives its playback through a bound audio service and a
 * bound cache service. onCreate either asks the playlist manager service to load or expand the
 * list, or builds it from resource arrays and binds it at once. onStart binds both services and
 * registers three receivers that push broadcast results back into shared fields such as playlist,
 * statusText, seekBar and elapsedText, and onStop undoes those bindings and registrations.
 * Commands reach the audio service as startService intents built from its action strings, and play
 * requests first hand the local playlist over with setPlaylist and notifyPlaylistChanged. Shuffle
 * and repeat choices persist in shared preferences, and the list's scroll position in the
 * activity's own preferences.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio56880 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    /**
     * It is shared across instances and consulted only to decide whether the action bar shows a
     * logo on the list screen.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created and registered in onStart, then unregistered and set to null in onStop.
     */
    private Radio56880$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the cache-state task started by the most recent bindListAdapter call. onStop cancels
     * it with interruption and drops it.
     */
    private CacheStateUpdateTask56880 expandTask;
    /**
     * Inflated by onCreateDialog for id 2. onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset, and both skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, saved as TrackInfoScrollY and restored in onCreate with a
     * default of 0.
     */
    int trackInfoScrollY;
    /**
     * These six info strings survive recreation through the saved bundle. onPrepareDialog hides
     * the artist, album, year, shoutcast or description section when its value is null or empty,
     * while an empty title shows track_has_no_title instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is fetching. A non-null value saved under GettingTrackInfo makes
     * onCreate treat the info as requested, and both onDestroy and a failed asset open clear it.
     */
    AudioItem pendingTrack;
    /**
     * The lookup started by onPrepareDialog for dialog 3. onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the list comes through the playlist manager service rather than straight from
     * resources. It decides whether onStop saves and onRestart reloads, and it is kept across
     * recreation under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    boolean pendingSync;
    private boolean retainingConfig;
    /**
     * List scroll state from the restored bundle. onResume applies it once and then clears it, so
     * a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * The action bar's refresh entry. It is null before the menu exists and after the entry was
     * removed, so the spinner helpers check it before use.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was requested while refreshMenuItem was still null, so
     * onCreateOptionsMenu can show it once the item exists. It is saved as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh entry. It is true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the info dialog was showing. onCreate uses it to request a load with max age 0, and
     * onSaveInstanceState records the dialog's scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Added to an adapter position to get a playlist index, and subtracted again when scrolling to
     * the current track.
     */
    private int listOffset;
    /**
     * The activity's copy of the list, replaced by manager replies. The service's list is compared
     * with it through containsPlaylist to decide whether this screen controls playback.
     */
    Playlist playlist;
    PendingTask playlistTask;
    /**
     * Cached view lookups, where null means look the view up on next use. onStop sets seekBar and
     * titleText to null so that a new layout is found afresh.
     */
    SeekBar seekBar;
    TextView elapsedText;
    /**
     * A null titleText also tells refreshPlaybackUi to reload the title from the service, which is
     * why playTrack and onStop clear it.
     */
    private TextView titleText;
    private ImageView backgroundImage;
    /**
     * -1 means not yet resolved. onCreate asks ActionBarHelper for the theme only while it is
     * still -1.
     */
    int themeId = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * One toast reused by showMessage, so each new message replaces the visible text instead of
     * queueing another toast.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindPending together keep onStart from binding the audio service twice.
     * playTrack also sets bindPending when it binds, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries of the row context menu
     * and the matching handlers. shareMenuEnabled gates the share action in the options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = false;
    boolean dialogLocked = false;
    /**
     * Created on the main thread with the activity. It posts track info results and errors from
     * onPrepareDialog for dialog 3 as separate messages.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display, read once at the end of onCreate and -1 until then.
     */
    private int displayRotation = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Mirror of the title text, kept even when the view is missing. The receivers compare it with
     * no_track, and it is saved as StatusText.
     */
    String statusText;
    /**
     * The bound audio service, or null. Uses are guarded by a null check or by
     * isPlayingThisPlaylist, and onDestroy drops the reference.
     */
    AudioService audioService;
    /**
     * Like the other two receivers, it is registered in onStart only while null and set to null
     * again in onStop.
     */
    private Radio56880$AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the cache service is bound. onStart binds when it is false, and onStop unbinds
     * and clears it.
     */
    boolean active;
    /**
     * The bound cache service, or null. When it is null, download and delete fall back to starting
     * the service with an intent, while cancel and progress reset are skipped.
     */
    AudioCacheService audioCacheService;
    private Radio56880$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Connection callbacks for the two services, passed to each bindService and unbindService call
     * in this class.
     */
    private ServiceConnection audioConnection = new SecondaryPlaybackConnection(this);
    private ServiceConnection cacheConnection = new SecondaryCacheConnection(this);
    /**
     * Blinks the elapsed time while paused. The Paused broadcast starts it and the other states
     * stop it.
     */
    ProgressTicker2 elapsedTicker = new ProgressTicker2(new SecondaryScreenBlinker(this));
    /**
     * refreshPlaybackUi posts it on elapsedText one second ahead, and onStop removes it.
     */
    Runnable positionUpdater = new SecondaryProgressUpdater(this);

    /**
     * The result always goes through the listening_to format string, even when the item is null
     * and the label is empty. Example: title "Song", artist "A", no album, year "C" gives "Song (A,
     * C)". If hasStreamUrl() is true, a space and the URI follow.
     */
    private String buildTrackLabel(AudioItem activeItem) {
        String label = "";
        if (activeItem != null) {
            String title = activeItem.getTitle();
            // When the title is empty, the label is the URI alone. No parenthesised details and no URI
            // suffix are added in that case.
            if (title == null || title.length() <= 0) {
                String legacyLabel = activeItem.getUri();
                if (legacyLabel != null && legacyLabel.length() > 0) {
                    label = activeItem.getUri();
                }
            } else {
                label = title;
                // The names are shifted: albumTitle holds the artist, artist holds the album and
                // album holds the year. They appear in that order inside the parentheses.
                String albumTitle = activeItem.getArtist();
                String artist = activeItem.getAlbum();
                String album = activeItem.getYear();
                boolean haveAlbumTitle = albumTitle != null && albumTitle.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                // Only the fields that are present are joined, comma-separated. With none present,
                // the title stands alone.
                if (haveAlbumTitle || haveArtist || haveAlbum) {
                    String label2 = label + " (";
                    if (haveAlbumTitle) {
                        label2 = label2 + albumTitle;
                        if (haveArtist) {
                            label2 = label2 + ", " + artist;
                        }
                        if (haveAlbum) {
                            label2 = label2 + ", " + album;
                        }
                    } else if (haveArtist) {
                        label2 = label2 + artist;
                        if (haveAlbum) {
                            label2 = label2 + ", " + album;
                        }
                    } else if (haveAlbum) {
                        label2 = label2 + album;
                    }
                    label = label2 + ")";
                }
                // A stream item gets its URI after a space. Example: title "Song" with no details
                // and stream URI u gives "Song u".
                if (activeItem.hasStreamUrl()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    String station = activeItem.getUri();
                    label = label + station;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{label});
    }

    /**
     * The checks run in this order: storage is mounted, a playlist exists, the index is valid, the
     * item is not live, and type 1 has telephony. ringtoneType must be 1, 2 or 4, because
     * getTypeLabel throws for any other value. The service reports back through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
        } else if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            // An out-of-range index gives a null item and ends in the could-not-get-item toast at
            // the bottom.
            AudioItem selectedTrack = this.playlist.isValidIndex(index)
                    ? this.playlist.getItem(index) : null;
            if (selectedTrack != null) {
                if (selectedTrack.getSourceType().isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the phone ringtone type needs telephony. Notification and alarm sounds pass
                // on any device.
                if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                // The item, the playlist's folder and the type all travel in the intent. The
                // service needs nothing else from this activity.
                Intent setIntent = new Intent(this, SetRingtoneService.class);
                setIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                setIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                setIntent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(setIntent);
                return;
            }
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request to the playlist manager service, naming Radio56880_playlist.json and
     * maxAge in milliseconds. PlaylistManagerReceiver installs the list on a LOADED reply and
     * calls expandPlaylist on a NOT_LOADED reply.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.LOAD", null, this, Radio56880_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56880_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list and restores the saved scroll position, and does
     * nothing for a null ListView. The first call creates a PlaylistAdapter, and later calls only
     * swap the playlist into it, so the adapter object stays the same.
     */
    void bindListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56880);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter2 = (PlaylistAdapter) getListAdapter();
                if (adapter2 != null) {
                    adapter2.setPlaylist(this.playlist);
                }
            }
            // Restores the row and pixel offset stored by saveListPosition. With nothing stored,
            // the list starts at row 0 with offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }
            // pendingSync is handled once: it starts track 0 when the service reports isStopped(), or when
            // it reports isActive() and holds a different playlist. The flag is cleared so a later rebind
            // does not restart playback.
            if (this.pendingSync && this.playlist != null && this.audioService != null) {
                Playlist servicePlaylist = this.audioService.getPlaylist();
                boolean samePlaylist = this.playlist.containsPlaylist(servicePlaylist);
                if (this.audioService.isStopped() || (this.audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                this.pendingSync = false;
            }
            // Each call starts a new CacheStateUpdateTask56880 tied to this activity. onStop
            // cancels only the task held in this field.
            this.expandTask = new CacheStateUpdateTask56880();
            this.expandTask.activity = this;
            this.expandTask.execute();
        }
    }

    /**
     * Applies the mode to the local and service playlists, then stores its enum name under
     * PLAYLIST_MODE, and commit writes synchronously. The options menu passes null for a silent
     * change, while the shuffle toggle passes a message to toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = this.audioService != null
                ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Repeat follows the pattern of setPlaylistMode: the service first, then the local playlist,
     * then REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (!(this.audioService == null || this.audioService == null)) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created lazily with empty text, and null or empty messages never reach
            // it.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause ends up visible when both views exist. Pause shows only when
     * the caller says playing and the service holds this playlist, and play shows otherwise.
     * Example: a service playing another list passes true yet still shows play.
     */
    void updatePlaybackButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        ImageButton view = this.playButton;
        if (view != null) {
            if (isPlaying) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        ImageButton pauseButton = this.pauseButton;
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when a downloaded copy of the given track exists in the audio cache.
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Starts the row at position: it selects the row locally, hands the whole playlist to the
     * service and sends the play action with TRACK_INDEX. Nothing is sent when the adapter has no
     * item there or the service is not bound yet.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        ListAdapter adapter = getListAdapter();
        // The adapter must already be set, and position is used both as the playlist index and as
        // the adapter position.
        AudioItem activeItem = (AudioItem) adapter.getItem(position);
        if (activeItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            // Autoplay is switched off before the explicit play request.
            this.audioService.setAutoPlay(false);
            Class<?> serviceClass = this.audioService.getClass();
            String action = this.audioService.getPlayAction();
            Intent intent = new Intent(action, null, this, serviceClass);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackUi fetch the new
            // track's title from the service.
            this.titleText = null;
            // When not yet bound, the same play intent is used to bind, and bindPending keeps
            // onStart from binding again meanwhile.
            if (!this.serviceBound) {
                this.bindPending = true;
                bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a freshly loaded list to the service while keeping the service's position. The manager
     * receiver passes the list already stored in playlist, so the isSameAs test compares the
     * service's list with the new one. With no service list, the new list is installed as it is.
     */
    void syncPlaylistToService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.clearCache();
                if (!servicePlaylist.isSameAs((Object) this.playlist)) {
                    // If the service's list does not contain the new one, the method returns
                    // without calling setPlaylist, and the service keeps its own list.
                    if (!servicePlaylist.containsPlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if it still points at the service's current
                    // item. Otherwise the item is looked up in the new list.
                    int newTrack = servicePlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(newTrack), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            // The lookup tries the item itself first, then falls back to its URI
                            // value. It gives -1 when neither is found or the service has no current
                            // item.
                            newTrack = newPlaylist.indexOf(item);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    // Example: the service's index 3 no longer points at its current item, which
                    // the new list holds at 5, so the new list's current index becomes 5. A result
                    // of -1 fails isValidIndex and leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                // Copies the service's player state onto the new list before the list replaces the
                // service's own.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    void setElapsedText(String newText) {
        if (this.elapsedText == null) {
            this.elapsedText = (TextView) findViewById(R.id.time_current);
        }
        TextView view = this.elapsedText;
        if (view != null) {
            view.setText(newText);
        }
    }

    /**
     * Maps the three RingtoneManager types to the label strings used in the ringtone toasts.
     */
    private String getTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for saving and for the
     * no_track checks even when the title view is absent.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleText == null) {
            this.titleText = (TextView) findViewById(R.id.track_title);
        }
        TextView view = this.titleText;
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Rebuilds the list from the four resource arrays through the playlist manager service. An
     * empty named playlist with the current playlist mode and repeat off goes into the manager's
     * static slot. An EXPAND request then names the arrays and the file to save to afterwards. The
     * refresh spinner runs until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56880_PlaylistManager.class);
        PlaylistMode playlistMode = getPlaylistMode();
        PlaylistBuilder builder = new PlaylistBuilder(this);
        PlaylistBuilder builder2 = builder.setName("Radio56880/radio_playlist_339320_315366_56880").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(playlistMode);
        RepeatMode repeatMode = RepeatMode.OFF;
        Playlist newPlaylist = builder2.setRepeatMode(repeatMode).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio56880_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56880_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56880_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56880_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56880_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56880_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        // If the builder returns null, the user is told and the existing playlist is bound to the
        // list again.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        ListView listView = getListView();
        bindListAdapter(listView);
    }

    /**
     * Uses the local playlist's mode first, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels. Example: row 12 scrolled 30
     * pixels up stores 12 and -30, which setSelectionFromTop in bindListAdapter restores. An empty
     * list stores offset 0.
     */
    private void saveListPosition() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        int listTop = first == null ? 0 : first.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    // The player state is stored by enum name and the current index is getCurrentIndex(), which
                    // can be -1.
                    PlayerState playerState = this.playlist.getPlayerState();
                    String playerStateStr = playerState.name();
                    editor.putString("playerState", playerStateStr);
                    int trackNumber = this.playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackNumber);
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a bound service and a local playlist both exist and the local one contains
     * the service's list. AudioServiceReceiver ignores every broadcast while this is false.
     */
    final boolean isPlayingThisPlaylist() {
        if (this.audioService == null || this.playlist == null) {
            return false;
        }
        boolean isPlaying = this.playlist.containsPlaylist(this.audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * A missing TelephonyManager counts as telephony present, and only PHONE_TYPE_NONE reports no
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text is chosen in this order: the service's track title, skipped when it equals
     * no_track and followed by the URI for hasStreamUrl() items; then the label of the local current item; then
     * the listening_to text built from ActionBarHelper.getThemeName for this theme.
     */
    private Intent buildShareIntent() {
        String label = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackName = this.audioService.getTrackTitle();
            // A title equal to no_track is skipped. A stream item then shares its bare URI without
            // the listening_to text.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                label = getString(R.string.listening_to, new Object[]{trackName});
            }
            AudioItem activeItem = this.audioService.getCurrentItem();
            if (activeItem != null) {
                boolean isLiveStream = activeItem.hasStreamUrl();
                if (isLiveStream) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    String station = activeItem.getUri();
                    label = label + station;
                }
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            // This branch is used only when the service reports no current track and the local playlist has
            // a selected index other than -1.
            AudioItem activeItem2 = this.playlist.getCurrentItem();
            label = buildTrackLabel(activeItem2);
        }
        if (label.length() == 0) {
            String station2 = ActionBarHelper.getThemeName(this, this.themeId);
            label = getString(R.string.listening_to, new Object[]{station2});
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, label);
        return result;
    }

    /**
     * With the menu item available, the spinner shows at once and the pending flag is cleared.
     * Without it, the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
            return;
        }
        this.refreshInProgress = true;
    }

    /**
     * Removes the spinner if it is shown and also drops a pending request, so a spinner requested
     * before the menu existed never appears later.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Called from the connection and progress helpers without an activity, so it has no screen to
     * redraw; they redraw theirs with refreshPlaybackUi.
     */
    static void refreshPlaybackState() {
    }

    /**
     * Brings the title, elapsed time and buttons in line with the service, but only when the
     * service holds this list. Otherwise the screen is left untouched.
     */
    final void refreshPlaybackUi() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is reloaded only while the cached title view is null, so a title set
                // by a broadcast is not overwritten on each refresh.
                if (this.titleText == null) {
                    String statusText = this.audioService.getTrackTitle();
                    setTrackTitle(statusText);
                }
                // A value of -1 from getPosition() shows as "0:00".
                int trackDuration = this.audioService.getPosition();
                if (trackDuration != -1) {
                    String duration = TimeFormatter.format(trackDuration);
                    setElapsedText(duration);
                } else {
                    setElapsedText("0:00");
                }
                boolean isPlaying = this.audioService.isPlaying();
                // The first position update is scheduled one second later, and only while isPlaying()
                // reports playing.
                if (isPlaying && this.elapsedText != null) {
                    // Removing before posting keeps at most one updater queued on elapsedText.
                    this.elapsedText.removeCallbacks(this.positionUpdater);
                    this.elapsedText.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }
            boolean isPlaying2 = this.audioService.isPlaying();
            updatePlaybackButtons(isPlaying2);
        }
    }

    /**
     * Puts this list into the manager's static slot, then sends a SAVE request naming
     * Radio56880_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.action.SAVE", null, this, Radio56880_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56880_playlist.json");
        Radio56880_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play continues from the local current index, or 0 without a playlist, after handing the
        // list to the service. PLAYER_TYPE 3 matches the type onStart uses when binding. Without a
        // service the tap does nothing.
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                Class<?> serviceClass = this.audioService.getClass();
                String action = this.audioService.getPlayAction();
                Intent intent = new Intent(action, null, this, serviceClass);
                int trackNumber = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackNumber);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                startService(intent);
                return;
            }
            return;
        }
        // Pause and stop go to the service whatever list it holds.
        if (id == R.id.pause) {
            if (this.audioService != null) {
                Class<?> serviceClass2 = this.audioService.getClass();
                String action2 = this.audioService.getPauseAction();
                Intent intent2 = new Intent(action2, null, this, serviceClass2);
                startService(intent2);
                return;
            }
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService != null) {
                Class<?> serviceClass3 = this.audioService.getClass();
                String action3 = this.audioService.getStopAction();
                Intent intent3 = new Intent(action3, null, this, serviceClass3);
                startService(intent3);
                return;
            }
            return;
        }
        // When the service plays this list, it moves to the previous track. Otherwise only the
        // local selection moves and the rows are redrawn, without starting playback.
        if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Class<?> serviceClass4 = this.audioService.getClass();
                String action4 = this.audioService.getPreviousAction();
                Intent intent4 = new Intent(action4, null, this, serviceClass4);
                startService(intent4);
                return;
            } else if (this.playlist != null) {
                this.playlist.previous();
                ListAdapter adapter = getListAdapter();
                BaseAdapter adapter2 = (BaseAdapter) adapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                    return;
                }
                return;
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Next mirrors previous, using AdvanceReason.MANUAL for the local move.
        if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Class<?> serviceClass5 = this.audioService.getClass();
                String action5 = this.audioService.getNextAction();
                Intent intent5 = new Intent(action5, null, this, serviceClass5);
                startService(intent5);
                return;
            } else if (this.playlist != null) {
                this.playlist.next(AdvanceReason.MANUAL);
                ListAdapter adapter3 = getListAdapter();
                BaseAdapter adapter4 = (BaseAdapter) adapter3;
                if (adapter4 != null) {
                    adapter4.notifyDataSetChanged();
                    return;
                }
                return;
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode returns to SEQUENTIAL.
        if (id == R.id.indicator_shuffle_box) {
            PlaylistMode shuffleMode = getPlaylistMode();
            if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                PlaylistMode playlistMode = PlaylistMode.SHUFFLE;
                setPlaylistMode(playlistMode, "Shuffle is on.");
                return;
            } else {
                PlaylistMode playlistMode2 = PlaylistMode.SEQUENTIAL;
                setPlaylistMode(playlistMode2, "Shuffle is off.");
                return;
            }
        }
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
        // starts from OFF, so the first tap selects ONE_TRACK and the service still receives it.
        if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    RepeatMode repeatMode2 = RepeatMode.ONE_TRACK;
                    String titles2 = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode2, titles2);
                    return;
                case ONE_TRACK:
                    RepeatMode repeatMode3 = RepeatMode.ALL_TRACKS;
                    String titles3 = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode3, titles3);
                    return;
                case ALL_TRACKS:
                    RepeatMode repeatMode4 = RepeatMode.OFF;
                    String titles4 = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode4, titles4);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Dispatches a row's context menu entry by group id. The item id is the row's adapter position
     * set by onCreateContextMenu, and listOffset turns it into a playlist index. Handled groups
     * return true even when a guard blocked the action, while unknown groups and an id of -1 go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent sendIntent = null;
        int offset = item.getItemId();
        if (offset != -1) {
            int menuIndex = this.listOffset + offset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 repeat the allow checks of onCreateContextMenu and pass the
                // matching RingtoneManager type to setAsRingtone.
                case 1:
                    if (this.ringtoneAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;
                case 3:
                    if (this.alarmAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                case 4:
                    // Share sends the row's label as plain text with ACTION_SEND. A missing
                    // playlist or item gives an error toast instead.
                    if (this.shareAllowed) {
                        if (this.playlist != null) {
                            AudioItem activeItem = this.playlist.getItem(menuIndex);
                            if (activeItem != null) {
                                String label = buildTrackLabel(activeItem);
                                if (label.length() == 0) {
                                    String station = ActionBarHelper.getThemeName(this, this.themeId);
                                    label = getString(R.string.listening_to, new Object[]{station});
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, label);
                                sendIntent = shareIntent;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                            break;
                        }
                    }
                    break;
                case 6:
                    // Track info keeps the item in pendingTrack and shows dialog 3, whose
                    // onPrepareDialog starts the lookup.
                    if (this.playlist != null) {
                        AudioItem pendingItem = this.playlist.getItem(menuIndex);
                        if (pendingItem != null) {
                            pendingItem.getSourceType().isLive();
                            int dialogId = 3;
                            this.pendingTrack = pendingItem;
                            showDialog(dialogId);
                            break;
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag (true and false). Only items
                // that are cacheable and not live are downloaded. The bound cache service is
                // called directly when available; otherwise a DOWNLOAD intent starts it.
                case 11:
                    if (this.playlist != null) {
                        AudioItem downloadItem = this.playlist.getItem(menuIndex);
                        if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getSourceType().isLive()) {
                            if (this.audioCacheService != null) {
                                String fromUri = downloadItem.getUri();
                                this.audioCacheService.download(fromUri, false, true);
                                break;
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri2 = downloadItem.getUri();
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fromUri2);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                                break;
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem downloadItem2 = this.playlist.getItem(menuIndex);
                        if (downloadItem2 != null && downloadItem2.isCacheable() && !downloadItem2.getSourceType().isLive()) {
                            if (this.audioCacheService != null) {
                                String fromUri3 = downloadItem2.getUri();
                                this.audioCacheService.download(fromUri3, false, false);
                                break;
                            } else {
                                Intent intent2 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri4 = downloadItem2.getUri();
                                intent2.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fromUri4);
                                intent2.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent2);
                                break;
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel needs the bound cache service and has no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem downloadItem3 = this.playlist.getItem(menuIndex);
                        if (downloadItem3 != null) {
                            String fromUri5 = downloadItem3.getUri();
                            this.audioCacheService.cancelDownload(fromUri5);
                            break;
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row.
                case 14:
                    playTrack(menuIndex);
                    break;
                case 15:
                    playTrack(menuIndex);
                    break;
                // Pause (16) and stop (17) act only when the row isCurrentIndex(menuIndex) in the playlist
                // the service holds. Other rows do nothing.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        Playlist servicePlaylist = this.audioService.getPlaylist();
                        boolean sameFile = this.playlist.containsPlaylist(servicePlaylist) && this.playlist.isCurrentIndex(menuIndex);
                        if (sameFile) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            Class<?> serviceClass = this.audioService.getClass();
                            String action = this.audioService.getPauseAction();
                            Intent intent3 = new Intent(action, null, this, serviceClass);
                            startService(intent3);
                            break;
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        Playlist servicePlaylist2 = this.audioService.getPlaylist();
                        boolean sameFile2 = this.playlist.containsPlaylist(servicePlaylist2) && this.playlist.isCurrentIndex(menuIndex);
                        if (sameFile2) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            Class<?> serviceClass2 = this.audioService.getClass();
                            String action2 = this.audioService.getStopAction();
                            Intent intent4 = new Intent(action2, null, this, serviceClass2);
                            startService(intent4);
                            break;
                        }
                    }
                    break;
                // Resets the cached progress for the row to 0. When the row current in the
                // service's list, the service is also told releaseCurrentTrack() first. The list is redrawn only if
                // something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        Playlist servicePlaylist3 = this.audioService.getPlaylist();
                        boolean sameFile3 = this.playlist.containsPlaylist(servicePlaylist3) && this.playlist.isCurrentIndex(menuIndex);
                        boolean adapterChanged;
                        if (sameFile3) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releaseCurrentTrack();
                            if (this.audioCacheService != null) {
                                String fromUri6 = this.playlist.getUri(menuIndex);
                                this.audioCacheService.setProgress(fromUri6, 0);
                            }
                            adapterChanged = true;
                        } else if (this.audioCacheService != null) {
                            String fromUri7 = this.playlist.getUri(menuIndex);
                            this.audioCacheService.setProgress(fromUri7, 0);
                            adapterChanged = true;
                        } else {
                            adapterChanged = false;
                        }
                        if (adapterChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete removes the row's cached copy through the bound cache service, or
                // otherwise by starting the service with a DELETE intent.
                case 19:
                    if (this.playlist != null) {
                        AudioItem deleteItem = this.playlist.getItem(menuIndex);
                        if (deleteItem != null) {
                            if (this.audioCacheService != null) {
                                String fromUri8 = deleteItem.getUri();
                                this.audioCacheService.deleteCache(fromUri8);
                                break;
                            } else {
                                Intent intent5 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                String fromUri9 = deleteItem.getUri();
                                intent5.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", fromUri9);
                                startService(intent5);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated into the stub from radio_controls, and NO_ID lets the
        // inflated root keep its own id. If the fixed colour fails to parse, the title keeps its
        // default colour.
        ViewStub trackStub = (ViewStub) findViewById(R.id.music_controls);
        if (trackStub != null) {
            trackStub.setLayoutResource(R.layout.radio_controls);
            trackStub.setInflatedId(View.NO_ID);
            View trackControls = trackStub.inflate();
            if (trackControls == null) {
                trackStub.setVisibility(View.GONE);
            } else {
                TextView statusText = (TextView) trackControls.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        int statusColor = ColorParser.parse("#bebebe");
                        statusText.setTextColor(statusColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Play, pause and stop are looked up once here, and each routes its clicks to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            Resources res = getResources();
            BitmapLoader.loadBitmapInto(this.backgroundImage, res, R.drawable.radio56880_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean trackInfoRequested = false;
        // Restores what onSaveInstanceState wrote. A showing or pending info dialog marks the info
        // as requested, which forces a fresh load below.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoRequested = this.showingTrackInfo;
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrack != null) {
                trackInfoRequested = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.pendingSync = false;
        // While the manager is already loading, no new request is made, and the receiver
        // registered in onStart handles the reply.
        boolean playlistLoading = Radio56880_PlaylistManager.isLoading(this);
        if (!playlistLoading) {
            this.playlistExpandable = Playlist.canExpand(this, R.array.Radio56880_track_types, R.array.Radio56880_track_files);
            if (this.playlistExpandable) {
                // Max age is 86,400,000 ms, which is 24 hours, and 0 when the info dialog was
                // showing or pending.
                long maxAge = 86400000;
                this.needRefreshAction = true;
                if (this.showingTrackInfo || trackInfoRequested) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A list that cannot be expanded is built at once from the four resource arrays,
                // with repeat off, and bound straight away.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                PlaylistBuilder builder2 = builder.setName("Radio56880/radio_playlist_339320_315366_56880").setResources(this, R.array.Radio56880_track_files, R.array.Radio56880_track_titles, R.array.Radio56880_track_descriptions, R.array.Radio56880_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode());
                RepeatMode repeatMode = RepeatMode.OFF;
                this.playlist = builder2.setRepeatMode(repeatMode).setOwner(getClass().getName()).build();
                bindListAdapter(lv);
            }
        } else {
            // During a load, only a fresh start recomputes expandability, and after recreation the
            // saved flags stand. The spinner returns if an expansion is running.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.canExpand(this, R.array.Radio56880_track_types, R.array.Radio56880_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio56880_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        AnalyticsHelper.track(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each entry's item id is the adapter
     * position, not the playlist index, and its group id selects the action in
     * onContextItemSelected: 6 for track info when the item exists, 1 for ringtone when telephony
     * is present, 2 for notification, 3 for alarm and 4 for share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View vw, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, vw, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuIndex = acmi.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(menuIndex)) {
            int shareId = 4;
            int alarmSoundId = 3;
            int notificationSoundId = 2;
            int ringtoneId = 1;
            AudioItem targetItem = this.playlist.getItem(menuIndex);
            if (targetItem != null) {
                String title = targetItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                int menuTitle = R.string.audio_context_menu_title;
                menu.setHeaderTitle(menuTitle);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                int menuLabel = R.string.audio_context_menu_ringtone;
                menu.add(ringtoneId, acmi.position, 0, menuLabel);
            }
            if (this.notificationAllowed) {
                int menuLabel2 = R.string.audio_context_menu_notification_sound;
                menu.add(notificationSoundId, acmi.position, 0, menuLabel2);
            }
            if (this.alarmAllowed) {
                int menuLabel3 = R.string.audio_context_menu_alarm_sound;
                menu.add(alarmSoundId, acmi.position, 0, menuLabel3);
            }
            if (this.shareAllowed) {
                menu.add(shareId, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about dialog, 2 the track info view and 3 the indeterminate spinner shown
     * while info is fetched. Id 1 and unknown ids go to the superclass. The info view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                Dialog aboutDialog = DialogFactory.create(this);
                return aboutDialog;
            case 1:
            default:
                return super.onCreateDialog(id);
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener l1 = new DialogClickHandler56880(this);
                AlertDialog b = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, l1).setOnCancelListener(new DialogCancelHandler56880(this)).create();
                return b;
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelTaskListener56880(this));
                return dialog;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider receives its intent only here, so its text reflects the track at menu
        // creation.
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sharer = (ShareActionProvider) shareItem.getActionProvider();
                sharer.setShareHistoryFileName("share_history.xml");
                Intent initialShareIntent = buildShareIntent();
                sharer.setShareIntent(initialShareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh entry survives only when needRefreshAction is set. Calling
        // showRefreshProgress here clears refreshInProgress because the item now exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info lookup and releases the service reference and the background drawables.
     * Unbinding and receiver removal happen in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A tap plays the tapped row. The index is position plus listOffset, and a negative result is
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = this.listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Class<?> serviceClass = this.audioService.getClass();
                    String action = this.audioService.getStopAction();
                    Intent intent = new Intent(action, null, this, serviceClass);
                    startService(intent);
                }
                processed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the rebind after expansion returns to the
                // same rows.
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat entries act only with a local playlist, and without one processed stays
            // false.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    RepeatMode repeatMode2 = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode2, null);
                    processed = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    RepeatMode repeatMode3 = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode3, null);
                    processed = true;
                    break;
                }
                break;
            // Scrolls to the current track when the service plays this list at a valid index,
            // using the playlist index minus listOffset as the row. Any other case shows the
            // no_current_track toast.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                    if (service != null && isPlayingThisPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                        getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
        }
        // Items not handled above are offered to ActionBarHelper, then to the superclass.
        return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and the player state on every pause, so bindListAdapter can
     * restore the position later.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while showingTrackInfo is set and its view exists.
        // Artist, album, year, shoutcast and description each show their heading, line and text
        // only for a non-empty value, and hide all three otherwise.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        titleText.setText(noTitle);
                    }
                }
                View artistHeadingBox = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                boolean haveArtist = this.trackInfoArtist != null && this.trackInfoArtist.length() > 0;
                if (haveArtist) {
                    if (artistHeadingBox != null) {
                        artistHeadingBox.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingBox != null) {
                        artistHeadingBox.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeadingBox = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                boolean haveAlbum = this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0;
                if (haveAlbum) {
                    if (albumHeadingBox != null) {
                        albumHeadingBox.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingBox != null) {
                        albumHeadingBox.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeadingBox = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                boolean haveYear = this.trackInfoYear != null && this.trackInfoYear.length() > 0;
                if (haveYear) {
                    if (yearHeadingBox != null) {
                        yearHeadingBox.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingBox != null) {
                        yearHeadingBox.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingBox = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                boolean haveShoutcast = this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0;
                if (haveShoutcast) {
                    if (shoutcastHeadingBox != null) {
                        shoutcastHeadingBox.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingBox != null) {
                        shoutcastHeadingBox.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingBox = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                boolean haveDescription = this.trackInfoDescription != null && this.trackInfoDescription.length() > 0;
                if (haveDescription) {
                    if (descriptionHeadingBox != null) {
                        descriptionHeadingBox.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted, so it runs after dialog preparation has
                            // returned and the text is in place.
                            scroller.post(new ScrollToBottomRunnable56880(this, scroller));
                        }
                    }
                } else {
                    if (descriptionHeadingBox != null) {
                        descriptionHeadingBox.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The lookup depends on the item. Live items query the remote info task with the URI.
            // Asset items read an asset. All others use the second remote task.
            AudioItem activeItem = this.pendingTrack;
            if (activeItem != null) {
                if (activeItem.getSourceType().isLive()) {
                    this.pendingTrack = activeItem;
                    SecondaryMetadataCallback callback = new SecondaryMetadataCallback(this, activeItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    this.trackInfoTask = task;
                    String[] remoteParams = {activeItem.getUri()};
                    task.execute(remoteParams);
                } else {
                    this.pendingTrack = activeItem;
                    SecondaryTrackInfoCallback callback2 = new SecondaryTrackInfoCallback(this, activeItem);
                    if (activeItem.isAsset()) {
                        AssetInfoTask task2 = new AssetInfoTask(callback2);
                        this.trackInfoTask = task2;
                        try {
                            String fileName = activeItem.getUri();
                            // Example: folder "music" and URI "a.mp3" give "music/a.mp3". A null
                            // or empty folder leaves the plain name.
                            String assetFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(fileName);
                            AssetFileDescriptor[] assetParams = {assetFd};
                            task2.execute(assetParams);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrack = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoApplier(this, activeItem));
                            }
                        }
                    } else {
                        RemoteInfoTask2 task3 = new RemoteInfoTask2(callback2);
                        this.trackInfoTask = task3;
                        String[] remotePathParams = {activeItem.getUri()};
                        task3.execute(remotePathParams);
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, the manager's saved status picks the next step. EXPANDED expands again
     * from resources, SAVED reloads with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56880_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only for a pending item, and TrackInfoScrollY only while the dialog shows; otherwise
     * onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        this.listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyTheme(actionBar, this.themeId);
        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service with the START action and PLAYER_TYPE 3 unless a bind is done or
        // pending. BIND_AUTO_CREATE creates the service if needed.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, this.audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever active is false.
        if (!this.active) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, and onStop sets
        // the field back to null, so each start registers each receiver at most once.
        if (this.audioServiceReceiver == null) {
            String stateAction = "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED";
            IntentFilter filter = new IntentFilter(stateAction);
            String nowPlayingAction = "com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED";
            filter.addAction(nowPlayingAction);
            String trackTimeAction = "com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED";
            filter.addAction(trackTimeAction);
            String trackChangedAction = "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED";
            filter.addAction(trackChangedAction);
            String errorAction = "com.mivorio.dev315366.app339320.broadcast.ERROR";
            filter.addAction(errorAction);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio56880$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            String ringtoneSetAction = "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET";
            IntentFilter filter2 = new IntentFilter(ringtoneSetAction);
            String ringtoneErrorAction = "com.mivorio.dev315366.app339320.SetRingtoneService.ERROR";
            filter2.addAction(ringtoneErrorAction);
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio56880$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            String playlistLoadedAction = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_LOADED";
            IntentFilter filter3 = new IntentFilter(playlistLoadedAction);
            String playlistNotLoadedAction = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            filter3.addAction(playlistNotLoadedAction);
            String playlistSavedAction = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_SAVED";
            filter3.addAction(playlistSavedAction);
            String playlistExpandedAction = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            filter3.addAction(playlistExpandedAction);
            String playlistErrorAction = "com.mivorio.dev315366.app339320.Radio56880.PlaylistManager.broadcast.ERROR";
            filter3.addAction(playlistErrorAction);
            filter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio56880$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
        // Ends by syncing the screen with a service that is already bound. With none,
        // refreshPlaybackUi does nothing.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved unless the manager is already saving.
        if (this.playlistExpandable && !Radio56880_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }
        // Unbinding resets both bind flags, so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.active) {
            unbindService(this.cacheConnection);
            this.active = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Stops the queued position updates, then clears the cached views so the next start looks
        // them up again and refreshPlaybackUi reloads the title.
        if (this.elapsedText != null) {
            this.elapsedText.removeCallbacks(this.positionUpdater);
        }
        this.titleText = null;
        this.seekBar = null;
        // Any shown spinner or pending spinner request is dropped.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
