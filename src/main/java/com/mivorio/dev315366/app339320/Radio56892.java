/*
 * A list screen for a radio playlist: it shows the tracks, drives playback through a bound
 * AudioService, and works with a cache service and a playlist manager service through intents.
 * onCreate either builds the playlist straight from resource arrays or asks the manager to load or
 * expand it; the manager answers with a broadcast that PlaylistManagerReceiver applies here.
 * onStart binds both services and registers three receivers, and onStop saves the playlist and
 * undoes all of that. Player broadcasts come in through AudioServiceReceiver, which calls the view
 * helpers here. Taps, menus and the context menu send play, pause, stop, skip, download and
 * ringtone requests as service intents.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Also the click listener for the play, pause and stop buttons set up in onCreate. onClick also
 * handles prev, next and the shuffle and repeat indicators, though onCreate does not wire those
 * ids.
 */
public class Radio56892 extends SherlockListActivity implements View.OnClickListener
{
    // primary view elements
    private ImageView backgroundImage;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private MenuItem refreshMenuItem;

    PendingTask playlistTask;
    /**
     * The playlist shown in the list. It may be a different object from the player's playlist, so
     * isPlayingThisPlaylist compares the two with isSamePlaylist.
     */
    Playlist playlist;

    // ui update handler
    private final Handler uiHandler = new Handler();

    /**
     * Started by every refreshListAdapter call and cancelled, then dropped, in onStop.
     */
    private CacheSyncTask15 playlistLoadTask;
    /**
     * True when the track resources need the manager to expand them. It is saved across recreation
     * under PlaylistIsExpandable, and it decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable savedListState;
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * Added to adapter positions to get playlist indices, and subtracted when scrolling to a
     * playlist index. It is private and is not assigned in this class, so it stays 0.
     */
    private int listOffset;
    static boolean sortOrderEnabled = true;


    // display rotation at creation
    private int displayRotation = -1;

    /**
     * Looked up lazily by resetProgressView and set to null in onStop, so it is read again from
     * the layout after a restart. Callers check it for null first.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setElapsedTime. It also hosts the one-second progressUpdater callback
     * posted by updateNowPlaying.
     */
    TextView currentTimeView;
    /**
     * Started by hideProgressTicker and stopped by showProgressTicker.
     */
    ProgressTimer timeBlinker = new ProgressTimer(new VisibilityToggleTask2(this));
    /**
     * Posted on currentTimeView with a one-second delay by updateNowPlaying, and removed in
     * onStop.
     */
    Runnable progressUpdater = new ProgressUpdateTask5(this);
    /**
     * The running metadata fetch started in onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Scroll position of the track info dialog. It is saved under TrackInfoScrollY and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track info fields shown by dialog 2 in onPrepareDialog. They are saved and restored
     * under the TrackInfo keys in onSaveInstanceState and onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. It is set by the track-info context action and
     * saved under GettingTrackInfo; it is cleared in onDestroy and when the asset fetch fails.
     */
    AudioItem trackInfoItem;

    // audio services
    private ServiceConnection audioServiceConnection = new AudioServiceConnection8(this);
    /**
     * Created and registered in onStart only when null, and unregistered and nulled in onStop, so
     * each start registers exactly one.
     */
    private Radio56892$AudioServiceReceiver audioServiceReceiver;
    /**
     * The bound player. Most methods here check it for null before use, and onDestroy clears it.
     */
    AudioService audioService;
    /**
     * serviceConnected is true while the player is bound. serviceBinding is set just before
     * bindService, so onStart does not bind twice while a connection is pending. onStop resets
     * both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    AudioCacheService audioCacheService;
    /**
     * Checked in onStart before binding the cache service, and reset in onStop after unbinding.
     */
    boolean serviceBound;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection23(this);
    private Radio56892$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio56892$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private SourceType sourceType = SourceType.STREAM;

    // state cache
    boolean showingTrackInfo;
    boolean unusedFlag = false;
    /**
     * Set when the spinner is requested before the refresh menu item exists. onCreateOptionsMenu
     * shows the spinner once the item is created, and the flag is saved under
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. It is true for expandable playlists and
     * saved under NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * A one-shot request for refreshListAdapter to check for auto-start; that method clears it
     * after the check. onCreate sets it to false.
     */
    boolean needsServiceSync;

    /**
     * These flags gate the ringtone, notification, alarm and share entries that
     * onCreateContextMenu adds and onContextItemSelected honours. shareProviderEnabled chooses
     * between a ShareActionProvider and removing the share item in onCreateOptionsMenu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    /**
     * Holds the value from ActionBarHelper.getDefaultStyle. It is passed to applyStyle,
     * refreshStyle and getAppName, and -1 means it has not been set yet.
     */
    int contextMenuPosition = -1;
    
    /**
     * A single Toast reused by showToast, so that quick taps replace its text instead of queuing
     * new toasts.
     */
    private Toast statusToast = null;
    /**
     * The last title passed to setTrackTitle. It is saved under StatusText and compared with the
     * no-track string by the receivers.
     */
    String statusText;

    /**
     * Builds the "listening to" text for an item. The title gets a bracketed list of whichever of
     * artist, album and year are non-empty, and the URI is appended when shareIncludesUri is set.
     * For example, title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)".
     * Without a title the URI alone is used, and with neither the description is empty.
     */
    private String formatNowPlaying(AudioItem audioItem)
    {
        String description;
        if (audioItem != null)
        {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0)
            {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // Only the fields present are joined with ", ". Album and year alone give "Song
                // (Album, 1999)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = description + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    description = details + ")";
                }

                // The URI is appended only on the titled branch, after a space. On the untitled
                // branch the URI already is the whole description.
                if (audioItem.shareIncludesUri())
                {
                    if (description.length() > 0)
                    {
                        description = description + " ";
                    }
                    description = description + audioItem.getUri();
                }
            }
            else
            {
                // For a null item, or one with neither title nor URI, the description is empty,
                // but the result is still wrapped in the listening_to string.
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0)
                {
                    description = audioItem.getUri();
                }
                else
                {
                    description = "";
                }
            }
        }
        else
        {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Starts SetRingtoneService for the item at a playlist index, or shows a toast for the first
     * check that fails. The checks run in order: external storage mounted, a playlist present, a
     * valid index, a non-live track, and, for ringtones, a phone-capable device. getSoundTypeLabel
     * throws for any type other than alarm, notification or ringtone, so callers pass only those
     * three.
     */
    private void setAsSound(int position, int soundType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem;
                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }
                else
                {
                    audioItem = null;
                }

                if (audioItem != null)
                {
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The item, the playlist folder and the sound type are all sent as extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", soundType);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, accepting a cached copy no older
     * than maxAgeMillis. PlaylistManagerReceiver handles the answer in its LOADED or NOT_LOADED
     * branch.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.LOAD", null, this,
            Radio56892_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56892_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the playlist in the list: it creates the adapter on the first call and hands the new
     * playlist to the existing adapter after that. The scroll position comes back from the
     * preference values that saveListPosition writes. The call may start playback when a service
     * sync was requested. It also starts a new CacheSyncTask15 every time.
     */
    void refreshListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio56892));
            }
            else
            {
                AudioListAdapter adapter = (AudioListAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset. For example, index 12 with
                // top -40 puts row 12 forty pixels above the list's top edge.
                getListView().setSelectionFromTop(index, top);
            }

            if (needsServiceSync && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. Playback of index 0 starts if an auto-start is
                // pending, or if auto-start is allowed and the player holds a different playlist.
                if (audioService.isAutoStartPending() || audioService.isAutoStartAllowed() && !samePlaylist)
                {
                    playTrack(0);
                }
                needsServiceSync = false;
            }

            playlistLoadTask = new CacheSyncTask15();
            playlistLoadTask.activity = this;
            playlistLoadTask.execute();
        }
    }

    /**
     * Applies the playlist mode to both the screen's playlist and the player's playlist, then
     * stores its name under PLAYLIST_MODE. This store is a named preferences file, separate from
     * the activity preferences used for the list position. A non-empty message is shown as a
     * toast.
     */
    private void setShuffleMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The same pattern as setShuffleMode for repeat mode: the player, then the local playlist,
     * then the REPEAT_MODE preference, then an optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button shows only when playback is active and the player holds this screen's
     * playlist; otherwise the play button shows. The two buttons are looked up lazily and always
     * have opposite visibility.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        final boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path the service gives for it.
     */
    static boolean isCachedFile(Radio56892 activity, String uri)
    {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
            && new File(activity.audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Plays the playlist entry at a position. It marks the index current, gives the playlist to
     * the player and sends a play intent with TRACK_INDEX. The list adapter must already be set,
     * since getItem is called on it directly. If the player is not yet connected, the same intent
     * is used to bind.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setPlayWhenReady(false);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Dropping the cached title view makes updateNowPlaying look it up again, and
            // updateNowPlaying sets the title only when that reference is null.
            trackTitleView = null;
            if (!serviceConnected)
            {
                serviceBinding = true;
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    // Hands the new playlist to the player, keeping the current track selected when it is still in the list.
    static void syncPlaylistWithPlayer(Radio56892 activity, Playlist newPlaylist)
    {
        if (activity.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // If the player's playlist matches the screen's current playlist, no index
                // remapping is done. Otherwise the player's playlist must be the same list as the
                // new one, or nothing is handed over.
                Playlist.prepareSync();
                if (!servicePlaylist.matches((Object)activity.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The player's own index is kept when the item there is the track actually
                    // playing. Otherwise the playing track is searched for in the new list, first
                    // by item and then by URI. For example, a stale index 3 with the playing track
                    // now at 5 in the new list gives 5.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
                    {
                        AudioItem currentTrack = activity.audioService.getCurrentItem();
                        if (currentTrack != null)
                        {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // A missing track, index -1, leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes on the player's state, so that its rows can show play or
                // pause. The hand-off below also happens when the player had no playlist at all.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    void setElapsedTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is stored even if the view cannot be found, so onSaveInstanceState still keeps
     * the title.
     */
    void setTrackTitle(String title)
    {
        this.statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops timeBlinker and makes the time visible. It does nothing, not even stopping the timer,
     * until currentTimeView has been looked up.
     */
    static void showProgressTicker(Radio56892 activity)
    {
        if (activity.timeBlinker != null && activity.currentTimeView != null)
        {
            activity.timeBlinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts timeBlinker; showProgressTicker stops it again.
     */
    static void hideProgressTicker(Radio56892 activity)
    {
        if (activity.timeBlinker != null)
        {
            activity.timeBlinker.start();
        }
    }

    /**
     * Looks up the seek bar if needed, then sets it and the time text to zero.
     */
    static void resetProgressView(Radio56892 activity)
    {
        if (activity.seekBar == null)
        {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null)
        {
            activity.seekBar.setProgress(0);
        }
        activity.setElapsedTime("0:00");
    }

    /**
     * A missing telephony service counts as a phone. Only PHONE_TYPE_NONE counts as a device
     * without telephony, which blocks ringtone setting.
     */
    private boolean isPhoneDevice()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The mode of this activity's playlist, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset in the activity preferences;
     * refreshListAdapter reads the list position back. A missing first child gives an offset of 0.
     * The player state and current index are stored as well when a playlist exists.
     */
    private void saveListPosition()
    {
        final int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        final int top = (firstChild == null ? 0 : firstChild.getTop());
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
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
     * True only when both the player and the playlist exist and isSamePlaylist matches them. The
     * receivers and most controls depend on this.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Items that set handled to false, such as shuffle, repeat without a playlist and unknown
        // ids, are offered to ActionBarHelper and then to the superclass.
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.refresh:
                // The scroll position is saved first, because the expanded playlist is redrawn by
                // refreshListAdapter, which restores it.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    // The break inside the if skips the toast. The toast shows only when there is
                    // no playlist, the player holds another list or the index is invalid.
                    AudioService localService = audioService;
                    if (localService != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
                    {
                        // Converts the playlist index back to a list position by subtracting
                        // listOffset.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            default:
                handled = false;
                break;
        }

        if (!handled)
        {
            if (!ActionBarHelper.handleOptionsItem(this, item))
            {
                return super.onOptionsItemSelected(item);
            }

            handled = true;
        }

        return handled;

    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            final int id = view.getId();

            // Play hands the current playlist to the player and plays its current index, or index
            // 0 when there is no playlist.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // Prev and next go to the player when it holds this playlist. Otherwise they only
                // move the local selection and redraw the rows, without starting playback.
                if (isPlayingThisPlaylist())
                {
                    final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE, starting from getPlaylistMode, which
                // falls back to the player's mode or to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Each tap moves the playlist on from its current repeat mode.
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (mode)
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }

            }
        }

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {

        // The item id holds the list position that onCreateContextMenu put there, and the group id
        // selects the action. An id of -1 goes straight to the superclass.
        final int position = item.getItemId();
        Intent intent = null;

        if (position != -1)
        {
            boolean handled = true;

            // listOffset is added back to turn the list position into a playlist index.
            final int positionOffset = listOffset + position;
            switch (item.getGroupId())
            {
                case 1:
                {
                    // Groups 1 to 3 act only while their feature flag is on, so a disabled entry
                    // is consumed without any effect.
                    if (ringtoneEnabled)
                    {
                        setAsSound(positionOffset, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                    {
                        setAsSound(positionOffset, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                    {
                        setAsSound(positionOffset, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4:
                {
                    if (shareEnabled)
                    {
                        if (playlist != null)
                        {
                            final AudioItem audioItem = playlist.getItem(positionOffset);
                            if (audioItem != null)
                            {
                                String shareMessage = formatNowPlaying(audioItem);
                                // If formatNowPlaying returns empty text, the message falls back
                                // to naming the app.
                                if (shareMessage.length() == 0)
                                {
                                    shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppName(this, contextMenuPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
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
                        if (intent != null)
                        {
                            startActivity(intent);
                        }

                    }
                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(positionOffset);
                        if (audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            // Records the item and opens the progress dialog. onPrepareDialog,
                            // case 3, then starts the metadata fetch for trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11:
                {
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(positionOffset);
                        // Downloads are offered only for cacheable, non-live items. When the cache
                        // service is bound it is called directly; otherwise an intent starts it.
                        // Group 11 passes autoplay true and group 12 passes false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(positionOffset);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the bound cache service; without it the action does
                    // nothing.
                    if (playlist != null && audioCacheService != null)
                    {
                        final AudioItem audioItem = playlist.getItem(positionOffset);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14:
                {
                    playTrack(positionOffset);
                    break;
                }
                case 15:
                {
                    playTrack(positionOffset);
                    break;
                }
                case 16:
                {
                    if (audioService != null && playlist != null)
                    {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        // Pause (group 16) and stop (group 17) act only on the row that is the
                        // player's current track in this playlist.
                        if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(positionOffset))
                        {
                            audioService.syncPlaylist();
                            audioService.setPlayWhenReady(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null)
                    {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(positionOffset))
                        {
                            audioService.syncPlaylist();
                            audioService.setPlayWhenReady(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean success = false;

                        final Playlist servicePlaylist = audioService.getPlaylist();
                        // Resets the saved position. For the playing row, the player's position is
                        // cleared as well; for any other row, only the cache progress is set to 0,
                        // which needs the cache service. The rows are redrawn only when something
                        // was reset.
                        if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(positionOffset))
                        {
                            audioService.syncPlaylist();
                            audioService.setPlayWhenReady(false);
                            audioService.clearPosition();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUriAt(positionOffset), 0);
                            }
                            success = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUriAt(positionOffset), 0);
                            success = true;
                        }

                        if (success)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                    break;
                }
                case 19:
                {
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(positionOffset);
                        if (audioItem != null)
                        {
                            // Deletes through the bound cache service, or starts the service with
                            // a DELETE intent when it is not bound.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCache(audioItem.getUri());
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    handled = false;
                    break;
                }
            }

            // Unhandled groups and the -1 id fall through to the superclass.
            if (handled)
            {
                return true;
            }

        }

        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Puts the radio controls layout into the stub. If inflation returns no view, the stub is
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
                TextView textView = (TextView)controls.findViewById(R.id.track_title);
                if (textView != null)
                {
                    // A parse failure keeps the layout's text color.
                    try
                    {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // keep the default text color
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // The -1 default means the style value is fetched only once per instance.
        if (contextMenuPosition == -1)
        {
            contextMenuPosition = ActionBarHelper.getDefaultStyle(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.usesLogo(this, "list"));
            ActionBarHelper.applyStyle(this, actionBar, contextMenuPosition);
        }

        final ListView listView = getListView();
        // The context menu is registered for the list, which feeds onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);

        // Background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56892_background_image);
        }

        // Background frosting
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo;
        // Restores the dialog, title and refresh state saved in onSaveInstanceState. A pending
        // fetch, GettingTrackInfo, also counts as restoring track info.
        if (savedInstanceState != null)
        {
            final Bundle args = savedInstanceState;
            showingTrackInfo = args.getBoolean("ShowingTrackInfo");
            trackInfoItem = args.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = args.getString("TrackInfoTitle");
            trackInfoAlbum = args.getString("TrackInfoAlbum");
            trackInfoArtist = args.getString("TrackInfoArtist");
            trackInfoYear = args.getString("TrackInfoYear");
            trackInfoShoutcast = args.getString("TrackInfoShoutcast");
            trackInfoDescription = args.getString("TrackInfoDescription");
            trackInfoScrollY = args.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshInProgress = args.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = args.getBoolean("NeedRefreshAction");
            playlistExpandable = args.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        needsServiceSync = false;

        // If the manager is already loading or expanding, no new request is sent. On a fresh start
        // the expandable flags are computed, and the spinner is shown when an expansion is
        // running.
        if (!Radio56892_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56892_track_types, R.array.Radio56892_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // The load accepts a cached playlist up to 86,400,000 ms (one day) old. It passes
                // 0 instead when the track info dialog is showing or being restored.
                final long maxAgeMillis = (!showingTrackInfo && !restoringTrackInfo) ? (1000L * 60L * 60L * 24L) : 0L;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // A playlist that does not need expanding is built directly from the resource
                // arrays and shown at once.
                playlist = new PlaylistBuilder(this).setId("Radio56892/radio_playlist_339320_315366_56892")
                    .fromResources(this, R.array.Radio56892_track_files, R.array.Radio56892_track_titles,
                        R.array.Radio56892_track_descriptions, R.array.Radio56892_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName()).build();

                refreshListAdapter(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56892_track_types, R.array.Radio56892_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56892_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // audio output settings
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        AnalyticsHelper.init(this);

        WindowManager winman = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = winman.getDefaultDisplay();
        if (display != null)
        {
            // The rotation is recorded only when a default display is returned.
            displayRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu entries carry info.position, without the offset, as their item id.
        // onContextItemSelected adds listOffset back.
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                // The track-info entry needs an item at the index; the sound and share entries
                // only need a valid index.
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a device with telephony.
            if (ringtoneEnabled && isPhoneDevice())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Dialog 2 shows track details and dialog 3 is the progress dialog shown while details are
        // fetched. onPrepareDialog fills dialog 2 and starts the fetch for dialog 3.
        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new RadioClickListenerAlt(this))
                    .setOnCancelListener(new RadioCancelListenerAlt2(this)).create();
                break;
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListenerAlt2(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Share
        if (shareProviderEnabled)
        {
            final MenuItem shareItem = menu.findItem(R.id.share);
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

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onStart()
    {

        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.refreshStyle(getSupportActionBar(), contextMenuPosition);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding is skipped while connected or while a bind is pending.
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            final Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null, and onStop unregisters and nulls
        // it. A later onStart therefore registers a fresh one without duplicates.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56892$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio56892$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56892$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Called after binding is requested, so until the service connects it usually finds
        // audioService null and does nothing.
        updateNowPlaying();

    }

    final void updateNowPlaying()
    {

        // Refreshes the time, the buttons and the title only while the player holds this playlist.
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.isTrackLoaded())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int currentDuration = audioService.getPosition();
                // A position of -1 from the player is shown as 0:00.
                if (currentDuration != -1)
                {
                    setElapsedTime(TimeFormatter.format(currentDuration));
                }
                else
                {
                    setElapsedTime("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                    {
                        // The pending updater is removed before posting, so repeated calls keep at
                        // most one update queued on this view.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }

            }
            else
            {
                setElapsedTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }

    }

    @Override
    protected void onStop()
    {

        super.onStop();

        // An expandable playlist is saved on stop unless the manager is saving or expanding.
        if (playlistExpandable)
        {
            if (!Radio56892_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (playlistLoadTask != null)
        {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceConnected)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (serviceBound)
        {
            unbindService(cacheServiceConnection);
            serviceBound = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped after their callbacks are removed, so they are looked up
        // again on the next start.
        if (currentTimeView != null)
        {
            currentTimeView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;

        seekBar = null;

        // The spinner is cleared and refreshInProgress reset, so a refresh started before the stop
        // is not shown again.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);

    }

    /**
     * If the refresh item exists, the spinner is shown at once. If not, refreshInProgress records
     * the request, and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Builds an empty playlist shell, gives it to the manager through its static current playlist,
     * and sends EXPAND with the resource array ids. SAVE_AFTER_EXPANDING is set. The result
     * arrives as PLAYLIST_EXPANDED, whose handler hides the spinner.
     */
    final void expandPlaylist()
    {

        final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56892_PlaylistManager.class);

        final Playlist expandedPlaylist = new PlaylistBuilder(this).setId("Radio56892/radio_playlist_339320_315366_56892").setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (expandedPlaylist != null)
        {
            Radio56892_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56892_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56892_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56892_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56892_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56892_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            final ListView listView = getListView();
            refreshListAdapter(listView);
        }

    }

    final void savePlaylist()
    {

        final Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56892.PlaylistManager.action.SAVE", null, this, Radio56892_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56892_playlist.json");
        // The playlist goes to the manager through its static field rather than through the
        // intent, so it must be set before the service starts.
        Radio56892_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);

    }

    private Intent createShareIntent()
    {
        String shareMessage;
        // Uses the player's now-playing text when a track is loaded and the text is not the
        // no-track string, with the URI appended when the item allows it. With no loaded track,
        // the playlist's current item is formatted instead. An empty result becomes a message
        // naming the app.
        if (audioService != null && audioService.isTrackLoaded())
        {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
            {
                shareMessage = getString(R.string.listening_to, nowPlaying);
            }
            else
            {
                shareMessage = "";
            }

            final AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null)
            {

                if (currentTrack.shareIncludesUri())
                {
                    if (shareMessage.length() > 0)
                    {
                        shareMessage += " ";
                    }
                    shareMessage += currentTrack.getUri();
                }
            }
        }
        else
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                shareMessage = formatNowPlaying(playlist.getCurrentItem());
            }
            else
            {
                shareMessage = "";
            }
        }

        if (shareMessage.length() == 0)
        {
            shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppName(this, contextMenuPosition));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Negative indices are ignored, but the click is always passed to the superclass.
        final int index = listOffset + position;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For an expandable playlist, the saved manager status decides what to do. EXPANDED starts
        // a new expansion, and SAVED reloads with a one-day age limit, 86,400,000 ms, as in
        // onCreate.
        if (playlistExpandable)
        {
            LifecycleTracker.restart();
            PlaylistStatus status = Radio56892_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so refreshListAdapter can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService localService = this.audioService;
    }

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {

        super.onResume();

        // The list state is applied once, then cleared, so later resumes keep the user's
        // scrolling.
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleTracker.onResume(this);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case 2:
            {
                // Fills each section of the info dialog: title, artist, album, year, shoutcast and
                // description. A section's heading, rule and text are hidden when its field is
                // empty. A missing title shows the no-title string instead.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is posted, so it runs after the dialog lays out its
                                // text. The scroll view's height is unknown before that.
                                scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
                            }
                        }

                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            }
            case 3:
            {
                if (trackInfoItem != null)
                {
                    final AudioItem audioItem = trackInfoItem;
                    // Live streams fetch details remotely by URI. Assets open a file descriptor
                    // under the playlist folder, and other items use a second remote task.
                    if (audioItem.getTrackType().isLiveStream())
                    {
                        trackInfoItem = audioItem;
                        MetadataCallback5 callback = new MetadataCallback5(this, audioItem);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] { audioItem.getUri() });
                    }
                    else
                    {
                        trackInfoItem = audioItem;
                        TrackInfoCallbackAlt4 callback = new TrackInfoCallbackAlt4(this, audioItem);
                        if (audioItem.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try
                            {
                                String fromUri = audioItem.getUri();
                                String folder = (playlist != null ? playlist.getFolder() : null);
                                // An empty or missing folder means the URI is the asset path.
                                // Folder "music" with URI "a.mp3" gives "music/a.mp3".
                                String path = (folder != null && ! "".equals(folder) ? folder + "/" + fromUri : fromUri);
                                assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the failure runnable is posted for this item.
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null)
                                {
                                    uiHandler.post(new TrackInfoRunnableAlt(this, audioItem));
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask2 remoteTask = new RemoteInfoTask2(callback);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[] { audioItem.getUri() });
                        }
                    }
                }
                else
                {
                    // Opening dialog 3 without an item posts the error task instead of starting a
                    // fetch.
                    if (uiHandler != null)
                    {
                        uiHandler.post(new ErrorToastTaskAlt(this));
                    }
                }

                break;
            }

        }

    }

    @Override
    protected void onDestroy()
    {

        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        AudioService localService = this.audioService;
        // A running fetch is cancelled, and the item, player and background image references are
        // cleared.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // The image and background drawables are cleared before the view is dropped.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is keeping the instance; the next onPause resets the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        // Each value is stored under the key onCreate or onRestoreInstanceState reads it from. The
        // dialog's scroll offset is taken from the live view only while track info is showing.
        savedListState = listView.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    /**
     * Removes the spinner view from the refresh item, if there is one, and clears any request
     * still waiting for the menu.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Gives the label used in the "unable to set" toasts. Any type other than alarm, notification
     * or ringtone throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType)
    {
        String label;
        switch (soundType)
        {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return label;
    }

}
