/*
 * Runs the radio playlist screen. It gets its playlist either straight from resource arrays or
 * through the playlist manager service, shows it in a list, and drives an AudioService for
 * playback and an AudioCacheService for downloads. onStart binds both services and registers three
 * receivers, which share the playlist, audioService, statusText and cached views with this class
 * through package-private fields and methods. onStop saves, unbinds, unregisters and drops those
 * view references. Control buttons, list taps, a per-row context menu and the options menu each
 * end in an intent to a service or a change to the local playlist. Scroll position, modes and
 * track-info dialog state survive restarts in preferences and the saved-instance bundle.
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

public class Radio56894
        extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * -1 marks a theme not yet resolved; onCreate fills it in once through ActionBarHelper.
     */
    private int themeId = -1;
    private SourceType sourceType = SourceType.STREAM;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * One Toast is reused by showToast, so a new message replaces the text on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * The control buttons are looked up on first use by onCreate or updatePlayPauseButtons and
     * then reused.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * serviceBound and serviceBinding together keep onStart and playTrack from binding a second
     * time; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Assigned here only to null, in onDestroy. Uses in this class and the receivers test it for
     * null first, or go through isServicePlayingPlaylist, which does.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private View trackInfoView;
    /**
     * Track-info dialog state, written to the bundle in onSaveInstanceState and read back in
     * onCreate so the dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    /**
     * The row whose info is being fetched; its presence in the bundle counts as track info being
     * active in onCreate.
     */
    AudioItem pendingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running metadata fetch, cancelled with interruption in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * These feature switches decide which entries onCreateContextMenu adds and which groups
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, the share entry is removed from the options menu instead of getting a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;
    /**
     * Added to list positions to get playlist indexes; it is private and never assigned, so it
     * stays 0.
     */
    private int listOffset;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /**
     * A fresh task is started by every refreshList call; only the latest is kept, for onStop to
     * cancel.
     */
    private CacheRefreshTask6 streamTask;
    /**
     * The screen's playlist; the playlist receiver replaces it when the manager reports a load or
     * an expansion.
     */
    Playlist playlist;
    PendingTask playlistLoadTask;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean isConfigRetained;
    /**
     * The refresh action item, or null when the menu has none; the progress spinner is shown in
     * its place.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was requested before the menu existed, so onCreateOptionsMenu can show
     * it once refreshMenuItem is found.
     */
    private boolean showProgressOnRefresh;
    /**
     * Whether the playlist goes through the manager service (load, expand, save) rather than being
     * built straight from resources. It also gates onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it from the expandability check or
     * from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * A non-null receiver is a registered one. onStart registers only null ones, and onStop
     * unregisters and nulls them, so a receiver is not registered twice.
     */
    private Radio56894$AudioServiceReceiver audioServiceReceiver;
    private Radio56894$SetRingtoneReceiver ringtoneReceiver;
    private Radio56894$PlaylistManagerReceiver playlistReceiver;
    boolean pendingPlayback = false;
    /**
     * When set, the next refreshList starts track 0 if the service is idle, or is active on
     * another playlist.
     */
    boolean pendingListRefresh;
    /**
     * The last text given to setTrackTitle, kept even when the view is missing and saved in the
     * bundle; the receivers compare it with the no-track string.
     */
    String statusText;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    SeekBar seekBar;
    /**
     * Posts the track-info result runnables from onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    private static boolean isFirstRun = true;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * Connections and runnables are built with this activity at construction, so they exist before
     * onStart binds.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt2(this);
    ProgressTicker2 progressTimer = new ProgressTicker2(new BlinkRunnableAlt3(this));
    Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt4(this);

    /**
     * Builds the listening_to message for one item. With a title, any non-empty artist, album and
     * year follow in brackets, comma-separated in that order: title Song, artist Ann, year 1999
     * gives Song (Ann, 1999), and with no extras just Song. Without a title, the uri or an empty
     * string is used. The uri is appended after a space only in the titled case, and only when the
     * item asks for it.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text;
        if (item != null)
        {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = text + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.shareIncludesUri())
                {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        else
        {
            text = "";
        }
        // Even an empty text is passed through the listening_to resource.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in turn for mounted external storage, a playlist, an item at the position and a
     * non-live source, showing a toast for the first check that fails. Only when all pass is
     * SetRingtoneService started; its outcome comes back as a broadcast to SetRingtoneReceiver.
     * type must be one of the three RingtoneManager types, since getTypeLabel throws for any
     * other.
     */
    private void setAsRingtone(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;
                // An index outside the playlist counts as a missing item.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null)
                {
                    if (item.getSourceType().isLiveStream())
                    {
                        // Live streams are refused for every type, with the type's label in the
                        // message.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!isWifiOnlyDevice()) && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file. The parameter is sent as
     * MAX_AGE_MILLISECS: one day (86400000) from onRestart, and from onCreate unless track info
     * was showing or pending, in which case it is 0. The reply is handled by the playlist
     * receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
     */
    private void loadPlaylist(long handler)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.LOAD", null, this, Radio56894_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56894_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", handler);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, creating the adapter the first time and swapping its
     * playlist afterwards, then restores the scroll position that savePlaybackPosition stored.
     * Nothing happens when listView is null.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56894));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is this activity's own file, separate from the named file that holds
            // the playlist and repeat modes.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Example: listIndex 12 and listTop -30 put row 12 at the top, scrolled 30 pixels
                // up, as it was when saved.
                getListView().setSelectionFromTop(index, top);
            }
            if ((pendingListRefresh) && (playlist != null) && (audioService != null))
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or is active on a different
                // playlist; a service already on this playlist is left alone. The flag is cleared
                // either way once playlist and service are both present.
                if ((audioService.isIdle()) || ((audioService.isActive()) && (!samePlaylist))) {
                    playTrack(0);
                }
                pendingListRefresh = false;
            }
            // A new cache refresh task is started on every call; only the last one is held for
            // onStop to cancel.
            streamTask = new CacheRefreshTask6();
            streamTask.radio = this;
            streamTask.execute();
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist. It then stores the
     * mode's name under PLAYLIST_MODE with a synchronous commit and shows the message as a toast
     * if it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the repeat mode goes to the service
     * itself rather than its playlist and is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause is made visible and play hidden only when playing is true and the service is on this
     * screen's playlist; in every other case it is the reverse. Missing buttons are looked up and
     * cached first.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null)
        {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null)
        {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // The repeat mode the audio service takes along with this screen's playlist.
    static RepeatMode getServiceCallback()
    {
        return RepeatMode.OFF;
    }

    // True when a cached copy of the given uri exists on disk.
    boolean isCached(String uri)
    {
        // Returns false without touching the disk when the cache service is not bound or the uri
        // is null or empty.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Makes position current in the screen's playlist, hands the playlist to the service and sends
     * it a play intent carrying TRACK_INDEX. The list adapter must already be set, since its item
     * at position is read. Nothing is sent when that item is null or the service is not bound yet.
     */
    void playTrack(int position)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (((AudioItem)getListAdapter().getItem(position) != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.updateState();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next refreshNowPlaying rewrite the title,
            // since it sets the title only when this view is null.
            trackTitleView = null;
            // The same intent binds the service when no binding exists yet; otherwise the
            // now-playing display is refreshed right away.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshNowPlaying();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the track it is currently on.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // The check is against the screen's playlist field, which the receivers set to
                // newPlaylist before calling. When the service already holds an equal playlist,
                // the index work is skipped.
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    // A service playlist that is a different playlist altogether is kept: the
                    // method returns without handing newPlaylist over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when the item at it is still the one playing.
                    // Otherwise the playing item is searched for in newPlaylist, first as an item
                    // and then by uri. Example: the service is on index 3 but a different item is
                    // playing, and that item sits at 5 in newPlaylist, so 5 becomes current. The
                    // result is applied only if isValidIndex accepts it.
                    if ((index == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Carry the service's player state over to the new playlist
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Also reached when the service has no playlist yet; it then simply receives
            // newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.updateState();
        }
    }

    void setElapsedText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private String getTypeLabel(int type)
    {
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Stores the text before touching the view, so statusText is current even before the layout is
     * found.
     */
    void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. A playlist built with this
     * screen's id and mode, and with repeat off, becomes the manager's current one, and the EXPAND
     * request names the four arrays and asks for a save afterwards. The spinner is hidden again by
     * the playlist receiver on PLAYLIST_EXPANDED or an ERROR_EXPANDING status, or by onStop. If
     * the builder returns null, a toast is shown and the list is refreshed with the existing
     * playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56894_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Radio56894/radio_playlist_339320_315366_56894").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null)
        {
            Radio56894_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56894_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56894_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56894_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56894_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56894_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showExpandProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        if (playlistMode == null)
        {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset for refreshList to restore, plus the
     * playlist's player state name and current index. top stays 0 when the list has no children.
     */
    private void savePlaybackPosition()
    {
        int firstVisible = getListView().getFirstVisiblePosition();
        int top = 0;
        View firstChild = getListView().getChildAt(0);
        if (firstChild != null) {
            top = firstChild.getTop();
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * This is the gate used by the receivers, the buttons and refreshNowPlaying: audioService and
     * playlist must both be set, and isSamePlaylist must match the two playlists.
     */
    final boolean isServicePlayingPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // True unless the device reports that it has no phone radio.
    private boolean isWifiOnlyDevice()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service has a current track, its
     * now-playing text is used unless it is the no-track string, and the item's uri is appended
     * when the item allows it. Otherwise the screen's current item goes through
     * buildNowPlayingText. If the text is still empty, the app's display name fills the
     * listening_to message.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && (currentItem.shareIncludesUri()))
            {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * With the refresh item present, the spinner replaces it now and the deferred flag is cleared;
     * without it, the flag is set so onCreateOptionsMenu shows the spinner later.
     */
    private void showExpandProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnRefresh = false;
            return;
        }
        showProgressOnRefresh = true;
    }

    // Stops the paused-state blinking of the elapsed time and makes it visible again.
    void stopTimeBlinking()
    {
        // Nothing happens until setElapsedText has looked up currentTimeView.
        if ((progressTimer != null) && (currentTimeView != null))
        {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar and time text back to zero, looking the bar up first if onStop cleared it.
     */
    void resetProgress()
    {
        if (seekBar == null) {
            seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    /**
     * Restores the refresh item's normal look and cancels any deferred spinner.
     */
    final void hideExpandProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgressOnRefresh = false;
    }

    /**
     * Redraws the now-playing area from the service, but only while the service is on this
     * screen's playlist. The title is written only when trackTitleView is null, which playTrack
     * and onStop arrange. The time shows the service position, or 0:00 when the position is -1 or
     * there is no current track.
     */
    final void refreshNowPlaying()
    {
        if ((audioService != null) && (isServicePlayingPlaylist()))
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    setElapsedText("0:00");
                }
                if ((audioService.isPlaying()) && (currentTimeView != null)) {
                    // Removing first keeps a single pending update; progressUpdater is posted one
                    // second ahead while the service plays.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is put into the manager's shared current slot before the SAVE request starts,
     * since the request itself names only the file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.action.SAVE", null, this, Radio56894_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56894_playlist.json");
        Radio56894_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlinking()
    {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control strip. Play, pause and stop go to the service as intents. Prev and next
     * go to the service only when it is on this playlist; otherwise they only move the local
     * current index and redraw the rows, without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            switch (view.getId())
            {
            case R.id.play:
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current index is sent, or 0 with no playlist; PLAYER_TYPE 3 is the same
                    // value onStart binds with.
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
                break;
            case R.id.pause:
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.prev:
                if (isServicePlayingPlaylist())
                {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isServicePlayingPlaylist())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // is switched to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    return;
                }
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                break;
            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // mode counts as OFF, so the first press picks ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode)
                {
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
                break;
            default:
                break;
            }
        }
    }

    /**
     * The item id is the adapter position set by onCreateContextMenu, and listOffset turns it into
     * a playlist index; the group id picks the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int position = listOffset + itemId;
        switch (menuItem.getGroupId())
        {
        // Groups 1 to 4 are acted on only while their feature flag is on.
        case 1:
            if (ringtoneEnabled) {
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (notificationEnabled) {
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (alarmEnabled) {
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            break;
        case 4:
            // Share sends the item's listening_to text, falling back to the app's display name
            // when that text is empty.
            if (shareEnabled)
            {
                Intent shareIntent;
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        String text = buildNowPlayingText(item);
                        if (text.length() == 0) {
                            text = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    shareIntent = null;
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        case 6:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    item.getSourceType().isLiveStream();
                    // Dialog 3 is a progress dialog; onPrepareDialog starts the metadata fetch for
                    // pendingTrackInfoItem.
                    pendingTrackInfoItem = item;
                    showDialog(3);
                }
            }
            break;
        case 11:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                // Downloads apply only to cacheable, non-live items. With the cache service bound,
                // the call goes directly to it; otherwise a DOWNLOAD intent starts the service,
                // with AUTOPLAY true for group 11 and false for group 12.
                if ((item != null) && (item.isCacheable()) && (!item.getSourceType().isLiveStream()))
                {
                    if (cacheService != null)
                    {
                        cacheService.download(item.getUri(), false, true);
                    }
                    else
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            break;
        case 12:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if ((item != null) && (item.isCacheable()) && (!item.getSourceType().isLiveStream()))
                {
                    if (cacheService != null)
                    {
                        cacheService.download(item.getUri(), false, false);
                    }
                    else
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13:
            // Cancelling needs a bound cache service; no intent is sent when it is not bound.
            if ((playlist != null) && (cacheService != null))
            {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    cacheService.cancelDownload(item.getUri());
                }
            }
            break;
        case 14:
            playTrack(position);
            break;
        case 15:
            playTrack(position);
            break;
        case 16:
            // Pause here, and stop below, apply only to the row that is the current track of the
            // playlist the service is on.
            if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
            {
                audioService.updateState();
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case 17:
            if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
            {
                audioService.updateState();
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case 18:
            // Resets the row's saved progress to 0 through the cache service, stopping playback
            // first when the row is the service's current track. Without a cache service, the
            // current row is still stopped. Rows are redrawn only if something changed.
            if ((audioService != null) && (playlist != null))
            {
                boolean changed;
                if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
                {
                    audioService.updateState();
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                    }
                    changed = true;
                }
                else if (cacheService != null)
                {
                    cacheService.setProgress(playlist.getItemUri(position), 0);
                    changed = true;
                }
                else
                {
                    changed = false;
                }
                if (changed)
                {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    // Deleting uses the bound cache service, or a DELETE intent when the service
                    // is not bound.
                    if (cacheService != null)
                    {
                        cacheService.deleteCache(item.getUri());
                    }
                    else
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item.getUri());
                        startService(intent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }
        // Every listed group reports the item as handled, even when its flag or a null check
        // skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The control strip is inflated into the stub; if inflation returns null, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null)
            {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    // A color that fails to parse leaves the default title color.
                    try
                    {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignored)
                    {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = ((ImageButton)findViewById(R.id.stop));
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (backgroundImage != null) {
            // The background bitmap set here is cleared again in onDestroy.
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56894_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // trackInfoActive is true when the bundle shows a track-info fetch pending or the dialog
        // showing; it selects a max age of 0 for the load below.
        boolean trackInfoActive;
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = ((AudioItem)bundle.getParcelable("GettingTrackInfo"));
            trackInfoActive = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgressOnRefresh = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoActive = false;
        }
        pendingListRefresh = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file.
        // Otherwise the playlist is built directly from the four resource arrays and shown.
        if (!Radio56894_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56894_track_types, R.array.Radio56894_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            }
            else
            {
                playlist = new PlaylistBuilder(this).setId("Radio56894/radio_playlist_339320_315366_56894").loadResources(this, R.array.Radio56894_track_files, R.array.Radio56894_track_titles, R.array.Radio56894_track_descriptions, R.array.Radio56894_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        }
        else
        {
            // While the manager is busy, no new request is made. A fresh start only works out
            // expandability, and an expansion in progress shows the spinner.
            if (bundle == null)
            {
                boolean expandable = Playlist.isExpandable(this, R.array.Radio56894_track_types, R.array.Radio56894_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            if (Radio56894_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }
        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this);
        AnalyticsHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Menu item ids are the raw adapter positions, so onContextItemSelected adds listOffset only
     * once. Entries are added only for a valid playlist index. The header shows the item title,
     * and the track-info entry appears only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = adapterInfo.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position)))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs isWifiOnlyDevice to be true, the same condition
            // setAsRingtone enforces for this type.
            if ((ringtoneEnabled) && (isWifiOnlyDevice())) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog to fill. Dialog 3 is
     * an indeterminate progress dialog whose cancellation goes to CancelTaskDialogListener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case 0:
            return DialogFactory.create(this);
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener6(this)).setOnCancelListener(new DialogCancelListener8(this)).create();
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
            return progressDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the radio menu and then the default menu. The share intent is built once here, so
     * it reflects the track at the time the menu is created. The refresh item is kept only when
     * needRefreshAction is set, and a spinner deferred by showExpandProgress is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressOnRefresh) {
                showExpandProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch, drops the service reference and clears the background image's
     * drawables so the view no longer holds the bitmap.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * The shuffle items return false after switching mode, so ActionBarHelper and the superclass
     * still see them. The repeat items count as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled;
        switch (menuItem.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position and track are saved before the rebuild, so refreshList can
            // restore the scroll afterwards.
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
                // Jumps to the current track only when the service is on this playlist and the
                // index is valid; otherwise a toast says there is no current track.
                if (service != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
                {
                    // Subtracting listOffset turns the playlist index back into a list position.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        // Falls through to ActionBarHelper and then the superclass only for items not handled
        // above.
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll and track state each time the screen leaves the foreground, for refreshList
     * to use.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        isConfigRetained = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set. The title
     * falls back to the no-title text, and each of the artist, album, year, shoutcast and
     * description rows, with its heading and line, is shown only when its text is non-empty.
     * Dialog 3 starts the metadata fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted to the scroll view's queue instead of done now,
                            // so it runs after this preparation returns.
                            scrollView.post(new ScrollOffsetRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            AudioItem item = pendingTrackInfoItem;
            if (item != null)
            {
                // Live streams are queried with RemoteInfoTask, assets with AssetInfoTask on an
                // opened asset descriptor, and other items with RemoteInfoTask2. The running task
                // is kept in trackInfoTask so it can be cancelled.
                if (item.getSourceType().isLiveStream())
                {
                    pendingTrackInfoItem = item;
                    MetadataResultHandlerAlt resultHandler = new MetadataResultHandlerAlt(this, item);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(resultHandler);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { item.getUri() });
                }
                else
                {
                    pendingTrackInfoItem = item;
                    MetadataLoadCallback loadCallback = new MetadataLoadCallback(this, item);
                    if (item.isAsset())
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(loadCallback);
                        trackInfoTask = assetInfoTask;
                        try
                        {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder music and uri a.mp3 give music/a.mp3; a null or
                            // empty folder leaves just a.mp3.
                            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new RadioUpdateTask(this, item));
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(loadCallback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (uiHandler != null)
            {
                // With no pending item, the error runnable is posted to the handler.
                uiHandler.post(new TrackInfoErrorRunnable11(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a manager-backed playlist, the stored status decides the next step. EXPANDED starts
     * another expansion, SAVED reloads the file with a one-day max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56894_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list state restored from the bundle is applied once, after the list has been set up,
        // and then dropped.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        isConfigRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog's scroll
     * offset is read live only while the info dialog shows; the track-info strings are saved
     * either way.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", showProgressOnRefresh);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless a binding exists or is in progress, and
     * binds the cache service unless it is bound. It then registers each of the three receivers
     * that is not already held. refreshNowPlaying redraws from any service reference still held.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // The default play mode is read from preferences again on every start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if ((!serviceBound) && (!serviceBinding))
        {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56894$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio56894$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56894.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio56894$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        refreshNowPlaying();
    }

    /**
     * Undoes onStart. It saves a manager-backed playlist unless the manager is already saving or
     * expanding, cancels the cache refresh task and unbinds both services. It then unregisters and
     * nulls the receivers so onStart can register them again, and stops pending progress updates.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if ((playlistExpandable) && (!Radio56894_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (streamTask != null)
        {
            streamTask.cancel(true);
            streamTask = null;
        }
        if (serviceBound)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (currentTimeView != null)
        {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        // The cached title view and seek bar are dropped so they are looked up again; with
        // trackTitleView null, the next refreshNowPlaying also rewrites the title.
        trackTitleView = null;
        seekBar = null;
        hideExpandProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
