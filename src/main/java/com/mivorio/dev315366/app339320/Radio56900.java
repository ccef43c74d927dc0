/*
 * A list screen that shows a radio playlist, plays, pauses and stops its tracks through a bound
 * AudioService, and offers per-track context actions such as share, track info and cache download
 * or delete. The playlist is either built directly from resource arrays or, when
 * Playlist.isExpandable says so, loaded and expanded by the Radio56900_PlaylistManager service,
 * whose broadcasts reach Radio56900$PlaylistManagerReceiver. onStart binds the audio and cache
 * services and registers three receivers; onStop undoes this and saves an expandable playlist. The
 * receivers and service connections reach back into package-visible fields such as playlist,
 * audioService, seekBar and statusText, so these form state shared across the classes. Playback
 * commands go to the service as intents, and the screen follows the service's broadcasts rather
 * than the commands themselves.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.IBinder;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio56900 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means the theme is not yet known; onCreate asks ActivityHelper for it only while it is
     * still -1.
     */
    int themeId = -1;
    /**
     * The activity's own list; it is compared with the service's list through isSameList to decide
     * whether this screen controls the playback, and the playlist manager receiver can replace it.
     */
    Playlist playlist;
    PendingTask pendingRequest;
    /**
     * Overwritten from PodcastPreferences.getDefaultPlayMode in each onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    
    //  The audio service and its connection to this activity.
    AudioService audioService;
    /**
     * Set once a bind has been asked for, so onStart and playTrack do not bind twice before
     * onServiceConnected runs. It is cleared in onStop.
     */
    private boolean serviceBindRequested;
    
    //  The audio cache service.
    AudioCacheService audioCacheService;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds and clears it.
     */
    boolean cacheBound;
    
    //  Options menu items that require special handling
    private MenuItem refreshMenuItem;
    
    // Helper for getting theme info
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    //  UI elements that need updating.
    private ImageView backgroundImage;
    /**
     * Looked up lazily by setTrackTitle; playTrack and onStop reset it to null, which also makes
     * updateNowPlaying rewrite the title from the service on its next run.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton pauseButton;
    /**
     * Besides showing the clock, this view carries the one-second refreshRunnable posts, which
     * onStop removes.
     */
    TextView timeCurrentView;
    /**
     * Nulled in onStop; the audio receiver looks it up again when a Stopped state arrives.
     */
    SeekBar seekBar;
    /**
     * ListView state saved in onSaveInstanceState, read back in onRestoreInstanceState and applied
     * once in onResume before being cleared.
     */
    private Parcelable listState;
    
    //  Receivers for broadcast messages from the audio service, the ringtone service
    //  and PlaylistManager service.
    private Radio56900$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it when
     * null, and onStop unregisters it and sets it back to null.
     */
    private Radio56900$AudioServiceReceiver audioServiceReceiver;
    private Radio56900$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * Replaced by a new task on every refreshList call; onStop cancels the current one.
     */
    private CacheRefreshTask9 cacheRefreshTask;
    
    //  The text currently shown as the track title.
    String statusText;
    
    /**
     * Builds share text as "title (artist, album, year)", leaving out empty parts and the
     * parentheses when none remain, appends the URI if the item asks for it, and formats the
     * result into the listening_to string. Example: title "Song", artist "A", empty album, year
     * "1999" gives "Song (A, 1999)". Without a title the URI alone is used; with a null item an
     * empty string is formatted in.
     */
    private String describeItem(AudioItem item)
    {
    	String trackDesc = "";
        
        //  Build the text used to share the given track.
        String trackTitle = (item != null) ? item.getTitle() : null;
        if ( trackTitle != null && trackTitle.length() > 0 )
        {
            //  Add the artist, album and year if non-null and include
            //  them in parenthesis as in
            //  "track_title (artist, album, year)". Omit empty items.
            //  But if no info is available other than the track title,
            //  then omit the parenthesis.
            //
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            
            // The parenthesis is opened only if at least one detail exists, so a title with
            // nothing else is left bare.
            if ( hasArtist || hasAlbum || hasYear )
            {
                //  At least one has info, so open the parenthesis
                trackDesc = trackTitle + " (";
            }
            else
            {
                trackDesc = trackTitle;
            }
            
            // The first part present goes in without a comma and later parts get ", " in front, so
            // there is never a leading comma.
            if ( hasArtist )
            {
                trackDesc += artist;
                
                if ( hasAlbum )
                    trackDesc += ", " + album;
                
                if ( hasYear )
                    trackDesc += ", " + year;
            }
            else if ( hasAlbum )
            {
                trackDesc += album;
                
                if ( hasYear )
                    trackDesc += ", " + year;
            }
            else if ( hasYear )
            {
                trackDesc += year;
            }
            
            if ( hasArtist || hasAlbum || hasYear )
            {
                //  Append ")"
                trackDesc += ")";
            }
            
            //  Append the track's URI if the item asks for it
            if ( (item.includeUriInShare()) )
            {
                if ( trackDesc.length() > 0 )
                    trackDesc += " ";
                
                trackDesc += item.getUri();
            }
        } 
        else if ( item != null )
        {
            // An item with no title but a non-empty URI is described by its URI.
            String titleFromSource = item.getUri();
            if ( titleFromSource != null && titleFromSource.length() > 0 )
            {
                trackDesc = item.getUri();
            }
        }

    	// trackDesc may still be empty here, for a null item or one with neither title nor URI,
    	// and is formatted in anyway.
    	return getString(R.string.listening_to, trackDesc);
    }
    
    /**
     * Refuses with a long toast when external storage is not mounted, the row has no item, the
     * item is live, or a ringtone is asked for while isPhoneIdle is false; otherwise it hands the
     * item, the audio folder and the type to SetRingtoneService. getTypeLabel throws for any type
     * other than ringtone, notification or alarm.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if ( !hasSDCard )
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
    	
    	if ( playlist != null )
    	{
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    		if ( item != null )
    		{
                if ( item.getSource().isLive() )
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }

                // isPhoneIdle is false only when a TelephonyManager exists and reports
                // PHONE_TYPE_NONE, so only ringtone requests are refused on such devices;
                // notification and alarm types skip this check.
                if ( !isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE )
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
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
    
    /**
     * Asks the playlist manager to load the saved JSON playlist with the given maximum age;
     * onCreate and onRestart pass 86400000 ms (one day), and onCreate passes 0 while track info is
     * being shown or restored. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.LOAD", null, this, Radio56900_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56900_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Binds playlist to the list (creating a PlaylistAdapter the first time, otherwise swapping
     * its playlist), restores the saved scroll, starts playback when a refresh asked for it, then
     * runs a new cache refresh task. A null listView does nothing at all.
     */
    void refreshList(ListView listView)
    {
    	if ( listView != null )
    	{
            //  Initialize ListView.
    		ListAdapter listAdapter = getListAdapter();
    		if ( listAdapter == null )
    		{
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56900));
    		}
    		else
    		{
    			((PlaylistAdapter)listAdapter).setPlaylist(playlist);
    		}
    		
    		//  Restore selected list item.
	        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
	        if ( settings != null )
	        {
	            // listIndex and listTop are written by savePosition; with nothing saved both are 0
	            // and the list shows from the top.
	            int listIndex = settings.getInt("listIndex", 0);
	            int listTop = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        
	        // When a refresh asked for playback, track 0 plays if the service is idle, or paused
	        // on a different list; a service paused on this same list is left alone. The flag is
	        // cleared either way, so this happens once per request.
	        if ( refreshPending && playlist != null && audioService != null )
            {
                //  See if the service is already using this playlist
                boolean playingNewPlaylist = playlist.isSameList(audioService.getPlaylist());
                if ( audioService.isIdle() || (audioService.isPaused() && !playingNewPlaylist) )
                {
                    //  Play the new playlist
                    playTrack(0);
                }

                refreshPending = false;
            }
            
            // The task gets this activity through its radio field before it runs.
            cacheRefreshTask = new CacheRefreshTask9();
            cacheRefreshTask.radio = this;
            cacheRefreshTask.execute();
    	}
    }
    
    /**
     * Applies the mode to both the activity's list and the service's list, which may be different
     * objects, stores the mode name under PLAYLIST_MODE in the AudioActivity preferences, and
     * shows the toast only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMsg)
    {
    	if ( playlist != null )
    		playlist.setPlaylistMode(mode);
    	Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
    	if ( servicePlaylist != null )
    		servicePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if ( prefs != null )
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if ( prefsEditor != null )
            {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously and its boolean result is not checked.
                prefsEditor.commit();
            }
        }
        
        if ( toastMsg != null && toastMsg.length() > 0 )
        	showToast(toastMsg);
    }
    
    /**
     * Same pattern as setPlaylistMode, but the service is told through its own setRepeatMode and
     * the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg)
    {
    	if ( audioService != null )
    		audioService.setRepeatMode(mode);
    	if ( playlist != null )
    		playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if ( prefs != null )
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if ( prefsEditor != null )
            {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        
        if ( toastMsg != null && toastMsg.length() > 0 )
        	showToast(toastMsg);
    }
    
    /**
     * One Toast is reused so rapid taps replace the shown text instead of queueing a new toast for
     * each.
     */
    private Toast toast = null;
    private void showToast(String message)
    {
    	if ( message != null && message.length() > 0 )
    	{
    		if ( toast == null )
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		if ( toast != null )
    		{
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }

    /**
     * Shows either play or pause: pause only when playing is true and the service holds this
     * activity's list, play otherwise. Example: the service is playing another list, so playing is
     * true but isPlayingPlaylist is false and play stays visible.
     */
    void updatePlayButtons(boolean playing)
    {
    	boolean hidePlay = playing && isPlayingPlaylist();
    	if ( playButton == null )
    		playButton = (ImageButton)findViewById(R.id.play);
    	if ( playButton != null )
    	{
    		if ( hidePlay )
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
    	}
    	if ( pauseButton == null )
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if ( pauseButton != null )
    	{
    		if ( hidePlay )
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Sets the current index, pushes the playlist to the service with auto-resume off, and starts
     * the service's play action with TRACK_INDEX set to position. The adapter item is used only to
     * confirm the row exists, and nothing happens without a bound service.
     */
    void playTrack(int position)
    {
        //  Set playlist to current track
        if ( playlist != null )
            playlist.setCurrentIndex(position);
        
    	// getListAdapter() is dereferenced unchecked, so refreshList must have set an adapter
    	// before this runs, and position must be a valid adapter row.
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if ( item != null && audioService != null )
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            
            //  Start audio service
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            
            //  Set index of current track
        	audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
        	
        	//  Start service
        	startService(audioIntent);

                //  Reset the cached view references
                trackTitleView = null;

        	// Once bound, the screen is refreshed at once; otherwise a bind is requested and
        	// serviceBindRequested stops onStart from binding a second time before the connection
        	// arrives.
        	if ( !serviceBound )
        	{
        		serviceBindRequested = true;
        		bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        	}
        	else
        		updateNowPlaying();
        }
    }
    
    /**
     * The clock view is looked up lazily; without one the text is dropped silently.
     */
    void setTimeText(String timeStr)
    {
    	if ( timeCurrentView == null )
    		timeCurrentView = (TextView)this.findViewById(R.id.time_current);
    	if ( timeCurrentView != null )
    		timeCurrentView.setText(timeStr);
    }
    
    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value.
     */
    private String getTypeLabel(int ringtoneType)
    {
        switch (ringtoneType)
        {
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
     * statusText is set even when no title view exists, so it is still saved in
     * onSaveInstanceState and compared against the no-track string by the audio receiver.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if ( trackTitleView == null )
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        if ( trackTitleView != null )
            trackTitleView.setText(title);
    }
    
    /**
     * Started by the receivers for the Paused state and stopped for the other handled states.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnableSecond(this));
    boolean blinkVisible;
    
    /**
     * Posted on timeCurrentView one second at a time by updateNowPlaying while the service is
     * playing.
     */
    Runnable refreshRunnable = new ProgressUpdateRunnableSecond(this);
    
    /**
     * Created on the thread that builds the activity; used to post the track-info error runnables
     * from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnectionSecond(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnectionSecond(this);
    
    /**
     * Added to ListView positions to get playlist indices in clicks and the context menu, and
     * subtracted in goto_current_track to turn a playlist index back into a row.
     */
    private int listOffset;
    /**
     * Read from the default display at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configRetained;
    
    /**
     * Inflated when dialog 2 is created and filled in by onPrepareDialog; onSaveInstanceState
     * reads its scroll view.
     */
    private View trackInfoView;
    
    /**
     * The item whose info is being fetched; saved as GettingTrackInfo so a restart can tell a
     * fetch was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * These texts fill dialog 2 and are saved and restored with the instance state so the dialog
     * survives a restart.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, saved only while that dialog shows.
     */
    int trackInfoScrollY;
    /**
     * Cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    
    /**
     * onStop unbinds only when this is true and then clears it.
     */
    boolean serviceBound = false;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * applies it later.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Set from Playlist.isExpandable or the saved state; gates the manager paths in onCreate,
     * onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set false in onCreate and cleared again by refreshList after it acts on it.
     */
    boolean refreshPending;
    
    /**
     * The context menu adds an entry only for enabled flags, and onContextItemSelected checks them
     * again.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    private boolean ringtoneEnabled = false;
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    boolean hideTrackInfo = false;
    
    /**
     * Only passes the result up to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the superclass handles the back press.
        LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Routes the control buttons: play pushes the list and starts play at the current index, pause
     * and stop send the service's actions, prev and next go to the service when it plays this list
     * and otherwise just move the local index, and the indicator boxes toggle shuffle and cycle
     * repeat.
     */
    @Override
    public void onClick(View v)
    {
        if ( v == null )
            return;
        
        int id = v.getId();
        if ( id == R.id.play )
        {
            // Without a bound service the play tap does nothing.
            if ( audioService != null )
            {
                audioService.setPlaylist(playlist);

                audioService.refresh();
                
                //  Start audio service
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                
                // The same player type value that onStart uses when it binds the service.
                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                
                //  Set index of current track
                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                startService(audioIntent);
            }
        }
        else if ( id == R.id.pause )
        {
            if ( audioService != null )
            {
                Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(audioIntent);
            }
        }
        else if ( id == R.id.stop )
        {
            if ( audioService != null )
            {
                Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(audioIntent);
            }
        }
        else if ( id == R.id.prev )
        {
            // isPlayingPlaylist is true only with a non-null audioService, so the service calls
            // below are reached only when it is bound.
            if ( isPlayingPlaylist() )
            {
                Intent audioIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(audioIntent);
            }
            else if ( playlist != null )
            {
                //  Not playing this playlist, so move to previous and refresh list
                playlist.moveToPrevious();
                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                if ( listAdapter != null )
                    listAdapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if ( id == R.id.next )
        {
            if ( isPlayingPlaylist() )
            {
                Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(audioIntent);
            }
            else if ( playlist != null )
            {
                //  Not playing this playlist, so move to next and refresh list
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                if ( listAdapter != null )
                    listAdapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if ( id == R.id.indicator_shuffle_box )
        {
        	// Any mode other than SEQUENTIAL counts as shuffle on, so the tap turns it off.
        	if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL )
        	{
        		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        	}
        	else
        	{
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        	}
        }
        else if ( id == R.id.indicator_repeat_box )
        {
            // Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
            RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            // With no playlist the mode counts as OFF, so the tap picks ONE_TRACK, but
            // setRepeatMode then reaches only the service and the preferences.
            switch ( currentMode )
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
        }
    }
    
    private static boolean enabled = true;
    
    /**
     * The menu item id carries the list row and the group id picks the action. Every handled group
     * returns true even if its guards stop it; unknown groups and an id of -1 go to the
     * superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
	    boolean result = false;
	    
		int position = item.getItemId();
		if ( position != -1 )
		{
		    //  Adjust position for offset in scrolled playlist.
			position += listOffset;
			Intent shareIntent;
			
    	    switch (item.getGroupId())
    	    {
    	    case 1:
    	        // The enabled flags are checked again, so a disabled action does nothing even if
    	        // its menu entry exists.
    	        if ( ringtoneEnabled )
    	            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
    	        break;
    	    case 2:
    	        if ( notificationEnabled )
    	            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
    	        break;
    	    case 3:
    	        if ( alarmEnabled )
    	            setRingtone(position, RingtoneManager.TYPE_ALARM);
    	        break;
    	    case 4:
                if ( shareEnabled )
                {
                    shareIntent = null;
                    if ( playlist != null )
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if ( audioItem != null )
                        {
                            String shareMsg = describeItem(audioItem);
                            // describeItem always formats through listening_to, so this fallback
                            // only applies if that string yields empty text.
                            if ( shareMsg.length() == 0 )
                            {
                                String appName = ActivityHelper.getAppName(this, this.themeId);
                                shareMsg = getString(R.string.listening_to, appName);
                            }
                            
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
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
            
                    if ( shareIntent != null )
                        startActivity(shareIntent);
                }
                break;
    	    // The item is stored for onPrepareDialog, and dialog 3 starts the fetch there; the
    	    // isLive result on the next line is not used.
    	    case 6:
    	        if ( playlist != null )
    	        {
    	            AudioItem audioItem = playlist.getItem(position);
    	            if ( audioItem != null )
    	            {
                        audioItem.getSource().isLive();
                        trackInfoItem = audioItem;
                        showDialog(3);
    	            }
    	        }
                break;
                
            // Only cacheable, non-live items are downloaded: through the bound cache service, or
            // else by starting it with a DOWNLOAD intent; AUTOPLAY is true here and false for
            // group 12.
            case 11:
                if ( playlist != null )
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if ( audioItem != null )
                    {
                        if ( audioItem.isCacheable() && !audioItem.getSource().isLive() )
                        {
                            if ( audioCacheService != null )
                            {
                                // The last argument matches the AUTOPLAY extra used when the
                                // service is not bound.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent audioIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(audioIntent);
                            }
                        }
                    }
                }
                break;

            case 12:
                if ( playlist != null )
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if ( audioItem != null )
                    {
                        if ( audioItem.isCacheable() && !audioItem.getSource().isLive() )
                        {
                            if ( audioCacheService != null )
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent audioIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(audioIntent);
                            }
                        }
                    }
                }
                break;
                
            // Cancelling needs the bound cache service; without it the tap does nothing.
            case 13:
                if ( playlist != null && audioCacheService != null )
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if ( audioItem != null )
                    {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
    	        
            // Groups 14 and 15 both play the chosen row.
            case 14:
                playTrack(position);
                break;
                
	        case 15:
	            playTrack(position);
	            break;
    	    
	        // Pause only acts when the row is the current track of the list the service is
	        // playing.
	        case 16:
                if ( audioService != null && playlist != null )
                {
                    boolean currentTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                    if ( currentTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                break;

	        // Stop has the same guard as pause.
	        case 17:
                if ( audioService != null && playlist != null )
                {
                    boolean currentTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                    if ( currentTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
	            break;
	            
	        // Seeks the service to the start only for the current track, but stores zero progress
	        // in the cache for any row while the cache service is bound, then redraws so the rows
	        // show it.
	        case 18:
                //  Reset position to start
                if ( audioService != null && playlist != null )
                {
                    boolean currentTrack = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    boolean requestRefresh = false;

                    if ( currentTrack )
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekToStart();

                        //  Store the position so that the playlist shows correctly
                        if ( audioCacheService != null )
                            audioCacheService.setProgress(playlist.getTrackUri(position), 0);

                        requestRefresh = true;
                    }
                    else if ( audioCacheService != null )
                    {
                        audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                        requestRefresh = true;
                    }

                    if ( requestRefresh )
                    {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if ( listAdapter != null )
                            listAdapter.notifyDataSetChanged();
                    }
                }
	            break;

	        // Deletes the cached copy through the bound service, or by starting it with a DELETE
	        // intent.
	        case 19:
                if ( playlist != null )
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if ( audioItem != null )
                    {
                        if ( audioCacheService != null )
                        {
                            audioCacheService.deleteCache(audioItem.getUri());
                        }
                        else
                        {
                            Intent audioIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                            startService(audioIntent);
                        }
                    }
                }
	            break;
	            
            default:
                return super.onContextItemSelected(item);
    	    }
			
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Inflates the layout and puts the radio controls in place of the stub, wires the buttons,
	 * theme and action bar, and restores the track-info state and flags from the bundle. Then it
	 * builds the playlist from resources, asks the manager to load an expandable one, or, while
	 * the manager is already busy, only restores flags and the spinner and waits for its
	 * broadcasts.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //  Set up UI.
    	setContentView(R.layout.audio_list);
    	
        ViewStub frame = (ViewStub)findViewById(R.id.music_controls);
        
        if ( frame != null )
        {
            // This will put the inflated layout in place of the view stub
            frame.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id instead of giving it the stub's id.
            frame.setInflatedId(View.NO_ID);
            View inflatedStub = frame.inflate();
            if ( inflatedStub == null )
            {
                //  Play controls could not be inserted, so hide the view
                frame.setVisibility(View.GONE);
            }
            else
            {
                //  For audio, set color of track title
                TextView textView = (TextView)inflatedStub.findViewById(R.id.track_title);
                if ( textView != null )
                {
                    // If the colour string cannot be parsed, the title keeps its default colour.
                    try
                    {
                        int textColor = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }
        
        if ( playButton == null )
        	playButton = (ImageButton)findViewById(R.id.play);
        if ( playButton != null )
        	playButton.setOnClickListener(this);
        if ( pauseButton == null )
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if ( pauseButton != null )
            pauseButton.setOnClickListener(this);
        if ( stopButton == null )
            stopButton = (ImageButton)findViewById(R.id.stop);
        if ( stopButton != null )
            stopButton.setOnClickListener(this);

        if ( themeId == -1 )
        {
            themeId = ActivityHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            boolean useLogo = themeHelper.usesLogo(this, "list");
            ActivityHelper.configureActionBar(actionBar, false, useLogo);
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);

        //  Set a background image if specified.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if ( backgroundImage != null )
        	BitmapLoader.loadBitmapInto(backgroundImage, this.getResources(), R.drawable.radio56900_background_image);

        //  Set color if specified
        View overlay = findViewById(R.id.background_frosting);
        if ( overlay != null )
        	overlay.setBackgroundColor(2134061875);

        //  Set when track info was being shown or fetched before the restart
        boolean restoringTrackInfo;
        if ( savedInstanceState != null )
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            AudioItem savedTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoItem = savedTrackInfoItem;
            // True when a fetch was in progress (its item was saved) or the dialog was showing; it
            // picks the max age passed to loadPlaylist below.
            restoringTrackInfo = (savedTrackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The title is restored at once, before any service broadcast arrives.
            if ( statusText != null )
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        refreshPending = false;        
        
        // With the manager idle, an expandable list goes through the manager while any other is
        // built right here.
        if ( !Radio56900_PlaylistManager.isLoadingOrExpanding(this) )
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56900_track_types, R.array.Radio56900_track_files);
            if ( playlistExpandable )
            {
                needRefreshAction = true;

                //  Request a playlist load and expand.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                //  Set up the playlist.
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                playlistBuilder.setName("Radio56900/radio_playlist_339320_315366_56900");
                playlistBuilder.loadResources(this, R.array.Radio56900_track_files, R.array.Radio56900_track_titles, R.array.Radio56900_track_descriptions, R.array.Radio56900_track_types);
                playlistBuilder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
                playlistBuilder.setPlaylistMode(getPlaylistMode());
                playlistBuilder.setRepeatMode(RepeatMode.OFF);
                playlistBuilder.setOwner(getClass().getName());
                // build must run after every setter; refreshList then binds the result to the
                // list.
                playlist = playlistBuilder.build();
                refreshList(listView);
            }
        }
        else
        {
            //  Playlist is being loaded or expanded.
            if ( savedInstanceState == null )
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56900_track_types, R.array.Radio56900_track_files);
                needRefreshAction = playlistExpandable;
            }
        
            // showRefreshProgress either shows the spinner now or defers it until the options menu
            // is built.
            if ( Radio56900_PlaylistManager.isExpanding(this) )
            {
                //  Show progress indicator in Action Bar
                showRefreshProgress();
            }
        }
        
        //  Set the volume to this application's volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);
        
        AnalyticsHelper.init(this);
        
        // Only the rotation is read from the display.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display dm = wm.getDefaultDisplay();
        if ( dm != null )
        {
            rotation = dm.getRotation();
        }
    }
    
    /**
     * Validates info.position + listOffset against the playlist, but registers every entry with
     * the raw info.position as item id; onContextItemSelected adds the offset back. The cast
     * assumes the menu came from the list registered in onCreate.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;       
        
        if ( playlist != null && playlist.isValidIndex(position) )
        {
            AudioItem audioItem = playlist.getItem(position);
            
            //  Add item view information if applicable
            if ( audioItem != null )
            {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row has an item; otherwise a generic header
                // is shown.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs isPhoneIdle when the menu opens, not just when it is
            // picked.
            if ( ringtoneEnabled && isPhoneIdle() )
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if ( notificationEnabled )
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if ( alarmEnabled )
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            
            if ( shareEnabled )
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Id 0 comes from DialogFactory, 3 is a cancellable progress dialog shown while info is
     * fetched, and 2 is the track-info dialog whose view is kept in trackInfoView for
     * onPrepareDialog. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch ( id )
        {
        case 0:
            return DialogFactory.create(this);
            
        case 3:
        {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new CancelTaskListener3(this));
            return dialog;
        }
            
        case 2:
        {
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                   .setView(trackInfoView)
                   .setPositiveButton(android.R.string.ok, new ClickFlagListener5(this))
                   .setOnCancelListener(new CancelFlagListener5(this));
            return builder.create();
        }
        }
        
        return super.onCreateDialog(id);
    }
    
    /**
     * The share action stays only if showShareAction is set, and the refresh item only if
     * needRefreshAction is set; a spinner deferred by showRefreshProgress is applied once the
     * refresh item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if ( showShareAction )
        {
            com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
            if ( shareMenuItem != null )
            {
                // The cast assumes the share item's action provider is this ShareActionProvider.
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if ( needRefreshAction )
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if ( startProgressWhenReady )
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

    /**
     * Drops the service reference, cancels any track-info fetch and releases the background
     * image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        
        //  Drop the reference to the audio service.
        audioService = null;

        if ( trackInfoTask != null )
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        
        //  Release background image
        if ( backgroundImage != null )
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A position that is still negative after the offset is not played, but the superclass is
     * always called.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        //  Adjust position for offset in scrolled playlist.
        int adjustedPosition = position + listOffset;
        
        if ( adjustedPosition >= 0 )
        {
        	playTrack(adjustedPosition);
        }
        
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Handled items set result to true; the shuffle cases, and repeat cases without a playlist,
     * leave it false, so those items also go on to ActivityHelper.handleOptionsItem and then the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean result = false;
        
        switch ( item.getItemId() )
        {
        case R.id.stop:
            if ( audioService != null )
            {
                Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(audioIntent);
            }
            result = true;
            break;
            
        case R.id.refresh:
        	// The scroll is saved first so refreshList can restore the same position when the
        	// expanded list arrives.
        	savePosition();
        	expandPlaylist();
            result = true;
            break;
            
        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;
            
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
            
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
            
        case R.id.repeat_mode_off:
            if ( playlist != null )
            {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if ( playlist != null )
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if ( playlist != null )
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
            
        case R.id.goto_current_track:
            //  Select the track that plays, or tell the user there is none
            if ( isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()) )
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        
        if ( !result )
        {
            result = ActivityHelper.handleOptionsItem(this, item);
            if ( !result )
                result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * Saves the scroll and playlist state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);
        super.onPause();
		
        savePosition();
        
        configRetained = false;
    }

    /**
     * For dialog 2, fills the title and hides each heading, line and text trio whose value is null
     * or empty. For dialog 3, starts the fetch: a live item goes to RemoteInfoTask, an asset to
     * AssetInfoTask on a file descriptor from the assets, anything else to RemoteInfoTask2, each
     * reporting to a listener built with this activity.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if ( id == 2 )
        {
	        if ( showingTrackInfo && trackInfoView != null )
	        {
	            // Title
	            TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if ( title != null )
	            {
	                // A missing or empty title shows the track_has_no_title string instead.
	                if ( trackInfoTitle != null && trackInfoTitle.length() > 0 )
	                    title.setText(trackInfoTitle);
	                else
	                    title.setText(getString(R.string.track_has_no_title));
	            }
	            
	            //  Artist
	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            // Each section below follows this pattern: a null or empty value hides all three
	            // views, otherwise all three are shown with the text set.
	            if ( trackInfoArtist == null || trackInfoArtist.length() <= 0 )
	            {
	            	if ( null != artistHeading )
	            		artistHeading.setVisibility(View.GONE);
	            	if ( null != artistLine )	
	            		artistLine.setVisibility(View.GONE);
	            	if ( null != artistText )
	            		artistText.setVisibility(View.GONE);
	            }
	            else
	            {
	            	if ( null != artistHeading )
	            		artistHeading.setVisibility(View.VISIBLE);
	            	if ( null != artistLine )
	            		artistLine.setVisibility(View.VISIBLE);
	            	if ( null != artistText )
	            	{
		                artistText.setText(trackInfoArtist);
		                artistText.setVisibility(View.VISIBLE);
	            	}
	            }
	            
	            //  Album.
	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if ( trackInfoAlbum == null || trackInfoAlbum.length() <= 0 )
	            {
	            	if ( null != albumHeading )
	            		albumHeading.setVisibility(View.GONE);
	            	if ( null != albumLine )	
	            		albumLine.setVisibility(View.GONE);
	            	if ( null != albumText )
	            		albumText.setVisibility(View.GONE);
	            }
	            else
	            {
	            	if ( null != albumHeading )
	            		albumHeading.setVisibility(View.VISIBLE);
	            	if ( null != albumLine )
	            		albumLine.setVisibility(View.VISIBLE);
	            	if ( null != albumText )
	            	{
		                albumText.setText(trackInfoAlbum);
		                albumText.setVisibility(View.VISIBLE);
	            	}
	            }

	            //  Year.
	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if ( trackInfoYear == null || trackInfoYear.length() <= 0 )
	            {
	            	if ( null != yearHeading )
	            		yearHeading.setVisibility(View.GONE);
	            	if ( null != yearLine )	
	            		yearLine.setVisibility(View.GONE);
	            	if ( null != yearText )
	            		yearText.setVisibility(View.GONE);
	            }
	            else
	            {
	            	if ( null != yearHeading )
	            		yearHeading.setVisibility(View.VISIBLE);
	            	if ( null != yearLine )
	            		yearLine.setVisibility(View.VISIBLE);
	            	if ( null != yearText )
	            	{
		                yearText.setText(trackInfoYear);
		                yearText.setVisibility(View.VISIBLE);
	            	}
	            }

	            //  Shoutcast.
	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if ( trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0 )
	            {
	            	if ( null != shoutcastHeading )
	            		shoutcastHeading.setVisibility(View.GONE);
	            	if ( null != shoutcastLine )	
	            		shoutcastLine.setVisibility(View.GONE);
	            	if ( null != shoutcastText )
	            		shoutcastText.setVisibility(View.GONE);
	            }
	            else
	            {
	            	if ( null != shoutcastHeading )
	            		shoutcastHeading.setVisibility(View.VISIBLE);
	            	if ( null != shoutcastLine )
	            		shoutcastLine.setVisibility(View.VISIBLE);
	            	if ( null != shoutcastText )
	            	{
		                shoutcastText.setText(trackInfoShoutcast);
		                shoutcastText.setVisibility(View.VISIBLE);
	            	}
	            }

	            //  Description.
	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if ( trackInfoDescription == null || trackInfoDescription.length() <= 0 )
	            {
	            	if ( null != descriptionHeading )
	            		descriptionHeading.setVisibility(View.GONE);
	            	if ( null != descriptionLine )	
	            		descriptionLine.setVisibility(View.GONE);
	            	if ( null != descriptionText )
	            		descriptionText.setVisibility(View.GONE);
	            }
	            else
	            {
	            	if ( null != descriptionHeading )
	            		descriptionHeading.setVisibility(View.VISIBLE);
	            	if ( null != descriptionLine )
	            		descriptionLine.setVisibility(View.VISIBLE);
	            	if ( null != descriptionText )
	            	{
		                descriptionText.setText(trackInfoDescription);
		                descriptionText.setVisibility(View.VISIBLE);

		                //  Attempt to set scroll position
		                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		                if ( scrollView != null )
		                {
		                    // Posted to run later on the UI thread, after the dialog's views have
		                    // been filled in.
		                    scrollView.post(new ScrollToPositionRunnable11(this, scrollView));
		                }
	            	}
	            }
	        }
        }
        else if ( id == 3 )
        {
        	AudioItem item = trackInfoItem;
        	if ( item != null )
        	{
                if ( item.getSource().isLive() )
                {
                    trackInfoItem = item;
                    MetadataResultListenerSecond resultListener = new MetadataResultListenerSecond(this, item);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(resultListener);
                    trackInfoTask = remoteInfoTask;
    	        	remoteInfoTask.execute(item.getUri());
                }
                else
                {
                    trackInfoItem = item;
                    RadioTrackInfoCallback4 resultListener = new RadioTrackInfoCallback4(this, item);
                    if ( item.isAsset() )
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(resultListener);
                        trackInfoTask = assetInfoTask;
                        try
						{
							String trackPath = item.getUri();
							String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
							// A non-empty audio folder is put in front of the item's URI; for
							// example folder "audio" and URI "a.mp3" give "audio/a.mp3".
							if ( audioFolder != null && !"".equals(audioFolder) )
							{
								trackPath = audioFolder + "/" + trackPath;
							}
							
							AssetFileDescriptor fd = getAssets().openFd(trackPath);
							assetInfoTask.execute(fd);
						}
						catch (IOException e)
						{
							// When the asset cannot be opened, the task and item are cleared and
							// ShowTrackRunnable is posted for the item.
							e.printStackTrace();
							// Post error
		                	trackInfoTask = null;
		                	trackInfoItem = null;
		                    if ( handler != null )
		                    {
		                        handler.post(new ShowTrackRunnable(this, item));
		                    }
						}
                    }
                    else
                    {
                        RemoteInfoTask2 remoteInfoTask = new RemoteInfoTask2(resultListener);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    }
                }
        	}
        	else
        	{
        		// Post error
                if ( handler != null )
                {
                    // With no item to fetch for, an error toast runnable is posted.
                    handler.post(new ToastTrackErrorRunnable(this));
                }
        	}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        // No changes are made to the menu before it shows.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable lists are re-read: status EXPANDED asks for a fresh expansion and SAVED
        // loads with a one-day max age; any other status does nothing.
        if ( playlistExpandable )
        {
        	LifecycleTracker.onRestart();
        	
            PlaylistStatus status = Radio56900_PlaylistManager.readStatus(this);

            if ( status == PlaylistStatus.EXPANDED )
            {
                expandPlaylist();
            }
            else if ( status == PlaylistStatus.SAVED )
            {
            	loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Stored only; onResume, which runs after this, applies it to the list.
        super.onRestoreInstanceState(savedInstanceState);
        
        //  Set list position
        listState = savedInstanceState.getParcelable("listState");    	
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        //  Set list position
        if ( listState != null )
        {
        	// Applied once and cleared so a later resume does not jump back to an old position.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
        LifecycleTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change until onPause clears it.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys match the ones onCreate reads; GettingTrackInfo is written only for a non-null
        // item and the scroll only while the dialog shows.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if ( trackInfoItem != null )
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ( showingTrackInfo && trackInfoView != null )
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if ( view != null )
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        // Binds the audio service with the START action unless it is bound or a bind is pending,
        // binds the cache service, registers the three receivers with their actions and the
        // DEFAULT category, and brings the screen up to date.
        super.onStart();
        
        LifecycleTracker.onStart(this);
        
        ActivityHelper.refreshActionBar(this.getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        //  Start audio service
        if ( !serviceBound && !serviceBindRequested )
        {
            serviceBindRequested = true;
        	Intent audioIntent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
        	// The same player type value the play button sends.
        	audioIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
        	bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if ( !cacheBound )
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        
        if ( audioServiceReceiver == null )
        {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio56900$AudioServiceReceiver(this);
            if ( audioServiceReceiver != null )
            {
                registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }
        
        if ( setRingtoneReceiver == null )
        {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio56900$SetRingtoneReceiver(this); 
            if ( setRingtoneReceiver != null )
            {
                registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }
        
        if ( playlistManagerReceiver == null )
        {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.broadcast.ERROR");
        	playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio56900$PlaylistManagerReceiver(this);
	        if ( playlistManagerReceiver != null )
	        {
	        	registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
	        }
        }

        // Brings the title, clock and buttons up to date from whatever service is already bound.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        // Undoes what onStart set up: it unbinds both services, unregisters each receiver, stops
        // the one-second clock refresh and drops cached views so they are looked up again.
        super.onStop();
        
        // A save is skipped while the manager is already saving or expanding.
        if ( playlistExpandable && !Radio56900_PlaylistManager.isSavingOrExpanding(this) )
            savePlaylist();

        if ( cacheRefreshTask != null )
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        if ( serviceBound )
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        
        if ( cacheBound )
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        
        if ( audioServiceReceiver != null )
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        //  Remove receivers
        if ( setRingtoneReceiver != null )
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if ( playlistManagerReceiver != null )
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        if ( timeCurrentView != null )
        {
            // Stops the pending one-second clock refresh while the activity is not visible.
            timeCurrentView.removeCallbacks(refreshRunnable);
        }
        //  Clear out UI references
        trackTitleView = null;
        seekBar = null;
        
        //  Hide status until it binds again
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
    }

    @Override
	protected void onUserLeaveHint() {
		//  Nothing to do when the user leaves the activity.
	}

    /**
     * With an active service, shares its now-playing text (unless it is the no-track string) plus
     * the current item's URI when the item asks for it. Otherwise it describes the playlist's
     * current item. Empty text falls back to "listening to" the app's name.
     */
    private Intent buildShareIntent()
    {
      	String trackDesc = "";
        
        if ( audioService != null && audioService.isActive() )
        {
            //  Share the service's now-playing text
            String nowPlaying = audioService.getNowPlayingText();
            if ( nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track)) )
            {
                trackDesc = getString(R.string.listening_to, nowPlaying);
            }
    	
            //  Append the current item's URI if the item asks for it
            AudioItem item = audioService.getCurrentItem();
            if ( item != null && item.includeUriInShare() )
            {
                if ( trackDesc.length() > 0 )
                    trackDesc += " ";
                
                trackDesc += item.getUri();
            }
        }
        else if ( playlist != null && playlist.getCurrentIndex() != -1 )
        {
        	AudioItem item = playlist.getCurrentItem();
        	trackDesc = describeItem(item);
        }
        
        // Also reached when the service is active but has no usable text and no URI to add.
        if ( trackDesc.length() == 0 )
        {
        	String appName = ActivityHelper.getAppName(this, themeId);
            trackDesc = getString(R.string.listening_to, appName);
        }
    	
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
        
        return shareIntent;
    }
    
    /**
     * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
     * for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if ( refreshMenuItem != null )
        {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	startProgressWhenReady = false;
        }
        else
        {
        	startProgressWhenReady = true;
        }
    }
    
    /**
     * Clears the spinner and any deferred request.
     */
    final void hideRefreshProgress()
    {
        if ( refreshMenuItem != null )
        	refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }
    
    /**
     * Acts only while the service plays this activity's list: the title is taken from the service
     * only when trackTitleView is null, the clock shows the position (0:00 for -1 or an inactive
     * service), and while playing it reposts itself one second later. The buttons are updated
     * last.
     */
    final void updateNowPlaying()
    {
        if ( audioService != null )
        {
            if ( isPlayingPlaylist() )
            {
                //  Update playing status on current track if necessary.
                if ( audioService.isActive() )
                {
                    if ( trackTitleView == null )
                        setTrackTitle(audioService.getNowPlayingText());
                    
                    int duration = audioService.getPosition();
                    if ( duration != -1 )
                    {
                        setTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    
                    if ( audioService.isPlaying() )
                    {
                    	//  Refresh again in a second while playing.
                    	if ( timeCurrentView != null )
                    	{
                    		// Removing before posting keeps at most one pending refresh.
                    		timeCurrentView.removeCallbacks(refreshRunnable);
                    		timeCurrentView.postDelayed(refreshRunnable, 1000);
                    	}
                    }
                }
                else 
                {
                    setTimeText("0:00");
                }

                updatePlayButtons(audioService.isPlaying());
            }
        }
    }
    
    /**
     * Builds a new playlist with the current shuffle mode and repeat off, makes it the manager's
     * current list, and starts EXPAND with the resource array ids and the JSON file name to save
     * afterwards. If build returns null, it shows a toast and redraws the existing list instead.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56900_PlaylistManager.class);
        
        //  Set up a playlist with the latest values and hand it to the playlist manager.
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.setName("Radio56900/radio_playlist_339320_315366_56900")
               .setLoadMode(PlaylistLoadMode.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(RepeatMode.OFF)
               .setOwner(getClass().getName());
        Playlist newPlaylist = builder.build();
        
        if ( newPlaylist != null )
        {
        	// The list is placed in the manager before the service starts, and the receiver later
        	// takes it back through getCurrentPlaylist.
        	Radio56900_PlaylistManager.setCurrentPlaylist(newPlaylist);
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56900_track_files);
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56900_track_titles);
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56900_track_descriptions);
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56900_track_types);
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56900_playlist.json");
	        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showRefreshProgress();
        }
        else
        {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshList(getListView());
        }
    }
    
    /**
     * Takes the activity's playlist first, then the service's, and SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
    	// The playlist's mode, else the service's.
    	PlaylistMode mode = null;
    	if ( mode == null )
    	{
    		if ( playlist != null )
    			mode = playlist.getPlaylistMode();
    		else if ( audioService != null )
    			mode = audioService.getPlaylistMode();
    		else
    			mode = PlaylistMode.SEQUENTIAL;
    	}
    	return mode;
    }
    
    /**
     * Stores the first visible row and its top pixel offset (0 when the list has no child views),
     * plus the playlist's player state and current index when there is a playlist.
     */
    private void savePosition()
    {
        int index = getListView().getFirstVisiblePosition();
        
        View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if ( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            if ( editor != null )
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
    
                //  Also save the current playlist state if there is a playlist.
                if ( playlist != null )
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service is bound and holds the same list as this activity.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }
    
    private boolean isPhoneIdle()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        
        // True when there is no TelephonyManager or the device reports any phone type other than
        // NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Makes this playlist the manager's current one before starting SAVE; the PLAYLIST_SAVED reply
     * is ignored by the receiver.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56900.PlaylistManager.action.SAVE", null, this, Radio56900_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56900_playlist.json");
        Radio56900_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Formats a position the same way the audio receiver does.
     */
    static String formatTime(int position) { return TimeFormatter.format(position); }
    
    static void setTimeText(Radio56900 radio, String timeStr) { radio.setTimeText(timeStr); }
    
    /**
     * Always returns true.
     */
    static boolean syncPlaybackState() { return true; }
    
    /**
     * Always returns OFF, regardless of the playlist's repeat mode.
     */
    static RepeatMode getRepeatMode() { return RepeatMode.OFF; }
    
    //  Starts the blinking clock of the paused state.
    static void restorePausedState(Radio56900 radio)
    {
        if ( radio.progressTicker != null )
            radio.progressTicker.start();
    }
    
    //  Plays the first track of a refreshed list, then clears the request.
    static void restoreListPosition(Radio56900 radio) { radio.playTrack(0); }
    
    /**
     * Only clears refreshPending.
     */
    static void restoreScrollPosition(Radio56900 radio) { radio.refreshPending = false; }
    
    /**
     * Drops the cache service reference; cacheBound is left as it was.
     */
    static void onCacheDisconnected(Radio56900 radio) { radio.audioCacheService = null; }
    
    //  Clear the track-info task, the item it was fetched for, and the dialog's scroll offset.
    static void dismissProgress(Radio56900 radio) { radio.trackInfoTask = null; }
    
    /**
     * Only clears trackInfoItem.
     */
    static void clearTrackState(Radio56900 radio) { radio.trackInfoItem = null; }
    
    /**
     * Resets the saved scroll of the track-info dialog to the top.
     */
    static void refreshTrackInfo(Radio56900 radio) { radio.trackInfoScrollY = 0; }
    
    //  True if the cache service holds a downloaded file for the given URI.
    boolean isCached(String uri)
    {
        // True only with a bound cache service, a non-empty URI, and a file present at the path
        // the service gives for it.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachePath(uri)).exists();
    }
}
