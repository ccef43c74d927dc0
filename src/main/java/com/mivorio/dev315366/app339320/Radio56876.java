/*
 * Activity that lists a radio playlist and drives playback through a bound AudioService, with an
 * AudioCacheService bound alongside for per-track download work. The playlist comes either
 * straight from resource arrays or, when those resources are expandable, from the
 * Radio56876_PlaylistManager service, which loads, expands and saves it and replies with
 * broadcasts. Those replies and the player's state broadcasts reach the receiver classes, which
 * call back into the static helpers here. Clicks, list taps and context-menu picks become intents
 * sent to the service with startService. onStart binds the services and registers the receivers
 * and onStop undoes both, so state updates arrive only while the activity is started.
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

public class Radio56876 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialized = true;
	/**
	 * Shared by all instances; it is only asked whether the list screen's action bar uses a logo.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Ticker built in the constructor around a ToggleVisibilityRunnableB; startProgressTimer runs
	 * it while the player is paused, and the other player states stop it.
	 */
	ProgressTicker2 progressTimer;
	/**
	 * Posted on timeCurrentView one second after refreshPlaybackUi sees the service playing;
	 * onStop removes it so it cannot fire after the activity stops.
	 */
	Runnable progressUpdater;
	AudioCacheService audioCacheService;
	/**
	 * Not assigned anywhere in this class except being cleared in onDestroy; the code here tests
	 * it for null before calling into it.
	 */
	AudioService audioService;
	/**
	 * Looked up lazily by resetProgress and cleared in onStop; the state receiver skips setting
	 * progress while it is null.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; startProgressTimer does nothing until this lookup has
	 * happened.
	 */
	TextView timeCurrentView;
	/**
	 * Cached title view; playTrack and onStop set it to null, and refreshPlaybackUi rewrites the
	 * title only while it is null, so clearing it forces the next refresh to show the service's
	 * text.
	 */
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * This field and the five after it hold the track info shown by dialog 2; they are saved to
	 * and restored from the instance-state bundle so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll position of the track info dialog, read from its scroll view in onSaveInstanceState
	 * and restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info dialog 3 is loading; saved in the bundle so onCreate can tell that a lookup
	 * was in progress.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Last CacheStateRefreshTask started by refreshListView; onStop cancels it.
	 */
	private android.os.AsyncTask pendingTask;
	/**
	 * Task loading the info for pendingTrackItem; onDestroy cancels it with interruption allowed.
	 */
	TrackInfoTask trackInfoLoader;
	PendingTask playbackHelper;
	private Radio56876$AudioServiceReceiver audioServiceReceiver;
	private Radio56876$SetRingtoneReceiver setRingtoneReceiver;
	private Radio56876$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the track resources can be expanded by the playlist manager; it decides whether
	 * onStop saves and onRestart reloads the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to list positions to get playlist indexes and subtracted again for setSelection; it is
	 * private and never assigned in this class, so it stays 0 and positions equal indexes.
	 */
	private int listOffset;
	boolean playerReady;
	/**
	 * With bindRequested, keeps onStart and playTrack from binding the audio service twice; onStop
	 * unbinds only when this is true and then clears both flags.
	 */
	boolean serviceBound;
	private boolean bindRequested;
	Playlist playlist;
	/**
	 * When true, refreshListView starts track 0 if the service is stopped or active on another
	 * playlist, then clears it; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	private int displayRotation;
	/**
	 * These private flags are set only in the constructor (ringtone, notification and alarm false,
	 * share true, share action false), so the context menu offers track info and share, and the
	 * options menu drops its share item.
	 */
	private boolean ringtoneAllowed;
	private boolean notificationAllowed;
	private boolean alarmAllowed;
	private boolean shareAllowed;
	private boolean shareActionEnabled;
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * applies it once the item is found, and the bundle carries it across recreation.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Holds the theme id from ActionBarHelper.getThemeId, fetched in onCreate while it is still
	 * -1; it styles the action bar and picks the theme name used in fallback share text.
	 */
	int ringtoneContextType;
	/**
	 * A single Toast is reused so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast;
	boolean showingTrackInfo;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receiver
	 * compares it with the no-track string and it is saved in the bundle.
	 */
	String statusText;
	private SourceType playerType;
	/**
	 * Created in the constructor on the thread that builds the activity; onPrepareDialog posts
	 * failure follow-ups through it.
	 */
	private final Handler uiHandler;
	private ImageView backgroundImage;
	boolean trackInfoRequested;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;
	
	/**
	 * Only field setup; the two service connections and both timer runnables receive this activity
	 * so their callbacks can reach its fields.
	 */
	public Radio56876() {
		this.ringtoneContextType = -1;
		this.playerType = SourceType.STREAM;
		this.toast = null;
		this.serviceBound = false;
		this.bindRequested = false;
		this.ringtoneAllowed = false;
		this.notificationAllowed = false;
		this.alarmAllowed = false;
		this.shareAllowed = true;
		this.shareActionEnabled = false;
		this.trackInfoRequested = false;
		this.uiHandler = new Handler();
		this.displayRotation = -1;
		this.audioServiceConnection = new ServiceConnectionB(this);
		this.cacheServiceConnection = new CacheServiceConnectionB2(this);
		this.progressTimer = new ProgressTicker2(new ToggleVisibilityRunnableB(this));
		this.progressUpdater = new ProgressUpdateRunnableB(this);
	}
	
	/**
	 * Formats a broadcast position for the time text through TimeFormatter.
	 */
	static String formatPosition(final int position) {
		return TimeFormatter.format(position);
	}
	
	/**
	 * Builds share text: the title, then the non-empty artist, album and year joined by ", " in
	 * parentheses, then the URI if the item has a subtitle; without a title it uses the URI alone.
	 * Title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". A null item, or
	 * empty title and URI, leave msg empty, but it is still passed through the listening_to
	 * format.
	 */
	private String describeItem(final AudioItem i) {
		String msg = "";
		if (i == null) {
			msg = "";
		} else {
			final String t = i.getTitle();
			if (t == null || t.length() <= 0) {
				final String uri = i.getUri();
				if (uri == null || uri.length() <= 0) {
					msg = "";
				} else {
					msg = i.getUri();
				}
			} else {
				msg = t;
				final String artist = i.getArtist();
				final String album = i.getAlbum();
				final String year = i.getYear();
				final boolean b = artist!=null && artist.length()>0;
				final boolean b2 = album!=null && album.length()>0;
				final boolean b3 = year!=null && year.length()>0;
				if (b || b2 || b3) {
					msg += " (";
					if (b) {
						msg += artist;
						if (b2) {
							msg = msg + ", " + album;
						}
						if (b3) {
							msg = msg + ", " + year;
						}
					} else if (b2) {
						msg += album;
						if (b3) {
							msg = msg + ", " + year;
						}
					} else if (b3) {
						msg += year;
					}
					msg += ")";
				}
				if (i.hasSubtitle()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += i.getUri();
				}
			}
		}
		return this.getString(R.string.listening_to, new Object[] { msg });
	}
	
	/**
	 * n is a playlist index and n2 a RingtoneManager type. The checks run in order: external
	 * storage mounted, playlist present, index valid, item not live, and a phone present for the
	 * ringtone type; each failure shows its own toast. On success SetRingtoneService gets the
	 * item, the playlist folder and the type. ringtoneTypeName throws for any other type,
	 * including on the error paths that format it.
	 */
	private void setRingtoneFor(final int n, final int n2) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem audioItem;
				if (this.playlist.isValidIndex(n)) {
					audioItem = this.playlist.getItem(n);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getSourceType().isLive()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
					} else if (!this.canSetRingtone() && n2 == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
						service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						service.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", n2);
						this.startService(service);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * n goes to the manager as the maximum age in milliseconds; callers pass 86400000 (24 hours)
	 * or 0. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver.
	 */
	private void loadPlaylist(final long n) {
		final Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.LOAD", null, this, Radio56876_PlaylistManager.class);
		service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56876_playlist.json");
		service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
		this.startService(service);
	}
	
	/**
	 * Does nothing for a null list. The first call creates the adapter and later calls swap in the
	 * current playlist. It then restores the scroll position saved by saveListPosition, optionally
	 * auto-plays, and starts a cache-state refresh.
	 */
	private void refreshListView(final ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio56876));
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int int1 = preferences.getInt("listIndex", 0);
				final int int2 = preferences.getInt("listTop", 0);
				// Uses getListView() rather than the parameter; the stored index and pixel offset
				// come from saveListPosition, with 0 and 0 when nothing has been saved.
				this.getListView().setSelectionFromTop(int1, int2);
			}
			if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
				final boolean matches = this.playlist.matches(this.audioService.getPlaylist());
				// Example: with the service stopped, or active on a playlist that does not match
				// this one, track 0 starts; a service already playing this playlist is left alone.
				if (this.audioService.isStopped() || (this.audioService.isActive() && !matches)) {
					this.playTrack(0);
				}
				this.needsListRefresh = false;
			}
			// A new task starts on every call; only the latest is kept in pendingTask, so onStop
			// cancels only that one.
			final CacheStateRefreshTask refreshTask = new CacheStateRefreshTask();
			refreshTask.radio = this;
			this.pendingTask = refreshTask;
			refreshTask.execute();
		}
	}
	
	static void showPlaylist(final Radio56876 radio56876, final ListView listView) {
		radio56876.refreshListView(listView);
	}
	
	/**
	 * Sets the mode on both the activity's and the service's playlist and persists its name under
	 * PLAYLIST_MODE in the shared preferences file; commit writes synchronously. A null or empty s
	 * shows no toast.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
		if (this.playlist != null) {
			this.playlist.setMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setMode(playlistMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}
		if (s != null && s.length() > 0) {
			this.showToast(s);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode: the service and the playlist both get the repeat mode, its
	 * name is committed under REPEAT_MODE, and a non-empty s is shown as a toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String s) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeat(repeatMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (s != null && s.length() > 0) {
			this.showToast(s);
		}
	}
	
	/**
	 * The Toast is created once with empty text and then only re-texted and shown, so rapid
	 * messages replace each other.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only when b is true and this playlist is the service's; otherwise
	 * play shows. Each button is looked up lazily and skipped if missing.
	 */
	private void updatePlayPauseButtons(final boolean b) {
		int paused = 0;
		if (b && this.isPlayingThisPlaylist()) {
			paused = 1;
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (paused != 0) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (paused != 0) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Constant answer; callers discard it.
	 */
	static boolean showsSeekBar() {
		return false;
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * path for that URI exists.
	 */
	static boolean isCached(final Radio56876 radio56876, final String uri) {
		return radio56876.audioCacheService != null && uri != null && uri.length() > 0 && new File(radio56876.audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Needs the list adapter to be set, since the item is read from it. The playlist cursor moves
	 * first, then the service gets the playlist with auto-advance off and a play intent carrying
	 * the index. Clearing trackTitleView makes the next refreshPlaybackUi rewrite the title. The
	 * play intent is also used to bind when no binding exists; otherwise the UI is refreshed at
	 * once.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}
		final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.reloadState();
			this.audioService.setAutoAdvance(false);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				this.refreshPlaybackUi();
			}
		}
	}
	
	/**
	 * Hands playlist to the service while keeping the track the service is on. If the service
	 * holds a playlist that is not sameAs the activity's and does not match the new one, it
	 * returns without touching the service. Otherwise the playing item is located in the new
	 * playlist, the service's player state is copied onto it, and the service receives it and
	 * reloads its state.
	 */
	static void syncServicePlaylist(final Radio56876 radio56876, final Playlist playlist) {
		if (radio56876.audioService != null && playlist != null) {
			final Playlist playlist2 = radio56876.audioService.getPlaylist();
			if (playlist2 != null) {
				Playlist.resetSharedState();
				if (!playlist2.sameAs(radio56876.playlist)) {
					if (!playlist2.matches(playlist)) {
						return;
					}
					int indexOf = -1;
					final int currentIndex = playlist2.getCurrentIndex();
					// The service playlist's own index wins when its item is the service's current
					// item; otherwise the current item is searched in the new playlist by item,
					// then by URI. Example: service index 3 holding the current item gives index
					// 3; index -1 with the item's URI found at 5 gives 5.
					if (currentIndex != -1 && AudioItem.isSameItem(playlist2.getItem(currentIndex), radio56876.audioService.getCurrentItem())) {
						indexOf = currentIndex;
					} else {
						final AudioItem currentItem = radio56876.audioService.getCurrentItem();
						if (currentItem != null) {
							indexOf = playlist.indexOf(currentItem);
							if (indexOf == -1) {
								indexOf = playlist.indexOfUri(currentItem.getUri());
							}
						}
					}
					// An index of -1, or one outside the new playlist, leaves its cursor where it
					// was.
					if (playlist.isValidIndex(indexOf)) {
						playlist.setCurrentIndex(indexOf);
					}
				}
				playlist.setPlayerState(radio56876.audioService.getPlayerState());
			}
			radio56876.audioService.setPlaylist(playlist);
			radio56876.audioService.reloadState();
		}
	}
	
	/**
	 * true shows pause only while this playlist is the service's; false always shows play.
	 */
	static void togglePlayPause(final Radio56876 radio56876, final boolean playing) {
		radio56876.updatePlayPauseButtons(playing);
	}
	
	/**
	 * Looks the time view up on first use and skips the update if the layout has none.
	 */
	private void setTimeText(final String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Constant answer; callers discard it.
	 */
	static boolean showsElapsedTime() {
		return true;
	}
	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String ringtoneTypeName(final int n) {
		switch (n) {
		case RingtoneManager.TYPE_RINGTONE:
			return this.getString(R.string.ringtone);
		case RingtoneManager.TYPE_ALARM:
			return this.getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return this.getString(R.string.notification_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + n);
		}
	}
	
	/**
	 * statusText is recorded before the view lookup, so comparisons and saved state see the latest
	 * text even when the layout has no title view.
	 */
	private void setTrackTitle(final String statusText) {
		this.statusText = statusText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}
	}
	
	static boolean showsNowPlayingText() {
		return true;
	}
	
	/**
	 * Clears the field and returns null, the value just stored; the next three accessors follow
	 * the same pattern.
	 */
	static AudioItem clearPendingTrackItem(final Radio56876 radio56876) {
		radio56876.pendingTrackItem = null;
		return null;
	}
	
	static boolean supportsAudioCache() {
		return false;
	}
	
	static int resetTrackInfoScroll(final Radio56876 radio56876) {
		radio56876.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Used by the playlist receiver, so loaded and expanded playlists always start with repeat
	 * off.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	static TrackInfoTask clearTrackInfoLoader(final Radio56876 radio56876) {
		radio56876.trackInfoLoader = null;
		return null;
	}
	
	/**
	 * Builds an empty playlist with the current mode, repeat off and this class as owner,
	 * registers it with the manager, then sends EXPAND with the four resource array ids and a
	 * request to save afterwards. The receiver reads the result back through getCurrentPlaylist.
	 * If the builder returns null, a toast appears and the list is redrawn with the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		final Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio56876_PlaylistManager.class);
		final Playlist build = new PlaylistBuilder(this).setFileName("Radio56876/radio_playlist_339320_315366_56876").setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(this.currentPlaylistMode()).setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (build != null) {
			Radio56876_PlaylistManager.setCurrentPlaylist(build);
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56876_track_files);
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56876_track_titles);
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56876_track_descriptions);
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56876_track_types);
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56876_playlist.json");
			service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(service);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshListView(this.getListView());
		}
	}
	
	/**
	 * The playlist's mode, else the service's default mode, else SEQUENTIAL.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode sequential = null;
		if (sequential == null) {
			if (this.playlist != null) {
				sequential = this.playlist.getMode();
			} else if (this.audioService != null) {
				sequential = this.audioService.getDefaultMode();
			} else {
				sequential = PlaylistMode.SEQUENTIAL;
			}
		}
		return sequential;
	}
	
	/**
	 * Stores the first visible position and the top pixel offset of the first child (0 when the
	 * list shows no rows) for refreshListView to restore. The playlist's player state and current
	 * index are committed in the same edit.
	 */
	private void saveListPosition() {
		final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		final View child = this.getListView().getChildAt(0);
		int top;
		if (child == null) {
			top = 0;
		} else {
			top = child.getTop();
		}
		final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlayerState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	static void showTrackTitle(final Radio56876 radio56876, final String text) {
		radio56876.setTrackTitle(text);
	}
	
	static void showTimeText(final Radio56876 radio56876, final String text) {
		radio56876.setTimeText(text);
	}
	
	/**
	 * The receivers and refreshPlaybackUi act only when this is true: service present, playlist
	 * present, and the playlist matching the service's.
	 */
	final boolean isPlayingThisPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}
	
	/**
	 * Needs timeCurrentView to have been looked up already, which happens through setTimeText;
	 * before that the ticker is not started.
	 */
	static void startProgressTimer(final Radio56876 radio56876) {
		if (radio56876.progressTimer != null && radio56876.timeCurrentView != null) {
			radio56876.progressTimer.start();
			radio56876.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a null manager counts
	 * as able.
	 */
	private boolean canSetRingtone() {
		final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		boolean b = true;
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			b = false;
		}
		return b;
	}
	
	/**
	 * Text priority: the service's now-playing text unless it is the no-track string, plus the
	 * current item's URI when it has a subtitle; else, with no current service item, the
	 * playlist's current item via describeItem; else the theme name. A service item whose text and
	 * URI add nothing falls straight to the theme name without consulting the playlist.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (this.audioService != null && this.audioService.hasCurrentItem()) {
			final String nowPlayingText = this.audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
				text = this.getString(R.string.listening_to, new Object[] { nowPlayingText });
			}
			final AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasSubtitle()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			text = this.describeItem(this.playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getThemeName(this, this.ringtoneContextType) });
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Swaps the refresh item for an indeterminate progress view if the menu exists; otherwise
	 * records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshProgressPending = false;
		} else {
			this.refreshProgressPending = true;
		}
	}
	
	/**
	 * Looks the seek bar up if needed, zeroes it, and resets the time text to "0:00".
	 */
	static void resetProgress(final Radio56876 radio56876) {
		if (radio56876.seekBar == null) {
			radio56876.seekBar = (SeekBar)radio56876.findViewById(R.id.seekbar);
		}
		if (radio56876.seekBar != null) {
			radio56876.seekBar.setProgress(0);
		}
		radio56876.setTimeText("0:00");
	}
	
	/**
	 * Also clears the pending flag, so a later onCreateOptionsMenu does not bring the spinner
	 * back.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshProgressPending = false;
	}
	
	/**
	 * Acts only while this playlist is the service's. A position of -1 shows "0:00", as does a
	 * service with no current item, and the buttons follow isPlaying.
	 */
	final void refreshPlaybackUi() {
		if (this.audioService != null && this.isPlayingThisPlaylist()) {
			if (this.audioService.hasCurrentItem()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				final int position = this.audioService.getPosition();
				if (position != -1) {
					this.setTimeText(TimeFormatter.format(position));
				} else {
					this.setTimeText("0:00");
				}
				// While playing, the progress updater is scheduled once after one second.
				if (this.audioService.isPlaying() && this.timeCurrentView != null) {
					// Removing before posting keeps at most one pending updater, and each call
					// restarts the one-second delay.
					this.timeCurrentView.removeCallbacks(this.progressUpdater);
					this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
				}
			} else {
				this.setTimeText("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is registered with the manager before SAVE is sent, since the manager saves its
	 * current playlist; the PLAYLIST_SAVED reply changes nothing here.
	 */
	final void savePlaylist() {
		final Intent service = new Intent("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.action.SAVE", null, this, Radio56876_PlaylistManager.class);
		service.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56876_playlist.json");
		Radio56876_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(service);
	}
	
	/**
	 * Stops the ticker and leaves the time text visible.
	 */
	static void stopProgressTimer(final Radio56876 radio56876) {
		if (radio56876.progressTimer != null) {
			radio56876.progressTimer.stop();
		}
		if (radio56876.timeCurrentView != null) {
			radio56876.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	static void playFirstTrack(final Radio56876 radio56876) {
		radio56876.playTrack(0);
	}
	
	static boolean clearNeedsListRefresh(final Radio56876 radio56876) {
		radio56876.needsListRefresh = false;
		return false;
	}
	
	static PendingTask clearPlaybackHelper(final Radio56876 radio56876) {
		radio56876.playbackHelper = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(final int n, final int n2, final Intent intent) {
		super.onActivityResult(n, n2, intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands the playlist to the service and starts playing at the playlist's current index,
	 * or 0 with no playlist. Pause and stop go straight to the service. Prev and next go to the
	 * service only when it holds this playlist; otherwise they move the local cursor and redraw
	 * the rows. Shuffle switches SEQUENTIAL to SHUFFLE and any other mode to SEQUENTIAL.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.reloadState();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int currentIndex = 0;
					if (this.playlist != null) {
						currentIndex = this.playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlayingThisPlaylist also guarantees audioService is non-null for the intent
				// built here.
				if (this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
					if (baseAdapter2 != null) {
						baseAdapter2.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
				final RepeatMode mode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF: {
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Menu item ids are list positions; adding listOffset gives the playlist index. An id of -1 or
	 * an unknown group goes to the superclass. onCreateContextMenu here adds only groups 1, 2, 3,
	 * 4 and 6.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		final int itemId = menuItem.getItemId();
		boolean b = false;
		if (itemId != -1) {
			b = true;
			final int n = itemId + this.listOffset;
			switch (menuItem.getGroupId()) {
			// Showing dialog 3 triggers onPrepareDialog, which starts loading the info for
			// pendingTrackItem.
			case 6: {
				if (this.playlist != null) {
					final AudioItem item = this.playlist.getItem(n);
					if (item != null) {
						item.getSourceType().isLive();
						this.pendingTrackItem = item;
						this.showDialog(3);
					}
				}
				break;
			}
			case 1: {
				if (this.ringtoneAllowed) {
					this.setRingtoneFor(n, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationAllowed) {
					this.setRingtoneFor(n, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmAllowed) {
					this.setRingtoneFor(n, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				if (this.shareAllowed) {
					Intent intent = null;
					if (this.playlist != null) {
						final AudioItem item2 = this.playlist.getItem(n);
						if (item2 != null) {
							String s = this.describeItem(item2);
							if (s.length() == 0) {
								s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getThemeName(this, this.ringtoneContextType) });
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			}
			// If the service plays this playlist and the row is playable, the service reloads
			// state, stops auto-advancing and clears pending work before the cached progress is
			// reset to 0; otherwise only the cache progress is reset, and only when the cache
			// service is bound. Rows redraw only when something changed.
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					int n2;
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isPlayable(n)) {
						this.audioService.reloadState();
						this.audioService.setAutoAdvance(false);
						this.audioService.clearPending();
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUriAt(n), 0);
						}
						n2 = 1;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getUriAt(n), 0);
						n2 = 1;
					} else {
						n2 = 0;
					}
					if (n2 != 0) {
						final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes through the bound cache service, or by a DELETE intent when it is not bound.
			case 19: {
				if (this.playlist != null) {
					final AudioItem item3 = this.playlist.getItem(n);
					if (item3 != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCache(item3.getUri());
						} else {
							final Intent intent2 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item3.getUri());
							this.startService(intent2);
						}
					}
				}
				break;
			}
			// Only cacheable, non-live items download; this group asks for playback after
			// download, group 12 does not, and both fall back to an intent when the cache service
			// is unbound.
			case 11: {
				if (this.playlist != null) {
					final AudioItem item4 = this.playlist.getItem(n);
					if (item4 != null && item4.isCacheable() && !item4.getSourceType().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(item4.getUri(), false, true);
						} else {
							final Intent intent3 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent3.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item4.getUri());
							intent3.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							this.startService(intent3);
						}
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem item5 = this.playlist.getItem(n);
					if (item5 != null && item5.isCacheable() && !item5.getSourceType().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(item5.getUri(), false, false);
						} else {
							final Intent intent4 = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent4.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item5.getUri());
							intent4.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							this.startService(intent4);
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13: {
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem item6 = this.playlist.getItem(n);
					if (item6 != null) {
						this.audioCacheService.cancelDownload(item6.getUri());
					}
				}
				break;
			}
			case 14: {
				this.playTrack(n);
				break;
			}
			case 15: {
				this.playTrack(n);
				break;
			}
			// Groups 16 and 17 act only when this playlist is the service's and the row is
			// playable, then send pause or stop.
			case 16: {
				if (this.audioService != null && this.playlist != null) {
					int n3 = 0;
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isPlayable(n)) {
						n3 = 1;
					}
					if (n3 != 0) {
						this.audioService.reloadState();
						this.audioService.setAutoAdvance(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				}
				break;
			}
			case 17: {
				if (this.audioService != null && this.playlist != null) {
					int n4 = 0;
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isPlayable(n)) {
						n4 = 1;
					}
					if (n4 != 0) {
						this.audioService.reloadState();
						this.audioService.setAutoAdvance(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
				}
				break;
			}
			default: {
				b = super.onContextItemSelected(menuItem);
				break;
			}
			}
		} else {
			b = super.onContextItemSelected(menuItem);
		}
		return b;
	}
	
	/**
	 * Inflates the radio controls into the stub, wires the three buttons, applies the theme, and
	 * restores dialog, title and refresh state from the bundle. Then either asks the manager for
	 * the playlist, builds it from resources, or, if the manager is still loading, waits for its
	 * broadcast.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			final View inflate = viewStub.inflate();
			if (inflate == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
				if (textView != null) {
					// An IllegalArgumentException from ColorParser leaves the title's default
					// color.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (this.ringtoneContextType == -1) {
			this.ringtoneContextType = ActionBarHelper.getThemeId(this);
		}
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.applyActionBarStyle(supportActionBar, false, Radio56876.themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.ringtoneContextType);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			BitmapLoader.loadBitmapInto(this.backgroundImage, this.getResources(), R.drawable.radio56876_background_image);
		}
		final View viewById = this.findViewById(R.id.background_frosting);
		if (viewById != null) {
			viewById.setBackgroundColor(2134061875);
		}
		// Local flag true when track info was showing or still loading; it shortens the playlist's
		// allowed age.
		boolean showingTrackInfo = false;
		if (bundle != null) {
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if (this.pendingTrackItem != null) {
				showingTrackInfo = true;
			} else {
				showingTrackInfo = this.showingTrackInfo;
			}
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		this.needsListRefresh = false;
		// Not loading: an expandable playlist is requested from the manager with a max age of 0
		// when track info was involved and one day otherwise, while a plain playlist is built from
		// resources and shown at once.
		if (!Radio56876_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.hasExpandableResources(this, R.array.Radio56876_track_types, R.array.Radio56876_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long n;
				if (this.showingTrackInfo || showingTrackInfo) {
					n = 0L;
				} else {
					n = 86400000L;
				}
				this.loadPlaylist(n);
			} else {
				this.playlist = new PlaylistBuilder(this).setFileName("Radio56876/radio_playlist_339320_315366_56876").withResources(this, R.array.Radio56876_track_files, R.array.Radio56876_track_titles, R.array.Radio56876_track_descriptions, R.array.Radio56876_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(this.currentPlaylistMode()).setRepeat(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.refreshListView(listView);
			}
		} else {
			// While the manager is loading, expandability is recomputed only on a fresh start,
			// because otherwise the bundle already restored it, and the spinner shows if an
			// expansion runs.
			if (bundle == null) {
				this.playlistExpandable = Playlist.hasExpandableResources(this, R.array.Radio56876_track_types, R.array.Radio56876_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Radio56876_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.trackActivity(this);
		// Records the current display rotation.
		final Display defaultDisplay = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.displayRotation = defaultDisplay.getRotation();
		}
	}
	
	/**
	 * Items use the list position as id; onContextItemSelected adds listOffset back. A valid row
	 * gets its title as header plus the allowed entries; a null item still gets the allowed
	 * entries under a generic header.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		final int n = adapterContextMenuInfo.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(n)) {
			final AudioItem item = this.playlist.getItem(n);
			if (item != null) {
				contextMenu.setHeaderTitle(item.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && this.canSetRingtone()) {
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationAllowed) {
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmAllowed) {
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 2 inflates the track info view and keeps it in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; dialog 3 is an indeterminate progress with a cancel listener; 0 comes
	 * from DialogFactory; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int n) {
		Dialog onCreateDialog = null;
		switch (n) {
		default: {
			onCreateDialog = super.onCreateDialog(n);
			break;
		}
		case 2: {
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			onCreateDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListenerB(this)).setOnCancelListener(new DismissCancelListenerB(this)).create();
			break;
		}
		case 3: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListenerB(this));
			onCreateDialog = progressDialog;
			break;
		}
		case 0: {
			onCreateDialog = DialogFactory.create(this);
			break;
		}
		}
		return onCreateDialog;
	}
	
	/**
	 * The share item stays only when shareActionEnabled; the refresh item stays only when
	 * needRefreshAction, and a spinner requested earlier is applied once refreshMenuItem is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final com.actionbarsherlock.view.MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareActionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(this.buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshProgressPending) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any info load, drops the service and pending item references, and clears the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.pendingTrackItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * Negative indexes are skipped; the tap is still passed to the superclass.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
		final int trackIndex = n + this.listOffset;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, n, n2);
	}
	
	/**
	 * Items handled here return true; shuffle items and repeat items with no playlist leave b
	 * false, so they also go on to ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean b = false;
		switch (menuItem.getItemId()) {
		default: {
			b = false;
			break;
		}
		case R.id.share: {
			this.startActivity(this.buildShareIntent());
			b = true;
			break;
		}
		case R.id.refresh: {
			// Saving the scroll position first lets refreshListView restore it after the expansion
			// redraws the list.
			this.saveListPosition();
			this.expandPlaylist();
			b = true;
			break;
		}
		case R.id.stop: {
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			b = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				b = true;
				break;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				b = true;
				break;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				b = true;
				break;
			}
			break;
		}
		// Selects the current row, or shows "no current track" when this playlist has none playing.
		case R.id.goto_current_track: {
			if (this.playlist != null) {
				final AudioService audioService = this.audioService;
				if (audioService != null && this.isPlayingThisPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
					// setSelection takes a list position, so listOffset is subtracted from the
					// playlist index.
					this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
					b = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			b = true;
			break;
		}
		}
		return b || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * Saving here lets refreshListView restore the scroll position, and persists the player state
	 * and current index.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		this.saveListPosition();
		this.retainingConfig = false;
	}
	
	/**
	 * Dialog 2 fills each section from the trackInfo fields: heading, divider and text show only
	 * for a non-empty value, and an empty title shows the no-title string. Dialog 3 starts the
	 * loader that suits pendingTrackItem. Other ids do nothing.
	 */
	@Override
	protected void onPrepareDialog(final int n, final Dialog dialog) {
		super.onPrepareDialog(n, dialog);
		if (n == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					} else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
				final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (viewById != null) {
						viewById.setVisibility(View.VISIBLE);
					}
					if (viewById2 != null) {
						viewById2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null) {
						textView2.setText(this.trackInfoArtist);
						textView2.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewById != null) {
						viewById.setVisibility(View.GONE);
					}
					if (viewById2 != null) {
						viewById2.setVisibility(View.GONE);
					}
					if (textView2 != null) {
						textView2.setVisibility(View.GONE);
					}
				}
				final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
				final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
				final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (viewById3 != null) {
						viewById3.setVisibility(View.VISIBLE);
					}
					if (viewById4 != null) {
						viewById4.setVisibility(View.VISIBLE);
					}
					if (textView3 != null) {
						textView3.setText(this.trackInfoAlbum);
						textView3.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewById3 != null) {
						viewById3.setVisibility(View.GONE);
					}
					if (viewById4 != null) {
						viewById4.setVisibility(View.GONE);
					}
					if (textView3 != null) {
						textView3.setVisibility(View.GONE);
					}
				}
				final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
				final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
				final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (viewById5 != null) {
						viewById5.setVisibility(View.VISIBLE);
					}
					if (viewById6 != null) {
						viewById6.setVisibility(View.VISIBLE);
					}
					if (textView4 != null) {
						textView4.setText(this.trackInfoYear);
						textView4.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewById5 != null) {
						viewById5.setVisibility(View.GONE);
					}
					if (viewById6 != null) {
						viewById6.setVisibility(View.GONE);
					}
					if (textView4 != null) {
						textView4.setVisibility(View.GONE);
					}
				}
				final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (viewById7 != null) {
						viewById7.setVisibility(View.VISIBLE);
					}
					if (viewById8 != null) {
						viewById8.setVisibility(View.VISIBLE);
					}
					if (textView5 != null) {
						textView5.setText(this.trackInfoShoutcast);
						textView5.setVisibility(View.VISIBLE);
					}
				} else {
					if (viewById7 != null) {
						viewById7.setVisibility(View.GONE);
					}
					if (viewById8 != null) {
						viewById8.setVisibility(View.GONE);
					}
					if (textView5 != null) {
						textView5.setVisibility(View.GONE);
					}
				}
				final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
				final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
				final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (viewById9 != null) {
						viewById9.setVisibility(View.VISIBLE);
					}
					if (viewById10 != null) {
						viewById10.setVisibility(View.VISIBLE);
					}
					if (textView6 != null) {
						textView6.setText(this.trackInfoDescription);
						textView6.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after this method
							// returns rather than during it.
							scrollView.post(new ScrollToOffsetRunnableB(this, scrollView));
						}
					}
				} else {
					if (viewById9 != null) {
						viewById9.setVisibility(View.GONE);
					}
					if (viewById10 != null) {
						viewById10.setVisibility(View.GONE);
					}
					if (textView6 != null) {
						textView6.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (n != 3) {
				return;
			}
			// Live items get a RemoteInfoTask with the metadata listener; asset items read an
			// asset file descriptor; other items use RemoteInfoTask2. With no pending item an
			// error toast runnable is posted.
			if (this.pendingTrackItem != null) {
				final AudioItem pendingTrackItem = this.pendingTrackItem;
				if (pendingTrackItem.getSourceType().isLive()) {
					this.pendingTrackItem = pendingTrackItem;
					final ShowMetadataListenerB showMetadataListenerB = new ShowMetadataListenerB(this, pendingTrackItem);
					final RemoteInfoTask trackInfoLoader = new RemoteInfoTask(showMetadataListenerB);
					this.trackInfoLoader = trackInfoLoader;
					trackInfoLoader.execute(new String[] { pendingTrackItem.getUri() });
				} else {
					this.pendingTrackItem = pendingTrackItem;
					final ShowInfoListenerB showInfoListenerB = new ShowInfoListenerB(this, pendingTrackItem);
					if (pendingTrackItem.isAsset()) {
						final AssetInfoTask trackInfoLoader2 = new AssetInfoTask(showInfoListenerB);
						this.trackInfoLoader = trackInfoLoader2;
						try {
							String string = pendingTrackItem.getUri();
							final String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// A non-empty folder prefixes the asset path: folder "radio" and URI
							// "a.mp3" open "radio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								string = folder + "/" + string;
							}
							trackInfoLoader2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(string) });
						} catch (IOException ex) {
							ex.printStackTrace();
							this.trackInfoLoader = null;
							this.pendingTrackItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new ShowPrepareRunnableB(this, pendingTrackItem));
							}
						}
					} else {
						final RemoteInfoTask2 trackInfoLoader3 = new RemoteInfoTask2(showInfoListenerB);
						this.trackInfoLoader = trackInfoLoader3;
						trackInfoLoader3.execute(new String[] { pendingTrackItem.getUri() });
					}
				}
			} else if (this.uiHandler != null) {
				this.uiHandler.post(new ShowErrorToastRunnableB(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists react: an EXPANDED status re-runs the expansion, SAVED reloads
	 * with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleTracker.onRestart();
			final PlaylistStatus readStatus = Radio56876_PlaylistManager.readStatus(this);
			if (readStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (readStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume applies it to the list.
		this.savedListState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			// Applied once and then cleared, so later resumes do not reapply old list state.
			this.getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys written here are the ones onCreate and onRestoreInstanceState read back; the dialog's
	 * scroll offset is stored only while track info is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.savedListState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.savedListState);
		if (this.pendingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		}
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
			if (viewById != null) {
				this.trackInfoScrollY = viewById.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the audio service only if neither bound nor requested; the cache service is bound on
	 * every start, matching its unbind on every stop. Each receiver is registered when its field
	 * is null, and onStop nulls them, so every start registers fresh receivers. The final refresh
	 * updates views only if audioService is already set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.applyActionBarTheme(this.getSupportActionBar(), this.ringtoneContextType);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
		if (this.audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio56876$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Radio56876$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
			}
		}
		if (this.playlistReceiver == null) {
			final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.mivorio.dev315366.app339320.Radio56876.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Radio56876$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, intentFilter3);
			}
		}
		this.refreshPlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless a save is already running, cancels the refresh task,
	 * unbinds both services, unregisters the receivers, removes the pending updater and clears
	 * cached views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable) {
			if (!Radio56876_PlaylistManager.isSaving(this)) {
				this.savePlaylist();
			}
		}
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		if (this.serviceBound) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		this.unbindService(this.cacheServiceConnection);
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.removeCallbacks(this.progressUpdater);
		}
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears the pending spinner flag.
		this.hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
}
