/*
 * A list screen that plays a fixed radio playlist through a bound audio service, with transport
 * buttons, a context menu for each track and a track-info dialog. When the track arrays need no
 * expansion, the playlist is built straight from resources. Otherwise a playlist manager service
 * loads a saved JSON copy, or expands and saves one, and replies through broadcasts. onStart binds
 * the audio and cache services and registers three receivers. onStop reverses that, saves an
 * expandable playlist and clears cached view references. Many fields are package-visible because
 * the receivers read and write them directly.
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
 * One listener instance serves every control because onClick dispatches on the view id.
 */
public class Radio56920
        extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * These ids are passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * They only need to be distinct.
     */
    private static final int DIALOG_ADVISORY = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * onContextItemSelected switches on these same numbers as literals, so any change here must be
     * matched there.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static boolean logEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The item whose details are being fetched. It is saved in the instance bundle, so a recreated
     * activity knows a fetch was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task. onDestroy cancels it, and a failed asset open clears it.
     */
    TrackInfoTask pendingTask;
    /**
     * These hold the last fetched track details. They go through the instance bundle and fill the
     * info dialog in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Both views are looked up lazily and are also used by the audio receiver. onStop nulls
     * seekBar so it is found again after a restart.
     */
    TextView timeCurrentView;
    SeekBar seekBar;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    boolean showingTrackInfo;
    /**
     * Set when a spinner was requested before the options menu existed. onCreateOptionsMenu
     * replays the request once refreshMenuItem is available.
     */
    private boolean startProgressWhenReady;
    /**
     * The screen's own playlist object. It can be a different instance from the service's
     * playlist, and matches decides whether this screen owns current playback.
     */
    Playlist playlist;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
     * and it is restored after recreation.
     */
    String statusText;
    AudioService audioService;
    PendingTask pendingLoader;
    boolean serviceStarted;
    AudioCacheService audioCacheService;
    /**
     * True when the track arrays need expanding through the manager. In that case the playlist
     * arrives by broadcast, and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * The ListView state, carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Converts a list row position into a playlist index. It is never assigned, so it stays 0 and
     * rows map to indexes one to one.
     */
    private int positionOffset;
    private boolean retainingConfig;
    private Radio56920$AudioServiceReceiver audioServiceReceiver;
    private Radio56920$SetRingtoneReceiver setRingtoneReceiver;
    private Radio56920$PlaylistManagerReceiver playlistManagerReceiver;
    private Toast toast = null;
    /**
     * bindRequested stops onStart and playTrack from issuing a second bind while one is pending.
     * onStop resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private SourceType sourceType = SourceType.STREAM;
    boolean needsRefresh;
    private CacheSyncTask4 asyncTask;
    /**
     * As initialised, only sharing from the context menu is enabled. The ringtone, notification
     * and alarm menu items and the share action provider stay off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean ready = false;
    /**
     * A main-thread handler that onPrepareDialog uses to post the error toast and the fallback
     * info runnable.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;

    /**
     * Builds the title, then album, year and genre joined by commas inside parentheses, skipping
     * empty parts, then the URI if the item asks for it, all wrapped in the listening_to format.
     * Example: title "Song", empty album, year "1999", genre "Jazz" gives "Song (1999, Jazz)".
     * With no title the URI alone is used, and a null item gives an empty inner text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText;
        if (item != null) {
            String artist = item.getTitle();
            if ((artist != null) && (artist.length() > 0)) {
                nowPlayingText = "" + artist;
                String album = item.getAlbum();
                String year = item.getYear();
                String genre = item.getGenre();
                boolean albumOK = ((album != null) && (album.length() > 0));
                boolean yearOK = ((year != null) && (year.length() > 0));
                boolean genreOK = ((genre != null) && (genre.length() > 0));
                // Parentheses are added only when at least one detail is non-empty, so "()" never
                // appears.
                if (albumOK || yearOK || genreOK) {
                    nowPlayingText += " (";
                    if (albumOK) {
                        nowPlayingText += album;
                        if (yearOK) {
                            nowPlayingText +=  ", " + year;
                        }
                        if (genreOK) {
                            nowPlayingText += ", " + genre;
                        }
                    } else if (yearOK) {
                        nowPlayingText += year;
                        if (genreOK) {
                            nowPlayingText += ", " + genre;
                        }
                    } else if (genreOK) {
                        nowPlayingText += genre;
                    }
                    nowPlayingText += ")";
                }
                // The space is added only when text already precedes the URI.
                if (item.includeUriInText()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {

                // With no title, the URI stands in, and a null or empty URI leaves an empty inner
                // text.
                String itemTitle = item.getUri();
                if ((itemTitle != null) && (itemTitle.length() > 0)) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        } else {
            nowPlayingText = "";
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and the item non-null, and what kind of item it is. The first failed check shows a
     * long toast. Otherwise the item, asset folder and sound type go to SetRingtoneService, whose
     * result broadcasts reach SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
        String externalState = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(externalState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused for every sound type, and the toast names the type
                    // that was attempted.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 getTypeLabel(type)),
                                       Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones are refused only when telephony reports no phone type.
                        // Notification and alarm sounds are still allowed on such devices.
                        if (!isPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        } else {

                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, and the age extra limits how old the saved
     * copy may be. onCreate passes 0 when track info is involved and 86400000 ms (24 hours)
     * otherwise. The reply is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long timeStamp) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.action.LOAD",
                null, this, Radio56920_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56920_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS",
                timeStamp);
        startService(loadIntent);
    }

    /**
     * Attaches the current playlist to the list, restores the saved scroll position, starts track
     * 0 if a refresh is pending, then starts a fresh CacheSyncTask4. A null ListView skips
     * everything.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            // The first call creates the adapter. Later calls only swap its playlist, so the
            // ListView keeps one adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio56920));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The values come from savePreferences: the first visible row and its pixel offset.
            // With nothing saved the list goes to row 0, offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending refresh starts track 0 only when the service is idle, or inactive on some
            // other playlist. The flag is cleared either way, so this happens at most once per
            // request.
            if (needsRefresh && (playlist != null) && (audioService != null)) {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isInactive() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
            // Each call makes a new task, and the field keeps only the latest one for onStop to
            // cancel.
            asyncTask = new CacheSyncTask4();
            asyncTask.radio = this;
            asyncTask.execute();
        }
    }

    // Hands the given playlist to the audio service, carrying over the service's current track and state.
    static void updatePlaylist(Radio56920 radio, Playlist playlist) {
        // Nothing happens without a bound service or a non-null playlist.
        if ((radio.audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Index carry-over runs only when the service holds a different object. If that
                // playlist does not match the new one, the method returns without touching the
                // service.
                if (!servicePlaylist.isEqualTo(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // Keep the service playlist's index if it points at the service's current
                    // item. Otherwise search the new playlist for that item, then for its URI.
                    // Example: index 4 points at a different item and the current item's URI sits
                    // at 2 in the new list, so the index becomes 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) ||
                            !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, from nothing current or nothing found, fails this check, and
                    // the new playlist keeps its own index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, including when
                // it is the same object.
                playlist.setPlayerState(radio.audioService.getState());
            }
            // This is reached unless the early return fired. A service with no playlist simply
            // receives this one.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshState();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the path the cache
     * service maps it to exists on disk.
     */
    boolean isCachedLocally(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, since they can be
     * separate instances. It then stores the mode name under PLAYLIST_MODE with a synchronous
     * commit and shows the toast if one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * The repeat mode goes to the service itself and to the activity's playlist. It is stored
     * under REPEAT_MODE in the same preferences file. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * One Toast is created lazily and reused, so a quick second press replaces the text instead of
     * queuing another toast.
     */
    private void showToast(String s) {
        if ((s != null) && (s.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only while the service is playing this
     * screen's playlist, so playback of another playlist still shows play here. A button missing
     * from the layout is skipped.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean playingList = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves this playlist to index, hands it to the service and sends a play intent with the
     * index. The item is read through the list adapter, so refreshList must have set one before
     * this runs.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshState();
            audioService.setContinuePlayback(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            // startService keeps the service running apart from any binding. A bind is added only
            // when none exists, and bindRequested stops onStart from binding again.
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying write the new title from the
            // service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    void setCurrentTime(String curTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(curTime);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws, so callers
     * pass only those constants.
     */
    private String getTypeLabel(int ringtoneType) {
	    String label;
	    switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " +
                    ringtoneType);
	    }
        return (label);
    }

    /**
     * statusText is updated even when the view cannot be found, so the receivers' checks and the
     * saved state see the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes an empty playlist shell as the manager's current playlist, then asks the manager
     * to fill it from the four track arrays and save the result. The reply is PLAYLIST_EXPANDED or
     * ERROR, and the receiver then stops the spinner started here.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Radio56920_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist unloadedPlaylist = builder.setId("Radio56920/radio_playlist_339320_315366_56920")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (unloadedPlaylist != null) {
            // Set before the request is sent. The expanded receiver later reads the result back
            // through getCurrentPlaylist.
            Radio56920_PlaylistManager.setCurrentPlaylist(unloadedPlaylist);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio56920_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio56920_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio56920_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio56920_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56920_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return (mode);
    }

    /**
     * Records the first visible row, its pixel offset, the player state and the current track.
     * refreshList reads listIndex and listTop back. An empty list has no first child and stores
     * offset 0.
     */
    private void savePreferences() {
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The single test for whether this screen owns playback. It is false when the service is
     * unbound or this playlist is null, and otherwise gives matches' answer against the service's
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null) &&
                (playlist != null) &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as a phone. Only a reported PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Picks the share text in order. First the service's now-playing text, unless it is the
     * no-track string, plus the URI if the item allows it. Next the text built from this
     * playlist's current item. Last the listening_to string with the action bar title.
     */
    private Intent createShareIntent() {
        String subject = "";
        if ((audioService != null) && audioService.hasNowPlaying()) {
            String audioTitle = audioService.getNowPlayingText();
            if ((audioTitle != null) &&
                    (audioTitle.length() > 0) &&
                    !audioTitle.equals(getString(R.string.no_track))) {
                subject = getString(R.string.listening_to, audioTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.includeUriInText()) {
                if (subject.length() > 0) {
                    subject += " ";
                }
                subject += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            subject = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (subject.length() == 0) {
            subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        return shareIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Before the menu exists it only
     * records the request, and onCreateOptionsMenu carries it out.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending request as well, so a later menu build does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the clock and buttons only when the service is playing this playlist. The title is
     * written only when the cached view was cleared, by playTrack or onStop, so the receivers'
     * title updates are not overwritten. A position of -1 shows 0:00.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasNowPlaying()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setCurrentTime(TimeFormatter.format(seekPos));
                } else {
                    setCurrentTime("0:00");
                }
                // Removing the tick before reposting it keeps at most one pending tick on the
                // view.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.removeCallbacks(tickRunnable);
                    timeCurrentView.postDelayed(tickRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Makes this playlist the manager's current one and requests a save to the same JSON file that
     * loading and expanding use. Completion comes back as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.action.SAVE",
            null, this, Radio56920_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56920_playlist.json");
        Radio56920_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play first hands the service this playlist, so playback starts at this screen's
            // current index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshState();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it is playing this playlist.
                // Otherwise only the local cursor moves and the list redraws, and playback does
                // not start.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so a tap switches it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The box cycles the playlist's repeat mode: off, one track, all tracks.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Item ids are list row positions and group ids choose the action. Adding positionOffset turns
     * a row into a playlist index. Example: group 4 on row 3 shares playlist item 3. An id of -1
     * and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id != -1) {
            int index = id + positionOffset;
            int type = item.getGroupId();
            switch (type) {
                // Each sound action also checks its flag, the same flag that decides whether
                // onCreateContextMenu adds the item.
                case 1: // RINGTONE
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // NOTIFICATION
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // ALARM
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // SHARE
                    if (shareEnabled) {
                        // The share text comes from the chosen row's item, not from what is
                        // playing now. A missing item or playlist shows a toast and shares
                        // nothing.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String subject = buildNowPlayingText(audioItem);
                                if (subject.length() == 0) {
                                    subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // TRACK_INFO
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // it for the progress dialog and starts the fetch.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in autoplay. Non-cacheable items and live streams
                // are ignored. With the cache service bound it is called directly, otherwise a
                // DOWNLOAD intent carrying the URI starts the service.
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(),
                                        false, true);
                                } else {
                                    Intent intent =
                                        new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                        true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(),
                                        false, false);
                                } else {
                                    Intent intent =
                                        new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY",
                                        false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. Without it the request is dropped.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen index.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing. Other rows do nothing.
                case 16: // PAUSE_CURRENT
                    if ((audioService != null) && (playlist != null)) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playingPlaylist = playlist.matches(servicePlaylist);
                        if (playingPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshState();
                            audioService.setContinuePlayback(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                                       audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // STOP_CURRENT
                    if ((audioService != null) && (playlist != null)) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playingPlaylist = playlist.matches(servicePlaylist);
                        if (playingPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshState();
                            audioService.setContinuePlayback(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                                       audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track of the playing playlist, the service releases the track
                // and, if the cache service is bound, that URI's cache state is set to 0. For any
                // other row only the cache state is reset, which needs the cache service. Either
                // change redraws the list.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean playingPlaylist = playlist.matches(servicePlaylist);
                        boolean needUpdate = false;
                        if (playingPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshState();
                            audioService.setContinuePlayback(false);
                            audioService.releaseTrack();
                            if (audioCacheService != null) {
                                audioCacheService.setState(
                                    playlist.getUri(index), 0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            String fileUrl = playlist.getUri(index);
                            audioCacheService.setState(fileUrl, 0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletion goes to the bound cache service, or through a DELETE intent when the
                // service is not bound.
                case 19: // DELETE_FROM_CACHE
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.getUri());
                            } else {
                                Intent intent =
                                    new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
                                    audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the controls, theme and background, restores dialog and title state from the bundle,
     * then obtains the playlist. A playlist that needs no expansion is built directly. An
     * expandable one goes through the manager, unless the manager is already loading or expanding;
     * then only the spinner is restored, and a broadcast delivers the playlist.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        // The radio controls are inflated into the stub. If inflation returns null the stub is
        // hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView)inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // If the colour cannot be parsed, the layout's own title colour stays.
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Ignore
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setUp(actionBar, false,
                themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio56920_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        boolean neededTrackInfo = false;
        // Restored track-info state lets onPrepareDialog refill the dialog after recreation. A
        // saved pending item also counts as needing track info.
        if (icicle != null) {
            neededTrackInfo = showingTrackInfo =
                icicle.getBoolean("ShowingTrackInfo");
            pendingTrackItem =
                (AudioItem)icicle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                neededTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast =
                icicle.getString("TrackInfoShoutcast");
            trackInfoDescription =
                icicle.getString("TrackInfoDescription");
            trackInfoScrollY =
                icicle.getInt("TrackInfoScrollY", 0);
            statusText =
                icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = icicle.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // When a load or expand is already running, no new request is sent. Its broadcast reaches
        // the receiver that onStart registers.
        if (!Radio56920_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Radio56920_track_types,
                    R.array.Radio56920_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 86400000 ms (24 hours), or 0 when track info was showing or
                // pending.
                loadPlaylist((showingTrackInfo || neededTrackInfo) ?
                        0 : 86400000L);
            } else {
                // A non-expandable playlist is built at once from the same four arrays, and the
                // list is filled immediately.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setId("Radio56920/radio_playlist_339320_315366_56920")
                           .setTracks(this,
                              R.array.Radio56920_track_files,
                              R.array.Radio56920_track_titles,
                              R.array.Radio56920_track_descriptions,
                              R.array.Radio56920_track_types)
                           .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                           .setPlaylistMode(getPlaylistMode())
                           .setRepeatMode(RepeatMode.OFF)
                           .setOwnerClass(getClass().getName())
                           .build();
                refreshList(list);
            }
        } else {
            // On a fresh start the expandable flag is computed here. After recreation it already
            // came from the bundle.
            if (icicle == null) {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio56920_track_types,
                            R.array.Radio56920_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56920_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        AnalyticsHelper.run(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each item gets the row position as its id and its group as the action. A null item drops the
     * track-info entry and uses a generic header. An invalid index adds nothing. The ringtone
     * entry also requires a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + positionOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position,
                    0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhone()) {
                menu.add(MENU_GROUP_RINGTONE, info.position,
                    0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION, info.position,
                    0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, info.position,
                    0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position,
                         0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is created once. Content that changes between showings is filled in
     * onPrepareDialog, which is why the info layout is kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ADVISORY:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelPendingTaskListener(this));
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info,
                                                null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                                       new ClickFlagListener(this))
                    .setOnCancelListener(new CancelFlagListener(this))
                    .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Two menus are inflated. Share is removed unless the action provider is enabled. Refresh is
     * kept only when needRefreshAction is set, and a spinner requested earlier is shown then.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                // The share intent is built once when the menu is created.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info task and drops the service reference and the background drawables.
     * Unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioRelease = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's playlist index. Negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Cases that leave handled false fall through to ActionBarHelper and then to the superclass.
     * The shuffle items always do, and the repeat items do when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            // Refresh saves the scroll position first, so refreshList can restore it when the
            // expanded playlist arrives.
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);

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
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Scrolls to the current track only when the service is playing this playlist and the
            // index is valid. Every other case shows a toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService servicePlayer = audioService;
                    if (servicePlayer != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this,
                               R.string.no_current_track,
                               Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return (handled);
    }

    /**
     * List position and player state are saved on every pause. retainingConfig is reset here and
     * set again in onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * Runs every time a dialog is shown. For track info it sets the title and shows the artist,
     * album, year, shoutcast and description rows only when their text is non-empty, hiding
     * heading, line and text together. For the progress dialog it starts the fetch that suits
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)
                    trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) &&
                            (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the no-title string instead of a blank.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)
                    trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) &&
                        (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)
                    trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) &&
                        (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View yearHeading =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)
                    trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) &&
                        (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)
                    trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) &&
                        (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)
                    trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted so it runs after the dialog has been laid
                        // out.
                        ScrollView scroll = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new ScrollRunnable2(this, scroll));
                        }
                    }
                } else {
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use RemoteInfoTask with a MetadataUpdater. Other items use an
            // AltItemInfoCallback, fed by RemoteInfoTask2 for non-asset URIs or by AssetInfoTask
            // for bundled files.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingTrackItem = item;
                    MetadataUpdater callback = new MetadataUpdater(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    pendingTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    AltItemInfoCallback callback = new AltItemInfoCallback(this, item);
                    if (!item.isAsset()) {
                        RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            // Asset names are relative to the playlist's asset folder when one is
                            // set. Example: folder "music" and URI "a.mp3" open "music/a.mp3".
                            String fileName = item.getUri();
                            String assetFolder = playlist != null ? playlist.getAssetFolder() : null;
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new AltItemInfoRunnable(this, item));
                            }
                        }
                    }
                }
            } else if (handler != null) {
                handler.post(new AltTrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back from stopped, an expandable playlist follows the manager's last recorded status.
     * EXPANDED expands again and SAVED loads with the 24-hour maximum age. Any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Radio56920_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // The state is applied in onResume, not here, and cleared there so it is used only once.
        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This marks that a configuration change is in progress. onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back. The dialog scroll offset is stored only while the info
     * dialog is showing; otherwise none is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the default play mode, binds the audio service once per start cycle and the cache
     * service every time, registers the three receivers if missing, then refreshes the now-playing
     * display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // The connection callback delivers the service later, so audioService may still be null
        // when updateNowPlaying runs at the end of this method.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
                    3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Receivers are kept in fields so onStop can unregister these exact instances and null
        // them, and the next onStart then registers new ones.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56920$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio56920$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56920.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio56920$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync task, unbinds both services, unregisters the receivers and
     * stops the clock tick. The cached title view and seek bar are cleared so they are looked up
     * again later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Radio56920_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache service is unbound every time, matching its unconditional bind in onStart.
        unbindService(cacheConnection);
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(tickRunnable);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService servicePlayer = audioService;
    }

    /**
     * Drives the paused-time blink through a runnable given this activity. The audio and playlist
     * receivers start and stop it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(
            new AltBlinkRunnable(this));

    /**
     * The connections are fields so the same instances passed to bindService can be passed to
     * unbindService.
     */
    private ServiceConnection audioConnection = new AltAudioServiceConnection(this);

    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    /**
     * updateNowPlaying posts this on the time view with a one-second delay, and onStop removes it.
     */
    Runnable tickRunnable = new AltProgressUpdater(this);
}
