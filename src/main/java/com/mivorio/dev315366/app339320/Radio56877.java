/*
 * Radio playlist screen: a list activity that shows the tracks with play, pause and stop controls
 * and per-track context-menu actions. In onStart it binds to the audio playback service and the
 * audio cache service. In onCreate it either builds the playlist from array resources or, when the
 * playlist is expandable, asks Radio56877_PlaylistManager to load it, and the result arrives
 * through the playlist receiver. Three broadcast receivers, registered in onStart and removed in
 * onStop, call back into package-private fields and methods such as updatePlaybackUi,
 * setTrackTitle and syncServicePlaylist. List positions become playlist indexes by adding
 * listOffset. Scroll position, player state and the shuffle and repeat modes persist in shared
 * preferences.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio56877 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * File name the playlist manager uses for load, expand and save alike.
	 */
	private static final String PLAYLIST_FILE = "Radio56877_playlist.json";
	/**
	 * Name given to every playlist built on this screen.
	 */
	private static final String PLAYLIST_KEY = "Radio56877/radio_playlist_339320_315366_56877";
	/**
	 * Name of the shared-preferences file that holds PLAYLIST_MODE and REPEAT_MODE, separate from
	 * the activity preferences that hold list position.
	 */
	private static final String ACTIVITY_NAME = "com.mivorio.dev315366.app339320.AudioActivity";
	private static final int BACKGROUND_IMAGE_ID = R.drawable.radio56877_background_image;
	
	/**
	 * ARGB color with alpha 0x7f, so the gray layer is about half opaque over the background
	 * image.
	 */
	private static final int BACKGROUND_FROSTING_COLOR = 0x7f333333;
	
	private static boolean sDebugMode = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once from ActionBarHelper.
	 */
	int themeId = -1;
	
	/**
	 * The activity's playlist, replaced wholesale by the playlist receiver when a load or
	 * expansion completes.
	 */
	Playlist playlist;
	
	PendingTask playlistLoader;
	
	private SourceType playbackSource = SourceType.STREAM;
	
	private ImageView backgroundImage;
	private View trackInfoView;
	
	private ImageButton playButton, pauseButton, stopButton;
	
	/**
	 * Null until a service connection supplies it, and cleared again in onDestroy; most uses check
	 * it first.
	 */
	AudioService audioService;
	
	/**
	 * onStart binds the audio service only when neither flag is set; onStop unbinds only when
	 * connected and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	
	AudioCacheService audioCacheService;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, even if no view was found. It is kept across recreation,
	 * and the receivers compare it with the no_track string.
	 */
	String statusText;
	private Toast statusToast = null;
	
	/**
	 * Item whose track info is being fetched. It is saved in instance state so that a recreated
	 * activity reloads with a zero max age.
	 */
	AudioItem pendingTrackInfoItem;
	boolean trackInfoRequested = false;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoLoader;
	/**
	 * When true, the next refreshList that sees both a playlist and a service may start track 0,
	 * and only then is it cleared.
	 */
	boolean needsListRefresh;
	
	/**
	 * Added to list positions to get playlist indexes, and subtracted to scroll back to a playlist
	 * index.
	 */
	private int listOffset;
	private Parcelable savedListState;
	private boolean retainingConfig;
	private boolean playlistExpandable;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean showRefreshProgress;
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	
	/**
	 * Created with the activity on the main thread, so track-info runnables posted through it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	private Radio56877$AudioServiceReceiver audioServiceReceiver;
	private Radio56877$SetRingtoneReceiver ringtoneReceiver;

	private Radio56877$PlaylistManagerReceiver playlistReceiver;
	
	private CacheRefreshTask4 trackInfoTask;
	
	private int displayRotation = -1;
	
	boolean playerReady;
	
	/// BEGIN LISTENERS

	private ServiceConnection audioServiceConnection = new ServiceConnectionC(this);
	
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnectionC(this);
	
	/**
	 * Started when playback pauses and stopped on every other state or when a new track starts.
	 */
	ProgressTimer refreshController = new ProgressTimer(new ToggleVisibilityRunnableC(this));
	
	/**
	 * Copies the current state of the service playlist into the given playlist and hands it to the service
	 */
	void syncServicePlaylist(Playlist updatedPlaylist) {
		// Without a service or an updated playlist, nothing is handed over.
		if (audioService != null && updatedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isDebugEnabled();
				// If the service still holds the activity's own playlist object, only the player
				// state is copied. Otherwise the service playlist must match the updated one, or
				// the method returns without touching the service.
				if (!servicePlaylist.sameAs((Object)playlist)) {
					if (!servicePlaylist.matches(updatedPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when the item at it is the service's
					// current item. Otherwise the current item is looked up in the updated
					// playlist, first by item and then by URI. Example: the service says index 3,
					// but its current track now sits at index 5, so indexOf returns 5.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = updatedPlaylist.indexOf(current);
							if (index == -1) {
								index = updatedPlaylist.indexOf(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the updated playlist's own current
					// index as it was.
					if (updatedPlaylist.isValidIndex(index)) {
						updatedPlaylist.setCurrentIndex(index);
					}
				}
				updatedPlaylist.setPlayerState(audioService.getState());
			}
			// This step is also reached when the service has no playlist yet, in which case the
			// updated playlist is simply installed.
			audioService.setPlaylist(updatedPlaylist);
			audioService.refresh();
		}
	}
	
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cache file
		// exists on disk; the file check runs on the calling thread.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	//////////////////////////////

	void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter with the radio row layout; later calls swap the
			// playlist into the existing PlaylistAdapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56877));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset that savePlaybackState stored.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listPixels = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listPixels);
			}
			
			// Plays track 0 automatically when the service asks to start the playlist, or when it
			// is idle and not already using this playlist. The flag stays set until both playlist
			// and service exist.
			if (needsListRefresh) {
				if (playlist != null && audioService != null) {
					boolean gotoTrack = false;
					boolean servicePlaylistInUse = playlist.matches(audioService.getPlaylist());
					if (audioService.shouldStartPlaylist()) {
						gotoTrack = true;
					}
					else if (audioService.isIdle() && !servicePlaylistInUse) {
						gotoTrack = true;
					}
					if (gotoTrack) {
						playTrack(0);
					}
					
					needsListRefresh = false;
				}
			}
			// Each call starts a fresh CacheRefreshTask4 pointed at this activity; onStop cancels
			// whichever task was started last.
			trackInfoTask = new CacheRefreshTask4();
			trackInfoTask.radio = this;
			trackInfoTask.execute();
		}
	}
	
	void expandPlaylist() {
		// Get an expanded version
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56877_PlaylistManager.class);	

		// Builds a playlist with name, modes and owner but without track resources, and makes it
		// the manager's current playlist. The resource array ids in the intent let the service
		// fill it in; the outcome comes back as PLAYLIST_EXPANDED or ERROR.
		Playlist expandPlaylist = new PlaylistBuilder(Radio56877.this)
		.setName(PLAYLIST_KEY)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode((getPlaylistMode()))
		.setRepeatMode((RepeatMode.OFF))
		.setOwnerClass(getClass().getName())
		.build();
		
		if (expandPlaylist != null) {
			Radio56877_PlaylistManager.setCurrentPlaylist(expandPlaylist);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56877_track_files);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56877_track_titles);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56877_track_descriptions);	
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56877_track_types);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// If the refresh menu item does not exist yet, the request is remembered and shown
			// once the menu is created.
			showRefreshIndicator();
		}
		else {
			// If building fails, a toast appears and the list is shown with whatever playlist the
			// activity already has.
			Toast.makeText(Radio56877.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The playlist's mode, else the service's, else SEQUENTIAL.
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				result = audioService.getPlaylistMode();
			}
			else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	private void savePlaybackState() {
		// The first visible row and the top of child 0 allow an exact restore. Example: row 4
		// scrolled up by 12 px stores listIndex 4 and listTop -12, which setSelectionFromTop
		// reproduces.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit(); 
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before the activity goes
				// further into the background.
				prefsEditor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		boolean result;
		if (audioService == null || playlist == null) {
			result = false;
		}
		else {
			// Match is Playlist's own notion, and every playback UI update and receiver is gated
			// on it.
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no
		// phone.
		boolean result = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
	}
	
	private void setAsRingtone(int index, int ringtoneType) {
		// External storage must be mounted. Live streams are refused, and the ringtone type also
		// needs telephony, while notification and alarm sounds do not. The work is done by
		// SetRingtoneService, whose broadcasts reach SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						String toastMessage = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
						Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);			
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else { 
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String toastMessage = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(long maxAge) {
		// maxAge is in milliseconds and tells the manager how old a saved playlist file may be;
		// onCreate passes one day unless track info was showing or pending.
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.action.LOAD", null, Radio56877.this, Radio56877_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}
	
	void playTrack(int index) {
		if (playlist != null) {
			// The playlist's current index is set before the playlist goes to the service, so the
			// service starts at the chosen track.
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Resume is turned off, and the play action carries TRACK_INDEX so the service
				// knows which track to start.
				audioService.setShouldResume(false);
					
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", index);
					startService(i);
					
					// Forces the track title to be read again on the next update
					trackTitleView = null;
					// When not yet connected, the play intent itself is used to bind; otherwise
					// the UI is updated at once.
					if (!serviceConnected) {
						serviceBinding = true;
						bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
					}
					else {	
						updatePlaybackUi();
					}
				}
			}
	}
	
	/**
	 * updatePlaybackUi reposts this every second while playing; onStop removes it.
	 */
	Runnable playbackUiUpdater = new Runnable() {
		public void run() {
			updatePlaybackUi();
		}		
	};
	
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing and the service holds this playlist; exactly
		// one of the two buttons is visible whenever both exist.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	void setCurrentTime(String text) {
		// The view is looked up lazily because onStop clears the cached reference and the controls
		// are inflated from a stub.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String getRingtoneTypeName(int mode) {
		String result = "";
		switch (mode) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + mode);
		}
		return result;
	}
	
	void setTrackTitle(String text) {
		statusText = text;
		// onStop and playTrack null the cached view, which also makes updatePlaybackUi fetch the
		// now-playing text again.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	private String describeItem(AudioItem item) {
		String result;
		// Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)",
		// followed by a space and the URI if it is shareable. With no title the URI alone is used,
		// and with neither the result is empty before the listening_to string wraps it.
		if (item != null) {
			result = item.getTitle();
			if (result == null || result.length() == 0) {
				result = item.getUri();
				if (result != null && result.length() != 0) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
			else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean haveAlbum = (album != null && album.length() != 0);
				boolean haveArtist = (artist != null && artist.length() != 0);
				boolean haveYear = (year != null && year.length() != 0);
				
				if (haveAlbum || haveArtist || haveYear) {
					StringBuilder text = new StringBuilder();
					text.append(result);
					text.append(" (");
					if (haveAlbum) {
						text.append(album);
						if (haveArtist) {
							text.append(", ").append(artist);
						}
						if (haveYear) {
							text.append(", ").append(year);
						}
					}
					else if (haveArtist) {
						text.append(artist);
						if (haveYear) {
							text.append(", ").append(year);
						}					
					}
					else if (haveYear) {
						text.append(year);
					}
					text.append(")");
					result = text.toString();
				}
				
				if (item.hasShareableUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
		}
		else {
			result = "";
		}
		String text = getString(R.string.listening_to, result);
		return text;
	}
	
	/**
	 * Called before onResume and on orientation changes
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied in onResume, after the adapter exists.
		savedListState = savedInstanceState.getParcelable("listState");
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action provider is used only when shareProviderEnabled is set, which is false
		// as initialized; otherwise the share item is removed.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept so showRefreshIndicator can swap in a spinner, and any spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * On item selected listener for the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean processed = false;
		
		switch (item.getItemId()) {
					
			case R.id.stop: {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				processed = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding, so refreshList can restore it
				// when the expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				processed = true;
				break;
			}
			case R.id.share: {
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				processed = true;
				break;
			}
			// The shuffle items leave processed false, so after the mode changes they still reach
			// ActionBarHelper and super.
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
					if (service != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
						// Playlist index minus listOffset gives the list row; example: current
						// index 7 with offset 0 selects row 7.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						processed = true;
						break;
					}
				}
				// Without a current track of this playlist in the service, it says so.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
		}
		
		if (!processed) {
			// Unhandled items go to ActionBarHelper first, and to super only if the helper
			// declines.
			processed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return processed;
	}
	
	private Intent createShareIntent() {
		String text = "";
		
		// Text priority: the service's now-playing text (unless it is the no_track string) plus
		// any shareable URI; otherwise the playlist's current item described; otherwise the
		// listening_to text with the activity label.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, trackTitle);
				}
			}
			
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += current.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, themeId));
		}
		
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, text);
		return result;
	}
	
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			// The mode goes to both the activity's playlist and the service's playlist, and is
			// then stored by name under PLAYLIST_MODE.
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			// The service receives the repeat mode through its own setter rather than through its
			// playlist; the name is stored under REPEAT_MODE.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated taps replace its text instead of queuing new
			// toasts.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * onCreate controls the layout of the ListActivity, including setting 
	 * the theme/background and registering a context menu for the list
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub playerControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		
		if (playerControlsStub != null) {
			// The controls are inflated into the stub; NO_ID keeps the inflated layout's own ids,
			// so later findViewById calls reach the buttons inside it.
			playerControlsStub.setLayoutResource(R.layout.radio_controls);
			playerControlsStub.setInflatedId(View.NO_ID);
			View playerControlsSection = playerControlsStub.inflate();
			if (playerControlsSection == null) {
				playerControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)playerControlsSection.findViewById(R.id.track_title);
				if (trackTitle != null) {
					String colorText = "#bebebe";
					// If ColorParser rejects the text, the title keeps its default color.
					try {
						int color = ColorParser.parse(colorText);
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Invalid color, keep the default
					}
				}
			}
		}
		
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// The theme is resolved only once and kept in themeId for action bar updates and share
		// labels.
		int currentTheme = themeId;
		if (currentTheme == -1) {
			currentTheme = ActionBarHelper.getThemeId(this);
			themeId = currentTheme;
		}
	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, currentTheme);
		}
			
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadImage(backgroundImage, getResources(), BACKGROUND_IMAGE_ID);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(BACKGROUND_FROSTING_COLOR);
		}
		
		boolean triggerRefresh = false;
		
		if (savedInstanceState != null) {
			// Restore the track info state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// An interrupted track-info request forces the playlist load below to use a zero max
			// age.
			if (pendingTrackInfoItem != null) {
				triggerRefresh = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsListRefresh = false;
		// While the manager is idle, expandability is read from the type and file arrays.
		// Expandable playlists are loaded asynchronously; others are built directly from resources
		// and shown at once.
		if (!Radio56877_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56877_track_types, R.array.Radio56877_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !triggerRefresh) ? DateUtils.DAY_IN_MILLIS : 0L;
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this)
						.setName(PLAYLIST_KEY)
						.setResources(this, R.array.Radio56877_track_files, R.array.Radio56877_track_titles, R.array.Radio56877_track_descriptions, R.array.Radio56877_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode((RepeatMode.OFF))
						.setOwnerClass(getClass().getName())
						.build();			
				refreshList(listView);
			}
		}
		else {
			// The manager is already busy from an earlier instance; a fresh start only recomputes
			// expandability, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56877_track_types, R.array.Radio56877_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56877_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}
		
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
       LifecycleTracker.onCreate(this);
       AnalyticsHelper.start(this);

    	WindowManager windowMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display defaultDisplay = windowMgr.getDefaultDisplay();
    	if (defaultDisplay != null) {
    		displayRotation = defaultDisplay.getRotation();					
    	}
	}
		
	/**
	 * onCreateContextMenu populates the long click context menu 
	 * for the list with media options
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id carries the list position and the group id carries the action;
		// onContextItemSelected adds listOffset back to get the playlist index.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
			// Create the context menu
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs both the permission flag and telephony; notification, alarm
			// and share depend only on their flags.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Handles the commands of the list's context menu, grouped by menu group id
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		boolean handled;
		// An item id of -1 goes straight to super. Unknown groups return super's result directly;
		// every handled group reports true.
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (menuItem.getGroupId()) {
				case 1: {
					if (ringtoneAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareAllowed) {
						Intent shareIntent;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(index);
							if (selected != null) {
								String text = describeItem(selected);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getActivityLabel(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							selected.getType().isLiveStream();
							pendingTrackInfoItem = selected;
							// Dialog 3 is a progress dialog whose onPrepareDialog starts fetching
							// info for pendingTrackInfoItem.
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
							// With the cache service bound, the download is asked for directly
							// (the last argument true is the autoplay variant); otherwise an
							// intent with the same URI and AUTOPLAY flag starts the service.
							if (audioCacheService != null) {
								audioCacheService.download(selected.getUri(), false, true);
								break;
							}
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selected.getUri());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(i);
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selected.getUri(), false, false);
								break;
							}
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selected.getUri());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(i);
						}
					}
					break;
				}
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							audioCacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(index);
					break;
				}
				case 15: {
					playTrack(index);
					break;
				}
				case 16: {
					// Pause and stop act only on the track that is current in the service for this
					// same playlist.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setShouldResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setShouldResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the current track, both the service position and the saved cache
						// position go back to 0; for other tracks only the cache entry is reset.
						// Rows are redrawn whenever something changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setShouldResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.savePosition(playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.savePosition(playlist.getItemUri(index), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(selected.getUri());
								break;
							}
							Intent i = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", selected.getUri());
							startService(i);
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(menuItem);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * onListItemClick defines the behavior for clicking on items in the list
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// A negative index, possible only with a negative offset, is ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					if (playlist != null) {
						// Play installs this playlist in the service and sends the current index
						// (0 without a playlist) with the same PLAYER_TYPE extra as onStart's bind
						// intent.
						i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist.getCurrentIndex());
					}
					else {
						i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", 0);
					}
					i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev) {	
				// When the service plays this playlist it moves tracks; otherwise only the local
				// playlist cursor moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio56877.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio56877.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, based on getPlaylistMode's
				// fallback chain.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * onSaveInstanceState saves the list position and the track info state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The track-info scroll offset is captured only while that dialog is up and its view
		// exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded on restart: an EXPANDED status expands again, and
		// a SAVED status loads with a one-day max age.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56877_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * Called when the activity is started and on orientation changes. This is called just prior to onResume.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// The default play mode is re-read from preferences on every start.
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop, without a guard
		// flag.
		bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Receivers are null after onStop, so each start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio56877$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56877$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.broadcast.ERROR");			
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio56877$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
		// A service already known from before the stop gets its UI shown at once, without waiting
		// for a new connection.
		if (audioService != null) {
        	updatePlaybackUi();
        }
	}

	/**
	 * Called when the activity being left
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Update the playlist file
		if (playlistExpandable && !Radio56877_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		if (serviceConnected) {
			unbindService(audioServiceConnection);	
			serviceConnected = false;
			serviceBinding = false;
		}
		unbindService(audioCacheServiceConnection);
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Stops the one-second UI updater so it does not run while the activity is stopped.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(playbackUiUpdater);
		}
		// Cached views are dropped so setTrackTitle and the receivers look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshIndicator();
		LifecycleTracker.onStop(this);
	}

	final void updatePlaybackUi() {
        if (audioService != null) {
        	if (isPlayingPlaylist()) {
	        	// The title is fetched only when no view is cached; a position of -1 shows "0:00".
	        	if (audioService.hasTrack()) {
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
		        	int position = audioService.getPosition();
	        		if (position != -1) {
	        			setCurrentTime(TimeFormatter.format(position));
	        		}
	        		else {
	        			setCurrentTime("0:00");
	        		}
		            if (audioService.isPlaying()) {
		            	if (timeCurrentView != null) {
		            		// Any pending update is removed before posting, so at most one is
		            		// queued and updates repeat every 1000 ms while playing.
		            		timeCurrentView.removeCallbacks(playbackUiUpdater);
		            		timeCurrentView.postDelayed(playbackUiUpdater, 1000L);
		            	}
		            } 
	        	}
	        	else {
	        		setCurrentTime("0:00");
	        	}
	            updatePlayPauseButtons(audioService.isPlaying());
	        }
        }
	}
	
	
	/**
	 * Triggered when the activity resumes after being on the background
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The list position is written every time the activity leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev315366.app339320.Radio56877.PlaylistManager.action.SAVE", null, this, Radio56877_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The manager reads the playlist to save from its static current playlist, so it has to be
		// set before the service starts.
		Radio56877_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}
	
	final void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}
	
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}
	
	/**
	 * onDestroy cancels the track info task and clears the service and background image references
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		
		// Cancels any running track-info fetch and drops the service reference. The background
		// drawables are cleared so the bitmap is not held by the view.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
        case 0: {
            dialog = DialogFactory.createAboutDialog(this);
            break;
        }
		case 2: {
			// The inflated view is kept in trackInfoView for onPrepareDialog and
			// onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickFlagListener3(this))
				.setOnCancelListener(new CancelFlagListener3(this));
			dialog = builder.create();
			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelRequestListener(this));
			break;
		}
		default: {
			 dialog = super.onCreateDialog(id);
			break;
		}
	}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows track_has_no_title. Each other field shows its
					// heading, line and text only when non-empty, and is hidden otherwise, so
					// reused dialogs drop stale rows.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
				}
				else {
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
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
				}
				else {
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
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
				}
				else {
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
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				}
				else {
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
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}					
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted instead of run directly, so it runs after the new text has
							// been laid out.
							scrollView.post(new ScrollToEndRunnable56877(this, scrollView));
						}
					}
				}
				else {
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
		else if (id == 3) {
			if (pendingTrackInfoItem != null) {
				AudioItem item = pendingTrackInfoItem;
				
				// Live streams use RemoteInfoTask. Assets are read from a file descriptor, and
				// other tracks use RemoteInfoTask2. trackInfoLoader keeps the task so onDestroy
				// can cancel it.
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;
					RemoteInfoTask task = new RemoteInfoTask(new ShowMetadataListenerC(this, item));
					trackInfoLoader = task;
					task.execute(item.getUri());
				}
				else {
					pendingTrackInfoItem = item;
					TrackInfoCallback11 callback = new TrackInfoCallback11(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoLoader = task;
						try {
							String itemUri = item.getUri();
							// A non-empty asset folder is prefixed; example: folder "audio" and
							// URI "a.mp3" open "audio/a.mp3".
							String assetFolder = playlist != null ? playlist.getAssetFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								itemUri = assetFolder + "/" + itemUri;
							}
							AssetManager asset = getAssets();
							AssetFileDescriptor afd = asset.openFd(itemUri);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the pending request is cleared and
							// TrackChangeRunnable is posted on the handler.
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackChangeRunnable(this, item));
							}
						}
					}
					else {
						RemoteInfoTask2 task = new RemoteInfoTask2(callback);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					// Without a pending item, UnableToGetInfoRunnable is posted instead of
					// starting a fetch.
					handler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}
	
}
