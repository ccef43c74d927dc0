/*
 * A list screen that shows one radio playlist with play, pause and stop controls, a track title, a
 * clock and per-track context actions. The list comes either straight from resource arrays or from
 * Radio56886_PlaylistManager, which receives and returns playlists through its static
 * get/setPlaylist and reports back by broadcast. onStart binds AudioService and AudioCacheService
 * and registers three receivers, and onStop undoes all of this. The receivers and timer helpers
 * reach back into the package-private fields and methods here. audioService, playlist, statusText
 * and the lazily found views are shared by all these paths, and any of them may be null.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio56886 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * The helper is static, so all instances share it; onCreate asks it whether the action bar
     * shows a logo.
     */
    private static ThemeHelper sharedHelper = new ThemeHelper();

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private TextView titleView;

    /**
     * The view is found lazily by setTimeText and cleared in onStop, so after a restart it is
     * looked up again.
     */
    TextView timeView;

    SeekBar seekBar;

    private View trackInfoView;

    /**
     * This is the vertical scroll offset of the track info dialog. onSaveInstanceState writes it
     * and onCreate reads it back.
     */
    int trackInfoScrollY;

    /**
     * This is the last text passed to setTrackTitle, kept even when no title view exists. The
     * receivers compare it with the no_track string, and it is saved as "StatusText".
     */
    String statusText;

    /**
     * The track info strings are filled for dialog 2. onPrepareDialog hides the heading, divider
     * and text of any field that is null or empty.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The value -1 means the theme has not yet been read; onCreate fills it once.
     */
    int themeId = -1;

    Playlist playlist;

    AudioFocusHelper audioHelper;

    private SourceType playerMode = SourceType.STREAM;

    /**
     * A single Toast is reused, so a new status message replaces the text of the last one.
     */
    private Toast toast = null;

    AudioService audioService;

    AudioCacheService cacheService;

    /**
     * serviceBinding is set before bindService so that onStart and playTrackAt do not bind twice
     * while a bind is pending. onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Each refreshPlaylistView starts a new task and stores it here; onStop cancels only the one
     * stored.
     */
    private RadioCacheSyncTask3 playlistTask;

    /**
     * These four flags gate both which context menu entries are added and whether their handlers
     * act. Only share starts out enabled.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareMenuVisible = false;

    /**
     * This comes from Playlist.isExpandable. It selects the manager-driven load in onCreate, the
     * save in onStop and the reload in onRestart, and it is saved in the bundle.
     */
    private boolean playlistExpandable;

    /**
     * When true, the next refreshPlaylistView with a bound service may start track 0 and then
     * clears the flag; onCreate sets it to false.
     */
    boolean needsInitialSync;

    private boolean retainingConfig;

    private MenuItem refreshMenuItem;

    /**
     * True means a spinner was asked for before the refresh menu item existed. onCreateOptionsMenu
     * then shows it.
     */
    private boolean refreshInProgress;

    /**
     * The refresh menu item is kept only when this is true; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Playlist index = list position + listOffset; goto_current_track subtracts it again to get
     * back to a list row.
     */
    private int listOffset;

    boolean showingTrackInfo;

    /**
     * This is the item whose details are being fetched. Context group 6 sets it,
     * onPrepareDialog(3) consumes it, and it is saved as "GettingTrackInfo".
     */
    AudioItem pendingTrackItem;

    TrackInfoTask trackInfoTask;

    /**
     * This flag decides the cache-service binding: onStart binds only while it is false, and
     * onStop unbinds and clears it only while it is true.
     */
    boolean hasPendingScroll = false;

    /**
     * The handler posts the track info failure notices so they run after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    private int lastRotation = -1;

    private ServiceConnection playerConnection = new RadioServiceConnection56886(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection56886(this);

    /**
     * The timer is started while paused and reset on every other state change.
     */
    ProgressTimer playbackTimer = new ProgressTimer(new PlaybackTimerListener(this));

    /**
     * refreshPlaybackUi posts this one second after it refreshes the screen while the service is
     * playing.
     */
    Runnable timeUpdater = new TimeUpdateRunnable56886(this);

    boolean playbackActive;

    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * and onStop unregisters it and sets it to null.
     */
    private Radio56886$AudioServiceReceiver audioReceiver;

    private Radio56886$SetRingtoneReceiver ringtoneReceiver;

    private Radio56886$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds the "listening to" text for one item. A title comes first, followed by the artist,
     * album and year that are present, in brackets and separated by commas. The URI is added when
     * the item shows it. For example, title "Song", artist "A", no album and year "1999" give
     * "Song (A, 1999)". An item without a title falls back to its URI, and a null item gives an
     * empty name.
     */
    private String buildNowPlayingText(AudioItem audioitem) {
        String s = "";
        if (audioitem != null) {
            String s1 = audioitem.getTitle();
            if (s1 != null && s1.length() > 0) {
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getAlbum();
                String s4 = audioitem.getYear();
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (s2 != null && s2.length() > 0)
                    flag = true;
                else
                    flag = false;
                if (s3 != null && s3.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                if (s4 != null && s4.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                // The brackets are added only if at least one of artist, album and year is
                // non-empty, so a bare title gets no "()".
                if (flag || flag1 || flag2) {
                    s1 += " (";
                    if (flag) {
                        s1 += s2;
                        if (flag1)
                            s1 += ", " + s3;
                        if (flag2)
                            s1 += ", " + s4;
                    } else if (flag1) {
                        s1 += s3;
                        if (flag2)
                            s1 += ", " + s4;
                    } else if (flag2)
                        s1 += s4;
                    s1 += ")";
                }
                s = s1;
                if (audioitem.showsUri()) {
                    if (s.length() > 0)
                        s += " ";
                    s += audioitem.getUri();
                }
            } else {
                // With no title, the name is the URI if it is non-empty and "" otherwise.
                String s5 = audioitem.getUri();
                String s6 = s;
                if (s5 != null) {
                    s6 = s;
                    if (s5.length() > 0)
                        s6 = audioitem.getUri();
                }
                s = s6;
            }
        }
        return getString(R.string.listening_to, new Object[] { s });
    }

    /**
     * i is a playlist index and j is a RingtoneManager type. The checks run in order: external
     * storage mounted, playlist present, valid index with an item, not a live stream, and a phone
     * present when j is the ringtone type. Only when all pass does SetRingtoneService get the
     * item, the playlist folder and the type. Each failed check shows its own long toast.
     */
    private void setAsRingtoneOrAlert(int i, int j) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioitem = null;
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null) {
                    if (audioitem.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeLabel(j) }), Toast.LENGTH_LONG).show();
                    else if (!isPhoneAvailable() && j == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeLabel(j) }), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the manager to load Radio56886_playlist.json. l is sent as the largest accepted age in
     * milliseconds. playlistReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void requestPlaylistLoad(long l) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.LOAD", null, this, Radio56886_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56886_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the current playlist in the given list: it creates the adapter the first time and
     * afterwards only swaps the playlist in. It then scrolls back to the row and pixel offset that
     * saveListPosition stored. A null list view makes it return at once without starting the sync
     * task.
     */
    void refreshPlaylistView(ListView listview) {
        if (listview == null)
            return;
        Object obj = getListAdapter();
        if (obj == null)
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56886));
        else {
            PlaylistAdapter playlistadapter = (PlaylistAdapter)obj;
            if (playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        obj = getPreferences(MODE_PRIVATE);
        if (obj != null) {
            // The defaults 0 and 0 put the list at the very top when no position has been saved
            // yet.
            int i = ((SharedPreferences) (obj)).getInt("listIndex", 0);
            int j = ((SharedPreferences) (obj)).getInt("listTop", 0);
            getListView().setSelectionFromTop(i, j);
        }
        if (needsInitialSync && playlist != null && audioService != null) {
            boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
            // && binds tighter than ||, so track 0 starts when the service is stopped, or when it
            // is paused on a different playlist.
            if (audioService.isStopped() || audioService.isPaused() && !flag)
                playTrackAt(0);
            needsInitialSync = false;
        }
        playlistTask = new RadioCacheSyncTask3();
        playlistTask.radio = this;
        playlistTask.execute();
    }

    /**
     * The mode is set on both the local playlist and the service's playlist, since they may be
     * separate objects. It is then stored as PLAYLIST_MODE in the shared "AudioActivity"
     * preferences. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        Object obj = null;
        if (playlist != null)
            playlist.setPlaylistMode(playlistmode);
        if (audioService != null)
            obj = audioService.getPlaylist();
        if (obj != null)
            ((Playlist) (obj)).setPlaylistMode(playlistmode);
        obj = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (obj != null) {
            obj = ((SharedPreferences) (obj)).edit();
            if (obj != null) {
                ((SharedPreferences.Editor) (obj)).putString("PLAYLIST_MODE", playlistmode.name());
                ((SharedPreferences.Editor) (obj)).commit();
            }
        }
        if (s != null && s.length() > 0)
            showStatusToast(s);
    }

    /**
     * Like setPlaylistMode, but the service gets the repeat mode through its own setter, and the
     * mode is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showStatusToast(s);
    }

    private void showStatusToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Pause shows and play hides only when flag is true and the service is on this playlist; in
     * every other case play shows. Exactly one of the two buttons is visible whenever both are
     * found.
     */
    void updatePlayPauseButtons(boolean flag) {
        if (flag && isPlayingThisPlaylist())
            flag = true;
        else
            flag = false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (flag)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (flag)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the cache service is bound, the URI is non-empty and a file exists at
     * the cache path for that URI.
     */
    boolean isTrackCached(String s) {
        return cacheService != null && s != null && s.length() > 0 && new File(cacheService.getCachePath(s)).exists();
    }

    /**
     * Sets the playlist cursor to i, hands the playlist to the service with auto-play off, and
     * sends the play action with TRACK_INDEX i. titleView is set to null so that the next
     * refreshPlaybackUi looks the view up again and writes the service's now-playing text. The
     * same intent binds the service if it is not yet bound.
     */
    private void playTrackAt(int i) {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        // The list adapter must already exist here, because getListAdapter() is dereferenced
        // without a check.
        if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", i);
            startService(intent);
            titleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Lines up a new copy of the list with what the service is playing, then makes it the
     * service's playlist. A service list that is a different list (isSamePlaylist false) causes an
     * early return, so nothing is handed over. The current index is kept if it still points at the
     * service's current item. Otherwise the item is looked up in playlist1, first by item and then
     * by URI.
     */
    void adoptPlaylist(Playlist playlist1) {
        if (audioService != null && playlist1 != null) {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null) {
                Playlist.prepare();
                // The test is against the field playlist, not the argument. When the service
                // already holds that object, the index search is skipped.
                if (!playlist2.isSameAs(playlist)) {
                    if (!playlist2.isSamePlaylist(playlist1))
                        return;
                    int i = playlist2.getCurrentIndex();
                    if (i == -1 || !AudioItem.isSameItem(playlist2.getItem(i), audioService.getCurrentItem())) {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null) {
                            // For example, the service plays URI X at old index 3 while X sits at
                            // index 5 in playlist1, so indexOf gives 5 and the cursor moves there.
                            // If both searches fail, i stays -1 and the cursor is left alone.
                            i = playlist1.indexOf(audioitem);
                            if (i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        } else {
                            i = -1;
                        }
                    }
                    if (playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                }
                // The new list copies the service's player state, so the rows can show playing or
                // paused correctly.
                playlist1.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist1);
            audioService.notifyPlaylistChanged();
        }
    }

    void setTimeText(String s) {
        if (timeView == null)
            timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setText(s);
    }

    /**
     * Gives the label used in the toasts of setAsRingtoneOrAlert. Any type other than
     * notification, ringtone or alarm throws IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int i) {
        switch (i) {
            default:
                throw new IllegalArgumentException("Invalid type: " + i);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still reaches
     * the saved state.
     */
    void setTrackTitle(String s) {
        statusText = s;
        if (titleView == null)
            titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(s);
    }

    /**
     * Builds a playlist with only path, modes and owner set and passes it to the manager through
     * the static setPlaylist. The intent names the resource arrays of files, titles, descriptions
     * and types, and asks for a save once the list is expanded. The spinner then runs until
     * PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, reaches playlistReceiver. If the
     * builder returns null, a toast is shown and the current list is redrawn.
     */
    final void requestPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56886_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistBuilder(this)).setPath("Radio56886/radio_playlist_339320_315366_56886").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist1 != null) {
            Radio56886_PlaylistManager.setPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56886_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56886_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56886_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56886_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56886_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshPlaylistView(getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode playlistmode = null;
        if (playlistmode == null)
            if (playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * This is the list view state read in onRestoreInstanceState. onResume applies it once and
     * then clears it.
     */
    private Parcelable listState;

    /**
     * Stores the first visible row and its top edge in pixels (0 when no row is laid out) for
     * refreshPlaylistView to restore. When a playlist exists, its player state and current index
     * are stored as well.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        if (view == null)
            j = 0;
        else
            j = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Many callers use this as the guard before sending service actions, since it also checks that
     * audioService and playlist are non-null.
     */
    final boolean isPlayingThisPlaylist() {
        boolean flag;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Nothing happens until the time view has been found, so an early broadcast neither resets the
     * timer nor shows the clock.
     */
    void resetPlaybackTimer() {
        if (playbackTimer != null && timeView != null) {
            playbackTimer.reset();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PHONE_TYPE_NONE is what tablets with Wi-Fi only report. A missing
     * manager is treated as a phone being present.
     */
    private boolean isPhoneAvailable() {
        boolean flag = true;
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonymanager == null)
            return flag;
        int i = telephonymanager.getPhoneType();
        if (i == TelephonyManager.PHONE_TYPE_NONE)
            flag = false;
        return flag;
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text (unless it is the
     * no_track string), with the URI added for items that show it. Next comes the local current
     * item's text. Last comes "listening to" with the action bar title when the text is still
     * empty.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasTrack()) {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] { s1 });
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.showsUri()) {
                if (s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = buildNowPlayingText(playlist.getCurrentItem());
        }
        String text = s;
        if (s.length() == 0)
            text = getString(R.string.listening_to, new Object[] {
            ActionBarHelper.getTitle(this, themeId)
        });
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the menu item does not exist yet, only refreshInProgress is set, and onCreateOptionsMenu
     * calls this again once the item is there.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Acts only when the service is bound and playing this playlist. The title is written only
     * when titleView is null, which is the state after playTrackAt or onStop. A position of -1
     * shows "0:00". Any queued timeUpdater is removed before a new one is posted, so at most one
     * is pending.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if (i != -1)
                    setTimeText(TimeFormatter.format(i));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying() && timeView != null) {
                    timeView.removeCallbacks(timeUpdater);
                    timeView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager takes the playlist from its static slot, so setPlaylist has to run before the
     * SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.action.SAVE", null, this, Radio56886_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56886_playlist.json");
        Radio56886_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void startPlaybackTimer() {
        if (playbackTimer != null)
            playbackTimer.start();
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play resends the current playlist to the service together with the cursor index, or 0
     * without a playlist. Prev and next go to the service only when it is playing this playlist.
     * Otherwise they move the local cursor and redraw the list, or show an error toast when no
     * playlist exists.
     */
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j = 0;
                    if (playlist != null)
                        j = playlist.getCurrentIndex();
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", j);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (i == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (i == R.id.prev) {
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Shuffle toggles only between SEQUENTIAL and SHUFFLE; any mode other than
                // SEQUENTIAL switches to SEQUENTIAL.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (i == R.id.indicator_repeat_box) {
                // Each tap moves the playlist's repeat mode on: off, one track, all tracks.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * onCreateContextMenu stores the list position as the item id, so adding listOffset gives the
     * playlist index. The group id picks the action. Every group handled here returns true even
     * when its action was skipped, while unknown groups and id -1 go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        int i = menuitem.getItemId();
        boolean flag;
        if (i != -1) {
            i += listOffset;
            switch (menuitem.getGroupId()) {
            default:
                return super.onContextItemSelected(menuitem);

            case 1:
                // The permission flag is checked again here as well as when the menu was built.
                if (ringtoneAllowed)
                    setAsRingtoneOrAlert(i, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationAllowed)
                    setAsRingtoneOrAlert(i, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmAllowed)
                    setAsRingtoneOrAlert(i, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioitem = playlist.getItem(i);
                        if (audioitem != null) {
                            String s = buildNowPlayingText(audioitem);
                            String text = s;
                            if (s.length() == 0)
                                text = getString(R.string.listening_to, new Object[] {
                                    ActionBarHelper.getTitle(this, themeId)
                                });
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            // Only the item is recorded here. Showing dialog 3 triggers onPrepareDialog, which
            // starts the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioitem1 = playlist.getItem(i);
                    if (audioitem1 != null) {
                        audioitem1.getType().isLiveStream();
                        pendingTrackItem = audioitem1;
                        showDialog(3);
                    }
                }
                break;

            case 14:
                playTrackAt(i);
                break;

            case 15:
                playTrackAt(i);
                break;

            case 16:
                // Pause and stop act only when the service is playing this playlist and i is its
                // current track; otherwise the selection does nothing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    // If the entry is the service's current track, its media is released first. A
                    // cached file of any other entry is removed only when the cache service is
                    // bound. The list is redrawn only after a change.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releaseMedia();
                        if (cacheService != null)
                            cacheService.removeFromCache(playlist.getEntry(i), 0);
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.removeFromCache(playlist.getEntry(i), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if (baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioitem2 = playlist.getItem(i);
                    // Live streams and items that cannot be cached are skipped. Without a bound
                    // cache service, a DOWNLOAD intent with AUTOPLAY true goes to
                    // AudioCacheService instead.
                    if (audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioitem2.getUri(), false, true);
                        } else {
                            Intent intent2 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioitem2.getUri());
                            intent2.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioitem3 = playlist.getItem(i);
                    if (audioitem3 != null && audioitem3.isCacheable() && !audioitem3.getType().isLiveStream()) {
                        if (cacheService != null) {
                            // This group matches the one above, except that AUTOPLAY is false in
                            // both the direct call and the intent.
                            cacheService.download(audioitem3.getUri(), false, false);
                        } else {
                            Intent intent3 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioitem3.getUri());
                            intent3.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                            startService(intent3);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling works only through a bound cache service; there is no intent
                // fallback.
                if (playlist != null && cacheService != null) {
                    AudioItem audioitem4 = playlist.getItem(i);
                    if (audioitem4 != null)
                        cacheService.cancelDownload(audioitem4.getUri());
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioitem5 = playlist.getItem(i);
                    if (audioitem5 != null) {
                        if (cacheService != null) {
                            // Without a bound cache service, the delete is sent as a DELETE intent
                            // carrying the item's URI.
                            cacheService.deleteCachedFile(audioitem5.getUri());
                        } else {
                            Intent intent4 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioitem5.getUri());
                            startService(intent4);
                        }
                    }
                }
                break;
            }
            flag = true;
        } else {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Inflates the radio controls into the stub, wires the play, pause and stop buttons, and
     * applies the theme. Any saved instance state is then restored. A playlist load starts only
     * when the manager is not already loading. Expandable lists go through the manager, and all
     * others are built directly from the resource arrays.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.radio_controls);
            viewstub.setInflatedId(View.NO_ID);
            View controls = viewstub.inflate();
            if (controls == null)
                viewstub.setVisibility(View.GONE);
            else {
                TextView textview = (TextView)controls.findViewById(R.id.track_title);
                if (textview != null)
                    try {
                        // A colour that cannot be parsed keeps the layout's own text colour.
                        textview.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) { }
            }
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setup(actionbar, false, sharedHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.radio56886_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        boolean flag;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // flag is true when the track info dialog was shown or being fetched, and that forces
            // a fresh load below.
            if (pendingTrackItem != null)
                flag = true;
            else
                flag = showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            flag = false;
        }
        needsInitialSync = false;
        if (!Radio56886_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56886_track_types, R.array.Radio56886_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0x5265c00 is 86,400,000 ms, or 24 hours. A maximum age of 0 is sent instead when
                // track info is involved.
                long l = 0x5265c00L;
                if (showingTrackInfo || flag)
                    l = 0L;
                requestPlaylistLoad(l);
            } else {
                playlist = (new PlaylistBuilder(this)).setPath("Radio56886/radio_playlist_339320_315366_56886").setTracks(this, R.array.Radio56886_track_files, R.array.Radio56886_track_titles, R.array.Radio56886_track_descriptions, R.array.Radio56886_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshPlaylistView(listview);
            }
        } else {
            // While the manager is still loading, a fresh start works out expandability again, but
            // a recreated activity keeps the values from its bundle.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56886_track_types, R.array.Radio56886_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56886_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // With STREAM_MUSIC the hardware volume keys control playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this);
        AnalyticsHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // The menu item id set below is the raw list position; onContextItemSelected adds
        // listOffset again.
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone, which matches the check in
            // setAsRingtoneOrAlert.
            if (ringtoneAllowed && isPhoneAvailable())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 2 is the track info view, kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 3 is the indeterminate "getting track info" progress dialog,
     * whose cancel listener is RadioTaskCancelListener.
     */
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this)).setOnCancelListener(new RadioCancelListener3(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new RadioTaskCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share item gets an action provider with the current share intent, or is removed. The
     * refresh item is kept only when needRefreshAction is true, and a spinner that was asked for
     * earlier is shown on it now.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info fetch and drops the item and service references, then clears
     * the background image so its drawable is no longer held.
     */
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int j = i + listOffset;
        // Negative indices are ignored; every other row starts playback of its own track.
        if (j >= 0) {
            playTrackAt(j);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * flag1 true means the item was handled here. The shuffle items set flag1 to false after
     * changing the mode, and repeat items do so when no playlist exists, so those items then go on
     * to ActionBarHelper and the superclass as well.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = false;
        boolean flag1;
        switch (menuitem.getItemId()) {
        default:
            flag1 = false;
            break;

        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            flag1 = true;
            break;

        case R.id.refresh:
            saveListPosition();
            requestPlaylistExpand();
            flag1 = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            flag1 = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            flag1 = flag;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            flag1 = flag;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            } else {
                flag1 = flag;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            } else {
                flag1 = flag;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            } else {
                flag1 = flag;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null && audioService != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                // The row is the playlist index minus listOffset. If this item cannot be used, a
                // toast is shown, and that also counts as handled.
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                flag1 = true;
                break;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag1 = true;
            break;
        }
        flag = flag1;
        if (!flag1)
            if (ActionBarHelper.onOptionsItemSelected(this, menuitem))
                flag = true;
            else
                flag = super.onOptionsItemSelected(menuitem);
        return flag;
    }

    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The position is saved on every pause, so a later refreshPlaylistView can return to it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each field fills its section or hides it when the field is null or empty. For
     * dialog 3, the fetch for pendingTrackItem starts here. Live streams use RemoteInfoTask on the
     * URI, assets use AssetInfoTask on a file descriptor, and other items use LocalInfoTask on the
     * URI.
     */
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                Object obj = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (obj != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        ((TextView) (obj)).setText(trackInfoTitle);
                    else
                        ((TextView) (obj)).setText(getString(R.string.track_has_no_title));
                obj = trackInfoView.findViewById(R.id.artist_heading);
                View view = trackInfoView.findViewById(R.id.artist_line);
                TextView textview = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (textview != null)
                        textview.setVisibility(View.GONE);
                } else {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (textview != null) {
                        textview.setText(trackInfoArtist);
                        textview.setVisibility(View.VISIBLE);
                    }
                }
                obj = trackInfoView.findViewById(R.id.album_heading);
                view = trackInfoView.findViewById(R.id.album_line);
                textview = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (textview != null)
                        textview.setVisibility(View.GONE);
                } else {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (textview != null) {
                        textview.setText(trackInfoAlbum);
                        textview.setVisibility(View.VISIBLE);
                    }
                }
                obj = trackInfoView.findViewById(R.id.year_heading);
                view = trackInfoView.findViewById(R.id.year_line);
                textview = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (textview != null)
                        textview.setVisibility(View.GONE);
                } else {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (textview != null) {
                        textview.setText(trackInfoYear);
                        textview.setVisibility(View.VISIBLE);
                    }
                }
                obj = trackInfoView.findViewById(R.id.shoutcast_heading);
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                textview = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (textview != null)
                        textview.setVisibility(View.GONE);
                } else {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (textview != null) {
                        textview.setText(trackInfoShoutcast);
                        textview.setVisibility(View.VISIBLE);
                    }
                }
                obj = trackInfoView.findViewById(R.id.description_heading);
                view = trackInfoView.findViewById(R.id.description_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.GONE);
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (textview1 != null)
                        textview1.setVisibility(View.GONE);
                } else {
                    if (obj != null)
                        ((View) (obj)).setVisibility(View.VISIBLE);
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (textview1 != null) {
                        textview1.setText(trackInfoDescription);
                        textview1.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so that it runs after the dialog has laid out its
                        // text.
                        if (scrollview != null)
                            scrollview.post(new RadioScrollRunnable3(this, scrollview));
                    }
                }
            }
        } else if (i == 3) {
            AudioItem audioitem = pendingTrackItem;
            if (audioitem != null) {
                if (audioitem.getType().isLiveStream()) {
                    pendingTrackItem = audioitem;
                    RemoteInfoCallback56886 remoteinfocallback = new RemoteInfoCallback56886(this, audioitem);
                    RemoteInfoTask remoteinfotask = new RemoteInfoTask(remoteinfocallback);
                    trackInfoTask = remoteinfotask;
                    remoteinfotask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else {
                    pendingTrackItem = audioitem;
                    RadioTrackInfoCallback3 trackinfocallback = new RadioTrackInfoCallback3(this, audioitem);
                    if (audioitem.isAsset()) {
                        AssetInfoTask assetinfotask = new AssetInfoTask(trackinfocallback);
                        trackInfoTask = assetinfotask;
                        try {
                            String s = audioitem.getUri();
                            // A missing playlist is thrown as an IOException so that it takes the
                            // same failure path as an asset that cannot be opened.
                            if (playlist == null)
                                throw new IOException("Playlist not loaded");
                            String s2 = playlist.getFolder();
                            // The asset path is the playlist folder joined to the URI with "/",
                            // for example folder "radio" and URI "a.mp3" give "radio/a.mp3". An
                            // empty folder leaves the URI unchanged.
                            if (s2 != null && !"".equals(s2))
                                s = s2 + "/" + s;
                            assetinfotask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s)
                            });
                        }
                        catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            // On failure the task and pending item are cleared before
                            // RadioTrackUpdater is posted for the item.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new RadioTrackUpdater(this, audioitem));
                        }
                    } else {
                        LocalInfoTask localinfotask = new LocalInfoTask(trackinfocallback);
                        trackInfoTask = localinfotask;
                        localinfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else {
                // With no pending item, only the error notifier is posted.
                if (uiHandler != null)
                    uiHandler.post(new TrackInfoErrorNotifier(this));
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are reloaded: an EXPANDED status expands again, and a SAVED status
        // loads the saved file with the 24-hour maximum age.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio56886_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
                requestPlaylistExpand();
            else if (playliststatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(0x5265c00L);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // The flag is set when the activity is recreated for a configuration change, and onPause
        // clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read. The scroll
     * offset is taken from the live dialog view only while it is showing.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with the START action unless it is already bound or a bind is pending,
     * binds the cache service, and registers each receiver that is not already registered.
     * refreshPlaybackUi does nothing until the service connection has set audioService.
     */
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.applyColors(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!hasPendingScroll) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio56886$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, intentfilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            intentfilter1.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56886$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if (playlistReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.mivorio.dev315366.app339320.Radio56886.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56886$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        refreshPlaybackUi();
    }

    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is saving already, so two saves do not run at
        // once.
        if (playlistExpandable && !Radio56886_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (hasPendingScroll) {
            unbindService(cacheConnection);
            hasPendingScroll = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (timeView != null) {
            timeView.removeCallbacks(timeUpdater);
        }
        // The cached views are dropped so that they are looked up again after a restart. A null
        // titleView also makes the next refreshPlaybackUi write the title again.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }
}
