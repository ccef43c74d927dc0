/*
 * Runs a radio playlist screen: it lists the tracks, binds to the audio service to play, pause,
 * stop and seek them, and binds to the cache service to download or delete local copies. The
 * playlist is built directly from resource arrays, or, when those arrays mark it expandable,
 * obtained from the playlist manager service, which loads, expands and saves it and answers
 * through broadcasts handled by the companion receivers. onStart binds both services and registers
 * the three receivers, and onStop saves, unbinds and unregisters them. Package-visible fields such
 * as audioService, playlist, seekBar and statusText are shared with those receivers and with the
 * connection objects. Track info is fetched by a task chosen from the item's kind while a loading
 * dialog shows, and the info dialog is filled from trackInfo fields that are also kept in the
 * saved instance state.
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
 * Acts as the click listener for the transport buttons and the shuffle and repeat indicators,
 * dispatching in onClick by view id.
 */
public class Radio56933 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Created on the thread that builds the activity, the UI thread; track-info preparation posts
	 * runnables here so they run after onPrepareDialog has returned.
	 */
	final private Handler handler =  new Handler();

	/**
	 * The receivers start its blinking while playback is paused and stop it for preparing, playing
	 * and stopped states.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable6(this));
	/**
	 * updateNowPlaying reposts this runnable 1000 ms ahead while the service is playing, giving a
	 * once-a-second refresh loop; onStop removes any pending post.
	 */
	Runnable progressUpdater =  new Runnable() {
      public void run() {
          updateNowPlaying();
      }
	};

	/**
	 * Null until the service is bound and set to null again in onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
    /**
     * serviceBinding is set before each bindService call so onStart does not bind a second time
     * while a bind is outstanding; onStop clears both flags after unbinding.
     */
    boolean serviceConnected = false;
	private boolean serviceBinding = false;
    private ServiceConnection serviceConnection = new PlaybackServiceConnection4(this);

    /**
     * Used for direct download, cancel, delete and progress calls; when it is null several menu
     * actions fall back to sending intents to the cache service instead.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);

    /**
     * Doubles as a registration flag: non-null exactly between registration in onStart and
     * unregistration in onStop.
     */
    private Radio56933$AudioServiceReceiver audioServiceReceiver;
    /**
     * Read and written by code outside this class; this class itself only declares it.
     */
    boolean pendingRefresh = false;
    /**
     * Holds the newest task started by refreshList so onStop can cancel it.
     */
    private CacheSyncTaskV2 loadTask;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    final static private int LOADING_PROGRESS_DIALOG = 0;
    final static private int SHOW_TRACK_INFO_DIALOG = 2;
    final static private int TRACK_INFO_LOADING_DIALOG = 3;


    /**
     * seekBar and trackTitleView are set to null in onStop and looked up again on next use;
     * currentTimeView is looked up lazily in setCurrentTimeText.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;

    private ImageView backgroundImage;

    /**
     * -1 marks "not resolved yet"; onCreate fills it once from ActionBarHelper and later calls
     * reuse the value.
     */
    int actionBarTheme = -1;
	
    /**
     * Added to list positions to get playlist indexes and subtracted for the reverse mapping, so
     * the two index spaces must stay in step.
     */
    private int listOffset;
	Playlist playlist;
    /**
     * True when the track resource arrays need expansion by the playlist manager; it decides
     * whether onStop saves and onRestart reloads or re-expands, and it is kept across recreation.
     */
    private boolean playlistExpandable;
	/**
	 * Scroll state saved with the instance; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
    /**
     * When set, the next refreshList with a bound service starts track 0 if the service is idle or
     * busy with another playlist, then clears the flag.
     */
    boolean needsPlaylistRefresh;
    /**
     * Keeps the refresh item in the options menu; only expandable playlists set it.
     */
    private boolean needRefreshAction;
    /**
     * Remembers that the refresh spinner was requested before the menu item existed, so
     * onCreateOptionsMenu can show it.
     */
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    private Radio56933$SetRingtoneReceiver ringtoneReceiver;
    private Radio56933$PlaylistManagerReceiver playlistReceiver;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved with
     * the instance and compared against the no-track string by the audio receiver.
     */
    String statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

    /**
     * Replaced from PodcastPreferences on each onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * One reused Toast so that a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    
    private static boolean shouldLoadPlaylist = true;
    /**
     * Static, so every instance of this activity shares the same helper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * With these values only the share entry is added to the context menu, and the options-menu
     * share item is removed because shareMenuVisible is false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = false;

    PendingTask loader;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must run first so the content view and action bar support are in place.
        super.onCreate(savedInstanceState);

        boolean gettingInfo = false;

        setContentView(R.layout.audio_list);
        // The player controls live in a ViewStub; setInflatedId(View.NO_ID) lets the inflated
        // layout keep its own root id.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            View topPlayer = musicControls.inflate();
            if (topPlayer == null)
            {
                musicControls.setVisibility(View.GONE);
            }
            else
            {
                TextView title = (TextView) topPlayer.findViewById(R.id.track_title);
                if (title != null)
                {
                    // A colour string that fails to parse leaves the title in its layout colour
                    // rather than crashing.
                    try
                    {
                        int color = ColorParser.parseColor("#bebebe");
                        title.setTextColor(color);
                    }
                    catch (IllegalArgumentException ignored) { }
                }
            }
        }
        // The three buttons are looked up only when not already held; updatePlayPauseButtons uses
        // the same lazy lookup.
        if (playButton == null)
        {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        	
        if (playButton != null)
        {
        	playButton.setOnClickListener(this);
        }

    	if (pauseButton == null)
        {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        	
    	if (pauseButton != null)
        {
    		pauseButton.setOnClickListener(this);
        }

    	if (stopButton == null)
        {
    		stopButton = (ImageButton) findViewById(R.id.stop);
        }
        	
    	if (stopButton != null)
        {
    		stopButton.setOnClickListener(this);
        }

    	// The theme id is resolved once and then reused by onStart and the share helpers.
    	if (actionBarTheme == -1)
        {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, bar, actionBarTheme);
        }
        
    	ListView listView = getListView();
    	// Long presses on rows open the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);

    	backgroundImage = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null)
        {
            BitmapLoader.loadBitmapInto(backgroundImage,
                    getResources(), R.drawable.radio56933_background_image);
    	}
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }
        // Restores the track-info dialog contents and title text from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            // A non-null pending item means a track-info request was in progress when the state
            // was saved.
            gettingInfo = pendingTrackItem != null;
        }

        needsPlaylistRefresh = false;
    	// When the manager is not already loading or expanding, this call decides where the
    	// playlist comes from; otherwise the activity waits for the manager's broadcast.
    	if (!Radio56933_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio56933_track_types, R.array.Radio56933_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is 24 * 60 * 60 * 1000, one day, the same value onRestart passes; it
                // drops to 0 while track info is showing or pending.
                long age = 86400000L;
                if (showingTrackInfo || gettingInfo)
                {
                    age = 0L;
                }
                loadPlaylist(age);
            }
            else
            {
                // Non-expandable playlists are built straight from the resource arrays;
                // getPlayOrder yields SEQUENTIAL here because both playlist and audioService are
                // still null.
                playlist = new PlaylistBuilder(this)
                    .setPath("Radio56933/radio_playlist_339320_315366_56933")
                    .setResources(this,
                            R.array.Radio56933_track_files,
                            R.array.Radio56933_track_titles,
                            R.array.Radio56933_track_descriptions,
                            R.array.Radio56933_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshList(listView);
            }
        }
        else
        {
            // On a fresh start the flags are computed from the resources; after recreation the
            // saved values restored above stand.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio56933_track_types, R.array.Radio56933_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56933_PlaylistManager.isExpanding(this))
            {
                // If the menu is not built yet this only sets progressWhenReady, and the spinner
                // appears in onCreateOptionsMenu.
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onActivityCreated(this);
        AnalyticsHelper.init(this);

        // getDefaultDisplay may return null, so the rotation keeps -1 in that case.
        final Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null)
        {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    private int displayRotation = -1;
    
    /**
     * Maps the three RingtoneManager types to labels for toast messages; any other type throws
     * IllegalArgumentException, and the context-menu callers pass only those three.
     */
    private String getRingtypeName(int ringtoneType)
    {
    	String name;
    	switch (ringtoneType)
    	{
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return name;
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for ringtones only, that the device has telephony; each
     * failure shows a long toast. On success it starts SetRingtoneService with the item, folder
     * and type, whose outcome comes back as a broadcast.
     */
    private void setAsRingtoneOrAlarm(int which, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        if (mounted)
        {
        	if (playlist != null)
            {
                AudioItem item = null;
                // An invalid index leaves item null, which ends in the "could not get selected
                // item" toast.
                if (playlist.isValidIndex(which))
            	    item = playlist.getItem(which);
                if (item != null)
                {
                    if (item.getFileType().isLiveStream())
                    {
                        String message = getString(R.string.unable_to_set_live_stream,
                            getRingtypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
        	String message = getString(R.string.unable_to_set_no_external_storage,
        		getRingtypeName(ringtoneType));
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist no older than the given age and
     * returns at once; the playlist receiver handles the manager's loaded or not-loaded
     * broadcasts.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
    	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.LOAD", null, 
        		this,
        		Radio56933_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56933_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Installs the adapter the first time or swaps the playlist into the existing one, restores
     * the scroll position saved by saveListState, optionally starts playback, and then starts a
     * CacheSyncTaskV2; a null list view makes it do nothing.
     */
    void refreshList(final ListView listView)
    {
        if (listView == null)
        {
            return;
        }
        if (getListAdapter() == null)
        {
            setListAdapter(new PlaylistAdapter(this,
                    playlist, R.layout.audio_list_row_radio56933));
        }
        else
        {
            // The adapter is always the PlaylistAdapter created in the branch above, which is what
            // makes this cast hold.
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
            {
            	adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
        	
        	// Example: after saveListState stored index 12 and top -30, row 12 is put back 30 px
        	// above the list's top edge.
        	int index = preferences.getInt("listIndex", 0);
        	int top = preferences.getInt("listTop", 0);
        	getListView().setSelectionFromTop(index, top);
        }
        
        if (needsPlaylistRefresh && playlist != null && audioService != null)
        {
            boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Example: an idle service, or an active service on another playlist, starts track 0;
            // an active service on this playlist is left alone.
            if (audioService.isIdle() || (audioService.isActive() && !thisPlaylist))
            {
                playTrack(0);
            }
            needsPlaylistRefresh = false;
        }
        // A new task runs on every refresh; the task reads the activity through its radio field.
        loadTask = new CacheSyncTaskV2();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the
     * service's current track selected when it is the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            // A service without a playlist skips the index matching and simply receives the new
            // one below.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkQueue();
                // The comparison is with the activity's current playlist field, not the argument;
                // when identical, the index work is skipped and only the player state is copied.
                if (!servicePlaylist.isIdenticalTo(playlist))
                {
                    // A service busy with a different playlist is left untouched, and the method
                    // returns without handing anything over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's current index no longer points at its playing item, the
                    // item is searched in the new playlist by identity and then by URI. Example:
                    // service index 3 holds a different item, the playing item is found at 5, so
                    // the new playlist's current index becomes 5.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null)
                        {
                            index = newPlaylist.indexOf(playingItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1 (no match or nothing playing) leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's state so rows render the right playing or paused state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing cache file; it touches
     * the file system on every call.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Fixed at OFF; the playlist receiver applies it to each newly loaded or expanded playlist.
     */
    static RepeatMode getRepeatMode()
    {
        return RepeatMode.OFF;
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
        // Only expandable playlists react: an EXPANDED status re-runs expansion, a SAVED status
        // reloads with a one-day age limit, and other statuses do nothing.
        if (playlistExpandable)
        {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio56933_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * The activity's playlist and the service's playlist can be different objects, so the order is
     * set on each; the choice is then stored under PLAYLIST_MODE and an optional toast shown.
     */
    private void setPlayOrder(PlaylistMode order, String message)
    {
    	if (playlist != null)
        {
    		playlist.setPlaylistMode(order);
        }
    	Playlist servicePlaylist
    		= audioService != null ? audioService.getPlaylist() : null;
    	if (servicePlaylist != null)
        {
    		servicePlaylist.setPlaylistMode(order);
        }
    	SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null)
            {
        		editor.putString("PLAYLIST_MODE", order.name());
        		// commit writes synchronously, so the setting is on disk before the toast appears.
        		editor.commit();
            }
        }
    	if (message != null && message.length() > 0)
        {
    		showToast(message);
        }
    }
    
    /**
     * Unlike the play order, the repeat mode goes to the service itself and to the activity's
     * playlist, then is stored under REPEAT_MODE.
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
    
    /**
     * Null or empty messages are ignored; otherwise the shared toast has its text replaced and is
     * shown again.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
        	if (toast != null)
            {
	        	toast.setText(message);
	        	toast.show();
            }
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast holds because the list view is the only view registered for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the list position, not this index, and onContextItemSelected adds
		// listOffset again.
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index))
        {
			AudioItem item = playlist.getItem(index);
			if (item != null)
	    	{
				menu.setHeaderTitle(item.getTitle());
	            // Each entry uses the row position as its item id and a GROUP_ constant to pick
	            // the action.
	            menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else
	    	{
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	
            // Ringtone needs both the flag and telephony; the other entries depend only on their
            // flags.
            if (ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * onContextItemSelected dispatches on these group ids; onCreateContextMenu adds entries only
     * for track info, ringtone, notification, alarm and share.
     */
    final static private int GROUP_RINGTONE = 1;
    final static private int GROUP_NOTIFICATION_SOUND = 2;
    final static private int GROUP_ALARM_SOUND = 3;
    final static private int GROUP_SHARE = 4;
    final static private int GROUP_TRACK_INFO = 6;
    final static private int GROUP_DOWNLOAD_AND_PLAY = 11;
    final static private int GROUP_DOWNLOAD = 12;
    final static private int GROUP_CANCEL_DOWNLOAD = 13;
    final static private int GROUP_PLAY = 14;
    final static private int GROUP_PLAY_TRACK = 15;
    final static private int GROUP_PAUSE_OR_RESUME = 16;
    final static private int GROUP_STOP = 17;
    final static private int GROUP_GO_TO_BEGINNING = 18;
    final static private int GROUP_DELETE_CACHE = 19;
    
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	// The id is the list position stored by onCreateContextMenu; -1 goes straight to the
    	// superclass.
    	int index = item.getItemId();
    	boolean retVal;
    	if (index != -1)
    	{
    		index += listOffset;
            // Handled groups return true; an unknown group returns the superclass result directly.
            switch (item.getGroupId())
    		{
    			case GROUP_RINGTONE:
    			{
    				// Each sound action rechecks its enable flag, so disabling a flag also blocks
    				// a stale menu item.
    				if (ringtoneEnabled)
    				{
    					setAsRingtoneOrAlarm(index, RingtoneManager.TYPE_RINGTONE);
                    }
    				break;
    			}
    			case GROUP_NOTIFICATION_SOUND:
    			{
    				if (notificationEnabled)
    				{
    					setAsRingtoneOrAlarm(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
    				break;
    			}
    			case GROUP_ALARM_SOUND:
    			{
    				if (alarmEnabled)
    				{
    					setAsRingtoneOrAlarm(index, RingtoneManager.TYPE_ALARM);
                    }
    				break;
    			}
    			case GROUP_SHARE:
    			{
    				if (shareEnabled)
    				{
	    				Intent intent = null;
	    	            if (playlist != null)
	    	            {
	    	            	AudioItem musicItem = playlist.getItem(index);
	    	            	if (musicItem != null)
	    	        		{
		    	            	String message = buildNowPlayingText(musicItem);
		    	            	
		    	            	// Falls back to a message naming the app when the built text is
		    	            	// empty.
		    	            	if (message.length() == 0)
		    	            	{
		    	                    String appName = ActionBarHelper.getAppName(this, actionBarTheme);
		    	            		message = getString(R.string.listening_to, appName);
		    	            	}
		    	            	intent = new Intent(Intent.ACTION_SEND);
		    	            	intent.setType("text/plain");
		    	            	intent.putExtra(Intent.EXTRA_TEXT, message);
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
                // Only records the item and opens the loading dialog; onPrepareDialog starts the
                // metadata task for pendingTrackItem.
                case GROUP_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioItem.getFileType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(TRACK_INFO_LOADING_DIALOG);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped without any
                        // message.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getFileType().isLiveStream())
                        {
                            // A bound cache service is called directly; otherwise the download is
                            // requested by intent with AUTOPLAY true.
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_DOWNLOAD:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getFileType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                // Same path as download-and-play but with the last argument and
                                // the AUTOPLAY extra false.
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_CANCEL_DOWNLOAD:
                {
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
    			case GROUP_PLAY:
    			{
    				playTrack(index);
    				break;
    			}
    			case GROUP_PLAY_TRACK:
    			{
    				playTrack(index);
    				break;
    			}
                case GROUP_PAUSE_OR_RESUME:
                {
                    // Pause or resume applies only when this row is the current track of the
                    // playlist the service holds; it sends the service's own pause action with
                    // auto-resume turned off.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
    			case GROUP_STOP:
    			{
                    // Stop follows the same rule as pause: only the service's current track on
                    // this playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
    				break;
    			}
                case GROUP_GO_TO_BEGINNING:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        // The current track is rewound in the service and its stored progress
                        // reset; any other row only has its stored progress reset, which needs the
                        // cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekToBeginning();
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getSourceUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getSourceUri(index), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        // Rows are redrawn only when something was reset, so progress indicators
                        // show the change.
                        if (changed)
                        {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case GROUP_DELETE_CACHE:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // Deletes directly when the cache service is bound, otherwise by a
                            // DELETE intent.
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
    		}
    		retVal = true;
    	}
    	else
    	{
    		retVal = super.onContextItemSelected(item);
    	}
    	return retVal;
    }
	
    /**
     * getListAdapter must already be set by refreshList, or the lookup below throws. The playlist
     * is handed to the service and a play intent carries the track index; when the service is not
     * yet connected the same intent is used to bind it.
     */
    void playTrack(int index)
    {
    	if (playlist != null)
        {
    		playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
    	if (item != null)
    	{
        	if (audioService != null)
    		{
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
            	audioService.setAutoResume(false);
            	Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            	serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
            	startService(serviceIntent);
            	// Clearing the cached view makes the next updateNowPlaying write the new track's
            	// title.
            	trackTitleView = null;
            	
            	if (serviceConnected)
            	{
                	updateNowPlaying();
            	}
            	else
            	{
            		serviceBinding = true;
            		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
    		}
    	}
    }
    
    /**
     * The view is found once and reused; a missing view just drops the text.
     */
    void setCurrentTimeText(String text)
    {
    	if (currentTimeView == null)
        {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
        	currentTimeView.setText(text);
        }
    }
    
    void setTrackTitle(String title)
    {
    	// Stored before the view lookup so the text survives in saved state even when no title
    	// view exists.
    	statusText = title;
		if (trackTitleView == null)
        {
			trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
        	trackTitleView.setText(title);
        }
    }
	
	/**
	 * Both objects must exist and hold the same playlist; receivers and controls use this to
	 * ignore a service busy elsewhere.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	void updatePlayPauseButtons(boolean refresh)
	{
		// Example: updatePlayPauseButtons(true) while the service plays another playlist still
		// shows the play button, because playing also needs isPlayingThisPlaylist.
		boolean playing = refresh && isPlayingThisPlaylist();
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			if (playing)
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			if (playing)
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
	 * Prefers the screen's playlist, then the service's mode, and otherwise returns SEQUENTIAL.
	 */
	final PlaylistMode getPlayOrder()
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
     * Builds the share text wrapped in the listening_to string. Example: title "Song", no album,
     * artist "A", year "1999" and a shareable URI "u" give "Song (A, 1999) u". With no title the
     * URI is used instead, and a null item gives the wrapper around "".
     */
    private String buildNowPlayingText(AudioItem item)
    {
    	String nowPlaying = "";
        if (item != null)
    	{
        	nowPlaying = item.getTitle();
        	if (nowPlaying != null && nowPlaying.length() > 0)
        	{
        		String album = item.getAlbum();
        		String artist = item.getArtist();
        		String year = item.getYear();
        		boolean hasAlbum = album != null && album.length() > 0;
        		boolean hasArtist = artist != null && artist.length() > 0;
        		boolean hasYear = year != null && year.length() > 0;
        		if (hasAlbum || hasArtist || hasYear)
            	{
        			nowPlaying += " (";
        			if (hasAlbum)
        			{
        				nowPlaying += album;
        				if (hasArtist)
        				{
        					nowPlaying += ", " + artist;
        				}
        				if (hasYear)
        				{
        					nowPlaying += ", " + year;
        				}
        			}
        			else if (hasArtist)
        			{
        				nowPlaying += artist;
        				if (hasYear)
        				{
        					nowPlaying += ", " + year;
	        			}
        			}
        			else if (hasYear)
        			{
        				nowPlaying += year;
        			}
        			nowPlaying += ")";
            	}
        		// The URI is appended only for items that allow sharing it.
        		if (item.isUriShareable())
                {
            		if (nowPlaying.length() > 0)
                    {
            			nowPlaying += " ";
                    }
            		nowPlaying += item.getUri();
                }
        	}
        	else
        	{
        		String title = item.getUri();
        		if (title != null && title.length() > 0)
            	{
        			nowPlaying = item.getUri();
            	}
        		else
        		{
        			nowPlaying = "";
        		}
        	}
        	nowPlaying = getString(R.string.listening_to, nowPlaying);
    	}
        else
    	{
        	nowPlaying = getString(R.string.listening_to, "");
    	}
		return nowPlaying;
    }
    
    final void updateNowPlaying()
    {
        // Does nothing unless the service is playing or holds this screen's playlist.
        if (audioService != null && isPlayingThisPlaylist())
    	{
            if (audioService.isPrepared())
            {
    			// The title is rewritten only after trackTitleView was reset, as playTrack and
    			// onStop do.
    			if (trackTitleView == null)
                {
    				setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPos = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (seekPos != -1)
                {
                	setCurrentTimeText(TimeFormatter.format(seekPos));
                }
                else
                {
                	setCurrentTimeText("0:00");
                }
                boolean isPlaying = audioService.isPlaying();
                if (isPlaying && currentTimeView != null)
                {
                	// Removing any pending post first keeps at most one refresh queued.
                	currentTimeView.removeCallbacks(progressUpdater);
                	currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
			else
            {
				setCurrentTimeText("0:00");
            }
            // The buttons follow the service's actual playing flag on each refresh.
            updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

    /**
     * The intent carries only the file name, so the playlist is published through the manager's
     * static slot before the service is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.SAVE", null,
                this,
                Radio56933_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56933_playlist.json");
        Radio56933_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
        // Applied here, after onCreate has set up the list, and cleared so it is restored only
        // once.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onActivityResumed(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);
        
        ActionBar bar = getSupportActionBar();
        ActionBarHelper.refreshActionBar(bar, actionBarTheme);
    	
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service only when neither connected nor already binding.
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop, keeping the calls
        // paired.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
        	// CATEGORY_DEFAULT is added to each filter alongside the actions.
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio56933$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio56933$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Radio56933$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
            	registerReceiver(playlistReceiver, filter);
            }
        }
        
    	// Safe to call before the services connect, since it returns when audioService is null.
    	updateNowPlaying();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater =  getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // With shareMenuVisible false the share action is removed from the menu.
        if (shareMenuVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareActionProvider
                        = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable playlists, and a spinner requested earlier
        // through progressWhenReady is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady)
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean retVal = false;
    	switch (item.getItemId())
    	{
            case R.id.refresh:
            {
                // Saving the scroll position first lets refreshList put the list back where it was
                // after expansion.
                saveListState();
                expandPlaylist();
                retVal = true;
                break;
            }
        	case R.id.share:                {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                retVal = true;
                break;
            }
    		// The shuffle cases leave retVal false, so the item is also passed to ActionBarHelper
    		// and then to the superclass.
    		case R.id.shuffle_mode_on:
            {
    			setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
    			setPlayOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                	setRepeatMode(RepeatMode.OFF, null);
                    retVal = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                	setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retVal = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                	setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retVal = true;
                }
                break;
            }
            case R.id.stop:
            {
            	if (audioService != null)
            	{
            		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                	startService(serviceIntent);
            	}
            	retVal = true;
            	break;
            }
            case R.id.goto_current_track:
            {
                // Scrolls to the current track only when the service plays this playlist and the
                // index is valid; otherwise a toast says there is no current track.
                if (playlist != null && audioService != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
                {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    retVal = true;
                    break;
                }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            retVal = true;
                break;
            }
    	}
    	if (!retVal)
    	{
        	retVal = ActionBarHelper.handleOptionsItem(this, item)
        			|| super.onOptionsItemSelected(item);
    	}
    	return retVal;
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable)
        {
    	    if (!Radio56933_PlaylistManager.isSavingOrExpanding(this))
            {
    	        savePlaylist();
            }
        }
    	if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
        // The audio service is unbound only if it connected; the cache service below is unbound
        // unconditionally, matching onStart.
        if (serviceConnected)
        {
            unbindService(serviceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        unbindService(cacheServiceConnection);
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

        // Stops the once-a-second refresh loop.
        if (currentTimeView != null)
        {
        	currentTimeView.removeCallbacks(progressUpdater);
        }
        // Cached views are dropped and looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onActivityStopped(this);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        // Cancels a running track-info task and drops references to the item, the service and the
        // background drawable.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Negative playlist indexes are ignored; any other tap starts that track.
        int index = listOffset + position;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // The keys written here are the ones onCreate reads back on recreation.
        if (pendingTrackItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null)
        {
            View result = trackInfoView.findViewById(R.id.scrollview);
            if (result != null)
            {
                trackInfoScrollY = result.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onPause()
    {
        LifecycleTracker.onActivityPaused(this);
    	super.onPause();
        // Saving the list position on every pause lets refreshList restore it later.
        saveListState();
        retainingInstance = false;
    }

    private void saveListState()
	{
        // Records the first visible row and its top offset; a row scrolled partly off the top
        // gives a negative top.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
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
        			// Also stores the player state name and current track; getPlayerState must not
        			// return null here.
        			editor.putString("playerState", playlist.getPlayerState().name());
            		editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
    			editor.commit();
            }
        }
	}
    
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Each dialog is created once per id; onPrepareDialog refills it every time it is shown.
    	switch (id)
    	{
			case LOADING_PROGRESS_DIALOG:
			{
		        return DialogFactory.createLoadingDialog(this);
			}
            case SHOW_TRACK_INFO_DIALOG:
            {
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its child views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,  null);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener4(this))
                        .create();
                return alertDialog;
            }
            case TRACK_INFO_LOADING_DIALOG:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                return progressDialog;
            }
    	}
		return super.onCreateDialog(id);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // For the info dialog, each optional field shows its heading, divider line and text when
        // it has a value and hides all three otherwise; the title alone falls back to a "no title"
        // string.
        switch (id)
        {
            case SHOW_TRACK_INFO_DIALOG:
           {
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posted so the runnable runs after the scroll view has been laid
                                // out.
                                scrollView.post(new ScrollRunnable4(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            }
            case TRACK_INFO_LOADING_DIALOG:
                // Chooses the metadata task by item kind: live streams use RemoteInfoTask, bundled
                // assets use AssetInfoTask on an opened file descriptor, and anything else uses
                // RemoteInfoTask2; each task is kept in infoTask so onDestroy can cancel it.
                final AudioItem toProcess = pendingTrackItem;
                if (toProcess != null)
                {
                    if (toProcess.getFileType().isLiveStream())
                    {
                        pendingTrackItem = toProcess;
                        MetadataDialogListener2 listener
                                = new MetadataDialogListener2(this, toProcess);
                        RemoteInfoTask task
                                = new RemoteInfoTask(listener);
                        infoTask = task;
                        task.execute(toProcess.getUri());
                    }
                    else
                    {
                        pendingTrackItem = toProcess;
                        TrackInfoCallback5 callback = new TrackInfoCallback5(this, toProcess);
                        if (toProcess.isAsset())
                        {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            boolean started = false;
                            infoTask = task;
                            try
                            {
                                String fileName = toProcess.getUri();
                                if (playlist == null)
                                {
                                    throw new IOException("Playlist not loaded");
                                }
                                String folder = playlist.getFolder();
                                String path;
                                // Example: folder "Radio" and file "a.mp3" open "Radio/a.mp3"; a
                                // null or empty folder opens the file name alone.
                                if (folder == null || "".equals(folder))
                                {
                                    path = fileName;
                                }
                                else
                                {
                                    path = folder + "/" + fileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(afd);
                                started = true;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                            }
                            // When the asset could not be opened, the dismiss-and-show step is
                            // posted through the handler so it runs after this method returns.
                            if (!started)
                            {
                                if (handler != null)
                                {
                                    handler.post(new DismissAndShowRunnable(this, toProcess));
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask2 task = new RemoteInfoTask2(callback);
                            infoTask = task;
                            task.execute(toProcess.getUri());
                        }
                    }
                }
                else
                {
                    // With no pending item, an error toast is posted instead of starting any task.
                    if (handler != null)
                    {
                        handler.post(new TrackInfoErrorToast2(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Prefers the service's now-playing text, unless it is the no-track placeholder, plus a
     * shareable URI; otherwise builds text from the playlist's current item, and finally falls
     * back to a message naming the app.
     */
    private Intent createShareIntent()
    {
        String message = "";
        if (audioService != null && audioService.isPrepared())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable())
            {
                if (message.length() > 0)
                {
                    message += " ";
                }
                message += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (message.length() == 0)
        {
            String appName = ActionBarHelper.getAppName(this, actionBarTheme);
            message = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    private void showRefreshProgress()
    {
        // Without a menu item yet, only the flag is set and onCreateOptionsMenu applies it later.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared as well, so a later menu rebuild does not bring the spinner
        // back.
        progressWhenReady = false;
    }

    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56933.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio56933_PlaylistManager.class);
        // The shell playlist has path and modes but no resources; the manager receives the
        // resource ids in the intent and the shell through its static slot.
        Playlist newPlaylist = new PlaylistBuilder(this)
        .setPath("Radio56933/radio_playlist_339320_315366_56933")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlayOrder())
        .setRepeatMode(RepeatMode.OFF)
        .setOwnerClass(getClass().getName())
        .build();
                
        if (newPlaylist != null)
        {
            Radio56933_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56933_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56933_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56933_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56933_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56933_playlist.json");
            // Asks the manager to save after expanding, so the receiver's expansion path does not
            // send its own save.
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // If no playlist could be built, the user is told and the existing list is redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


    @Override
	public void onClick(View view)
	{
        if (view != null)
        {
    		switch (view.getId())
    		{
                case R.id.play:
                {
                    // Play hands the playlist to the service and starts it at the playlist's
                    // current index, or 0 when there is no playlist.
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int track = playlist != null ? playlist.getCurrentIndex() : 0;
                        serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", track);
                        serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                    }
                    break;
                }
                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }
                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                }
                case R.id.prev:
                {
                    // When the service plays this playlist the service moves the track; otherwise
                    // only the local current index moves and the rows are redrawn.
                    if (isPlayingThisPlaylist())
                    {
                        Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next:
                {
                    if (isPlayingThisPlaylist())
                    {
                        Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    else if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle_box:
                {
                	PlaylistMode shuffle = getPlayOrder();
                    // Toggles between SEQUENTIAL and SHUFFLE with a short toast.
                    if (shuffle == PlaylistMode.SEQUENTIAL)
                    {
                        String message = "Shuffle is on.";
                        setPlayOrder(PlaylistMode.SHUFFLE, message);
                    }
                    else
                    {
                        String message = "Shuffle is off.";
                        setPlayOrder(PlaylistMode.SEQUENTIAL, message);
                    }
                    break;
                }
                case R.id.indicator_repeat_box:
                {
                	RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                	// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each new mode.
                	switch (repeatMode)
                	{
                	case OFF:
                	{
                        String message = getString(R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                		break;
                	}
                	case ONE_TRACK:
                	{
                        String message = getString(R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                		break;
                	}
                	case ALL_TRACKS:
                	{
                		String message = getString(R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                		break;
        			}
                	default:
                		break;
                	}
                	break;
                }
            }
        }
	}

    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Reports true unless the phone type is NONE, including when no TelephonyManager is available.
     */
    private boolean isPhoneAvailable()
    {
        boolean available = true;

        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null)
        {
        	int type = manager.getPhoneType();
        	available = type != TelephonyManager.PHONE_TYPE_NONE;
        }
        return available;
    }


    /**
     * Set before the loading dialog is shown, read by onPrepareDialog to pick the task, and kept
     * in saved state so an interrupted request is known after recreation.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask infoTask;
    private View trackInfoView;
    /**
     * These strings fill the info dialog's fields in onPrepareDialog and are round-tripped through
     * the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    
}
