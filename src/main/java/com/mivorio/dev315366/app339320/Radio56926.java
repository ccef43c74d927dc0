/*
 * Shows a radio playlist in a list and drives a separately bound AudioService by sending it
 * start-service intents, while mirroring playback into the play, pause, time and title views.
 * onCreate either builds the playlist from resource arrays or asks Radio56926_PlaylistManager to
 * load or expand it, and the manager's broadcasts return the result through the manager's static
 * current playlist. onStart binds the audio and cache services and registers three receivers that
 * share this activity's package-visible fields; onStop saves, unbinds and unregisters them again.
 * List rows map to playlist indexes by adding listOffset.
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

public class Radio56926 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * LIST_INDEX_KEY and LIST_TOP_KEY are stored through getPreferences; every other key goes into
	 * the instance-state Bundle in onSaveInstanceState and is read back in onCreate or
	 * onRestoreInstanceState.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String TRACK_INFO_TO_GET_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String LIST_STATE_KEY = "listState";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * Context menu group ids; onContextItemSelected switches on the group id, so each value must
	 * stay distinct from the others.
	 */
	private static final int RINGTONE_CONTEXT_MENU = 1;
	private static final int NOTIFICATION_CONTEXT_MENU = 2;
	private static final int TRACK_INFO_CONTEXT_MENU = 6;
	private static final int ALARM_CONTEXT_MENU = 3;
	private static final int SHARE_CONTEXT_MENU = 4;
	private static final int DOWNLOAD_ONLY_CONTEXT_MENU = 12;
	private static final int ADD_TO_CACHE_CONTEXT_MENU = 11;
	private static final int REMOVE_FROM_CACHE_CONTEXT_MENU = 19;
	private static final int PLAY_CONTEXT_MENU = 14;
	private static final int TOGGLE_PLAY_PAUSE_CONTEXT_MENU = 15;
	private static final int TOGGLE_PAUSE_CONTEXT_MENU = 16;
	private static final int TOGGLE_STOP_CONTEXT_MENU = 17;
	private static final int STOP_DOWNLOAD_CONTEXT_MENU = 13;
	private static final int RESET_ITEM_CONTEXT_MENU = 18;
	/**
	 * Dialog ids passed to showDialog, created in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * File name sent to the playlist manager as the FILENAME extra by the load, expand and save
	 * requests.
	 */
	private static final String SOURCE_FILE_NAME = "Radio56926_playlist.json";
	private static boolean featureFlag = true;
	private static ThemeHelper styler = new ThemeHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate then asks ActionBarHelper for it.
	 */
	int themeId = -1;
	private SourceType playbackSource = SourceType.STREAM;
	private Toast statusToast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	/**
	 * serviceBinding is set before each bindService so onStart does not bind again while a bind is
	 * pending; onStop clears both flags only after an actual unbind.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean pendingFinish = false;
	/**
	 * Restored from instance state; decides in onCreate whether the playlist goes through the
	 * manager, and gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text given to setTrackTitle; saved in the Bundle and compared with the no_track string
	 * by the receivers before they blank the title.
	 */
	String statusText;

	private final Handler handler = new Handler();

	private ServiceConnection audioConnection = new PlaybackServiceConnectionB(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(
			this);
	private Radio56926$AudioServiceReceiver audioReceiver;
	private Radio56926$SetRingtoneReceiver ringtoneReceiver;
	private Radio56926$PlaylistManagerReceiver playlistReceiver;

	TextView currentTimeView;
	private boolean retainingConfig;
	private MenuItem refreshItem;
	/**
	 * True means refresh progress was requested before refreshItem existed and must be applied
	 * when the options menu is built.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	Playlist playlist;
	AudioService audioService;
	private Parcelable listState;
	private View trackInfoView;
	TrackInfoTask trackInfoLoader;
	boolean connected;
	AudioCacheService cacheService;
	int scrollY;
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	PendingTask itemLoader;
	private PlaylistCacheRefreshTask infoTask;
	/**
	 * Added to a list row position to get the playlist index, and subtracted when selecting the
	 * row for a playlist index.
	 */
	private int listOffset;
	/**
	 * When true, the next refreshList with both a playlist and a service starts track 0 if the
	 * service is stopped or paused on another list, then clears itself.
	 */
	boolean pendingRestore;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * positionTicker is started only while paused and stopped otherwise; positionUpdater is posted
	 * on currentTimeView one second ahead by updateNowPlaying and removed in onStop.
	 */
	ProgressTimer positionTicker = new ProgressTimer(new BlinkRunnableB(this));
	Runnable positionUpdater = new ProgressUpdaterB(this);
	private int displayRotation = -1;

	/**
	 * Builds "title (credits) name" and wraps it in R.string.listening_to. Example: title "Song",
	 * composer "A", no lyricist, arranger "C", showsName true and name "x.mp3" give "Song (A, C)
	 * x.mp3". An empty title falls back to the name alone with no credits, and a null item gives
	 * an empty label; the format string is applied in every case, the empty label included.
	 */
	private String formatItemTitle(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label == null || label.length() <= 0) {
				label = item.getName();
				if (label == null || label.length() <= 0) {
					label = "";
				} else {
					label = item.getName();
				}
			} else {
				String composer = item.getComposer();
				String lyricist = item.getLyricist();
				String arranger = item.getArranger();
				boolean showComposer = true;
				boolean showLyricist = true;
				boolean showArranger = true;

				if (composer == null || composer.length() <= 0) {
					showComposer = false;
				}

				if (lyricist == null || lyricist.length() <= 0) {
					showLyricist = false;
				}

				if (arranger == null || arranger.length() <= 0) {
					showArranger = false;
				}

				// Credits are joined with ", " in the fixed order composer, lyricist, arranger,
				// skipping the empty ones.
				if (showComposer || showLyricist || showArranger) {
					label = label + " (";
					if (showComposer) {
						label += composer;
						if (showLyricist) {
							label += ", " + lyricist;
						}
						if (showArranger) {
							label += ", " + arranger;
						}
					} else if (showLyricist) {
						label += lyricist;
						if (showArranger) {
							label += ", " + arranger;
						}
					} else if (showArranger) {
						label += arranger;
					}
					label += ")";
				}
				if (item.showsName()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getName();
				}
			}
		}
		label = getString(R.string.listening_to, label);
		return label;
	}

	/**
	 * Starts SetRingtoneService only after checks that each end in a long toast on failure:
	 * external storage mounted, a playlist present, a valid index holding an item, and the item
	 * not a live stream. The ringtone type is also refused on devices without telephony, while
	 * notification and alarm are not. type must be one of the three RingtoneManager types, since
	 * getTypeLabel throws for others.
	 */
	private void setRingtone(int itemPosition, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemPosition)) {
					item = playlist.getItem(itemPosition);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item itself, the playlist's folder and the
						// requested type.
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; maxAgeMillis is passed on as
	 * MAX_AGE_MILLISECS, and callers here use 86400000 (24 hours) or 0 while track info is shown
	 * or pending.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent(
				"com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.LOAD",
				null, this, Radio56926_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", Radio56926.SOURCE_FILE_NAME);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Updates the ListView with the playlist.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created on the first call and afterwards only handed the new playlist
			// instead of being replaced.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio56926);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset stored by savePosition, 0 and 0 when nothing was
			// saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX_KEY, 0);
				int top = prefs.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending restore waits until both playlist and service exist; it is not cleared
			// while either is missing.
			if (pendingRestore && playlist != null && audioService != null) {
				boolean onPlaylist = playlist.isEquivalent(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !onPlaylist)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
			// A new cache refresh task starts on every call; the field keeps only the latest,
			// which is the one onStop cancels.
			infoTask = new PlaylistCacheRefreshTask();
			infoTask.radio = this;
			infoTask.execute();
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current
	 * track selected when both lists hold the same tracks.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing until a service is bound and a new playlist exists; a service without a
		// playlist simply receives the new one and keeps its own state.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// If the service already holds the activity's playlist, no index matching is
				// needed; otherwise the service must be on a list matching the new one, or it
				// keeps its own list and nothing is handed over.
				if (!servicePlaylist.isSameAs(playlist)) {
					// the service is on a different list; leave it alone
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// Recovers the playing track's position in the new list. Example: index 3 of
					// the service list no longer holds the service's current item, so that item is
					// looked up in newPlaylist by identity and then by name; if found at 5, index
					// 5 becomes current. A result of -1 or a null current item leaves the new
					// list's index unchanged.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = newPlaylist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfName(trackItem
										.getName());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list copies the service's player state before the handover.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.update();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, stores its enum name
	 * under PLAYLIST_MODE in the shared AudioActivity preferences, and toasts statusText when it
	 * is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusText) {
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
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	/**
	 * Same flow as setPlaylistMode, except the service gets the mode through setRepeatMode instead
	 * of its playlist, and the stored key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is created lazily and reused, so a new message replaces the text of the
			// previous one instead of creating another toast.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
	 * is on this playlist, so a service playing another list still shows play here. Buttons are
	 * looked up lazily and skipped when absent.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean showingPause = isPlaying && isServiceOnPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fixed answers for this screen: no seek bar and no audio cache, while current time and
	 * now-playing text are shown.
	 */
	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the path the
	 * service reports for that uri.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Makes position current, hands the playlist to the service and sends its play action with
	 * TRACK_INDEX. The adapter must already exist, since getListAdapter is dereferenced; with no
	 * bound service only the playlist index changes.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.update();
				audioService.setStateFlag(false);
				Class<?> serviceClass = audioService.getClass();
				Intent i = new Intent(audioService.getPlayAction(), null, this,
						serviceClass);
				i.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
				startService(i);
				// Clearing the cached title view makes the next updateNowPlaying write the new
				// now-playing text, because it sets the title only while this view is null.
				trackTitleView = null;
				// When not yet bound, the same play intent is used for binding; otherwise the
				// display is refreshed right away.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(i, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean showsCurrentTime() {
		return true;
	}

	/**
	 * Maps the RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * including inside the toast calls of setRingtone.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * statusText is stored even when the title view is missing, so onSaveInstanceState still saves
	 * the latest title.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * Builds an empty playlist skeleton, publishes it as the manager's current playlist, then asks
	 * the manager to fill it from the four resource arrays and save it to SOURCE_FILE_NAME,
	 * showing refresh progress meanwhile. The local playlist shadows the field, which stays
	 * unchanged until the PLAYLIST_EXPANDED receiver replaces it. If the builder returns null, a
	 * toast is shown and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio56926_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder
				.setPath("Radio56926/radio_playlist_339320_315366_56926")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName(getClass().getName()).build();
		if (playlist != null) {
			Radio56926_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56926_track_files);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56926_track_titles);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56926_track_descriptions);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56926_track_types);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", SOURCE_FILE_NAME);
			i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The mode of this playlist, else of the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view. Example: row 12 scrolled 30
	 * pixels above the list edge saves index 12 and top -30, which refreshList passes to
	 * setSelectionFromTop. An empty list saves top 0; with a playlist, its player state name and
	 * current index are written too.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = child == null ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, index);
				editor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service or the playlist is null; otherwise the playlist's isEquivalent
	 * test against the service's list decides.
	 */
	final boolean isServiceOnPlaylist() {
		boolean onPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				onPlaylist = playlist.isEquivalent(servicePlaylist);
			}
		}
		return onPlaylist;
	}

	/**
	 * A missing TelephonyManager counts as a phone; only a reported PHONE_TYPE_NONE counts as a
	 * device without telephony.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a service that has a track, the text is
	 * listening_to around the now-playing text, skipped when empty or equal to no_track, plus the
	 * item name when it shows names; otherwise the playlist's current item goes through
	 * formatItemTitle. If the label is still empty, the activity title is used. Example:
	 * now-playing "X" and no shown name give listening_to("X").
	 */
	private Intent buildShareIntent() {
		Intent intent = null;
		String label = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null
					&& nowPlayingText.length() > 0
					&& !nowPlayingText
							.equals(getString(R.string.no_track))) {
				label += getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsName()) {
				if (label.length() > 0) {
					label += " ";
				}
				label += item.getName();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			label = formatItemTitle(item);
		}
		if (label.length() == 0) {
			label = getString(
					R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, label);
		return intent;
	}

	/**
	 * Shows the progress view in the refresh action item, or remembers to do
	 * so once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Applied now, so the pending flag is cleared; the else branch keeps it for
			// onCreateOptionsMenu to apply once the item exists.
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Clears both the shown progress and any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Refreshes title, time and buttons only while the service is on this playlist. The title is
	 * written only when no title view is cached, which is the case after playTrack or onStop
	 * clears it. A position of -1 shows 0:00.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServiceOnPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Removing before posting keeps at most one positionUpdater pending on the
						// time view, however often this runs.
						currentTimeView.removeCallbacks(positionUpdater);
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published as the manager's current playlist before the SAVE intent is sent,
	 * so the request goes out with the static value already in place.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.action.SAVE",
				null, this, Radio56926_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", SOURCE_FILE_NAME);
		Radio56926_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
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
	public void onClick(View v) {
		// Dispatches control clicks; play, pause and stop need a bound service and are ignored
		// otherwise.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play first hands this playlist to the service, then sends its play action with
				// the playlist's current index, 0 without a playlist, and PLAYER_TYPE 3, the value
				// onStart also sends.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.update();
					Class<?> serviceClass = audioService.getClass();
					Intent i = new Intent(audioService.getPlayAction(), null, this,
							serviceClass);
					i.putExtra(
							"com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
							playlist == null ? 0 : playlist
									.getCurrentIndex());
					i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it is on this playlist; otherwise
				// only the local cursor moves and the rows are redrawn, without starting playback.
				if (isServiceOnPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServiceOnPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle from the current mode: off, one track, all tracks.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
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
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list row set in onCreateContextMenu, and listOffset turns it into a
		// playlist index; the group id chooses the action. An id of -1 or an unknown group goes to
		// the superclass, and each known group reports handled even when its action did nothing.
		boolean handled = false;
		int itemPosition = item.getItemId();
		if (itemPosition != -1) {
			itemPosition += listOffset;

			switch (item.getGroupId()) {

			// Ringtone, notification and alarm proceed only when their feature flag is on;
			// setRingtone then runs its own checks.
			case RINGTONE_CONTEXT_MENU:
				if (ringtoneEnabled) {
					setRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU:
				if (notificationEnabled) {
					setRingtone(itemPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU:
				if (alarmEnabled) {
					setRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXT_MENU:
				// Shares the chosen row's formatted title, falling back to the activity title when
				// the label is empty.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if (audioItem != null) {
							String label = formatItemTitle(audioItem);
							if (label.length() == 0) {
								label = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, label);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Cache requests use the bound cache service when present, else a start-service
			// DOWNLOAD intent. Add-to-cache asks for autoplay and download-only does not; both
			// skip live streams and items that are not cacheable.
			case ADD_TO_CACHE_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getName(), false, true);
						} else {
							Intent i = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getName());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			case DOWNLOAD_ONLY_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getName(), false, false);
						} else {
							Intent i = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getName());
							i.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			// Deletion makes the same bound-or-intent choice; stopping a download needs the bound
			// cache service and does nothing without it.
			case REMOVE_FROM_CACHE_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getName());
						} else {
							Intent i = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getName());
							startService(i);
						}
					}
				}
				break;
			case STOP_DOWNLOAD_CONTEXT_MENU:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getName());
					}
				}
				break;
			case PLAY_CONTEXT_MENU:
				playTrack(itemPosition);
				break;
			case TOGGLE_PLAY_PAUSE_CONTEXT_MENU:
				playTrack(itemPosition);
				break;
			// Pause and stop act only when the chosen row is the current track of the list the
			// service is playing.
			case TOGGLE_PAUSE_CONTEXT_MENU:
				if (audioService != null
						&& playlist != null
						&& playlist
								.isEquivalent(audioService.getPlaylist())
						&& playlist.isCurrentIndex(itemPosition)) {
					audioService.update();
					audioService.setStateFlag(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case TOGGLE_STOP_CONTEXT_MENU:
				if (audioService != null
						&& playlist != null
						&& playlist
								.isEquivalent(audioService.getPlaylist())
						&& playlist.isCurrentIndex(itemPosition)) {
					audioService.update();
					audioService.setStateFlag(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			// For the service's current track, resets the playback position and, with a cache
			// service, the stored progress; other rows can only have their cache progress reset,
			// which needs the cache service. Rows are redrawn only when something changed.
			case RESET_ITEM_CONTEXT_MENU:
				boolean contextItemStateChanged = false;
				if (audioService != null && playlist != null) {
					if (playlist.isEquivalent(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemPosition)) {
						audioService.update();
						audioService.setStateFlag(false);
						audioService.resetPosition();
						contextItemStateChanged = true;
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getItemName(itemPosition), 0);
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemName(itemPosition), 0);
						contextItemStateChanged = true;
					}
					if (contextItemStateChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Stores the item and opens the progress dialog; onPrepareDialog then starts the
			// loader for it.
			case TRACK_INFO_CONTEXT_MENU:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music_controls stub is inflated with the radio control layout; a failed inflate
		// hides the stub.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) view
						.findViewById(R.id.track_title);
				if (textView != null) {
					// An unparsable colour is ignored and the default text colour stays.
					try {
						textView.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Only play, pause and stop are wired to onClick here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.configure(actionbar, false,
					styler.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionbar, themeId);
		}
		ListView listView = getListView();
		// Registering the list lets a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio56926_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		boolean waitingTrackInfo = false;
		// Restores the track info dialog state and the title. A saved trackInfoItem means a lookup
		// was still pending, which makes any load request below pass a maximum age of 0 instead of
		// 86400000.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(TRACK_INFO_TO_GET_KEY);
			if (trackInfoItem != null) {
				waitingTrackInfo = true;
			}
			trackTitle = savedInstanceState
					.getString(Radio56926.TRACK_INFO_TITLE_KEY);
			trackAlbum = savedInstanceState
					.getString(Radio56926.TRACK_INFO_ALBUM_KEY);
			trackArtist = savedInstanceState
					.getString(Radio56926.TRACK_INFO_ARTIST_KEY);
			trackYear = savedInstanceState
					.getString(Radio56926.TRACK_INFO_YEAR_KEY);
			trackShoutcast = savedInstanceState
					.getString(Radio56926.TRACK_INFO_SHOUTCAST_KEY);
			trackDescription = savedInstanceState
					.getString(Radio56926.TRACK_INFO_DESCRIPTION_KEY);
			scrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState
					.getString(Radio56926.STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState
					.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		// When the manager is idle, an expandable playlist is requested from it and a fixed one is
		// built here from the resource arrays and shown at once; while the manager is loading or
		// expanding, nothing is requested and the playlist stays unset here.
		pendingRestore = false;
		if (!Radio56926_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56926_track_types,
					R.array.Radio56926_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !waitingTrackInfo) ? 86400000 : 0);
			} else {
				Playlist loadedPlaylist = new PlaylistBuilder(this)
						.setPath("Radio56926/radio_playlist_339320_315366_56926")
						.setTrackResources(this, R.array.Radio56926_track_files,
								R.array.Radio56926_track_titles,
								R.array.Radio56926_track_descriptions,
								R.array.Radio56926_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityClassName(getClass().getName()).build();
				playlist = loadedPlaylist;
				refreshList(listView);
			}
		} else {
			// A restored instance keeps its saved flags; a fresh start recomputes them, and an
			// expansion in progress shows refresh progress.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio56926_track_types,
								R.array.Radio56926_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio56926_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.start(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu item id is the visible row position, not the playlist index;
		// onContextItemSelected adds listOffset again. Rows outside the playlist get no items, a
		// null item gets the generic title and no track info entry, and the ringtone entry also
		// requires telephony.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem audioItem = playlist.getItem(itemPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_INFO_CONTEXT_MENU, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(RINGTONE_CONTEXT_MENU, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_CONTEXT_MENU, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_CONTEXT_MENU, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_MENU, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates the about, track info and progress dialogs; the track info view is kept in
		// trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickFlagListener2(this))
					.setOnCancelListener(new CancelFlagListener2(this));
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the radio menu and then the default menu; share uses an action provider only
		// when showShareAction is set, and the refresh item is kept only when needRefreshAction is
		// true, where a pending progress request is applied.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// Assumes the share item's action provider is a ShareActionProvider; its intent is
				// built once here from the current playback state.
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track info loader and drops the service, track info item and
		// background image references.
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// A row tap plays the matching playlist index; negative indexes after adding the offset
		// are ignored.
		int itemPosition = position + listOffset;
		if (itemPosition >= 0) {
			playTrack(itemPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;
		// Refresh saves the scroll position before expanding, so refreshList can return to it when
		// the expanded playlist is shown.
		case R.id.refresh:
			handled = true;
			savePosition();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;
		// The shuffle items leave handled false, so the item is also passed to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		// Scrolls to the current track only when the service is on this playlist with a valid
		// current index; otherwise a no_current_track toast is shown. Either way the item is
		// handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (service != null && isServiceOnPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		// Short-circuit order: a handled item stops here, else ActionBarHelper gets it, else the
		// superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so refreshList can restore it.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fills the view only while showingTrackInfo is set: an empty title shows
			// track_has_no_title, and each of artist, album, year, shoutcast and description hides
			// its heading, divider and text when empty and shows them with the value otherwise.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textTextView != null) {
						if (trackTitle == null || trackTitle.length() <= 0) {
							textTextView
									.setText(getString(R.string.track_has_no_title));
						} else {
							textTextView.setText(trackTitle);
						}
					}

					View heading = trackInfoView
							.findViewById(R.id.artist_heading);
					View divider = trackInfoView
							.findViewById(R.id.artist_line);
					textTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackArtist == null || trackArtist.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (textTextView != null) {
							textTextView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (textTextView != null) {
							textTextView.setText(trackArtist);
							textTextView.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.album_heading);
					divider = trackInfoView
							.findViewById(R.id.album_line);
					textTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackAlbum == null || trackAlbum.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (textTextView != null) {
							textTextView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (textTextView != null) {
							textTextView.setText(trackAlbum);
							textTextView.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.year_heading);
					divider = trackInfoView.findViewById(R.id.year_line);
					textTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackYear == null || trackYear.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (textTextView != null) {
							textTextView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (textTextView != null) {
							textTextView.setText(trackYear);
							textTextView.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					divider = trackInfoView
							.findViewById(R.id.shoutcast_line);
					textTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackShoutcast == null || trackShoutcast.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (textTextView != null) {
							textTextView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (textTextView != null) {
							textTextView.setText(trackShoutcast);
							textTextView.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView
							.findViewById(R.id.description_heading);
					divider = trackInfoView
							.findViewById(R.id.description_line);
					textTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackDescription == null || trackDescription.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (textTextView != null) {
							textTextView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (textTextView != null) {
							textTextView.setText(trackDescription);
							textTextView.setVisibility(View.VISIBLE);
							// A runnable is posted to the scroll view only when a description is
							// shown, so it runs after the current layout pass.
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView
										.post(new ScrollToPositionRunnable4(
												this, scrollView));
							}
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks a loader for the pending item: RemoteInfoTask by name for live streams,
			// AssetInfoTask over an asset file descriptor for assets, LocalInfoTask by name
			// otherwise. The task is kept in trackInfoLoader so onDestroy can cancel it.
			if (trackInfoItem != null) {
				final AudioItem infoItem = trackInfoItem;
				if (infoItem.getType().isLiveStream()) {
					MetadataResultListenerB listener = new MetadataResultListenerB(this,
							infoItem);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					trackInfoLoader = task;
					task.execute(new String[] { infoItem.getName() });
				} else {
					TrackInfoCallback3 cb = new TrackInfoCallback3(this,
							infoItem);
					if (infoItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(cb);
						trackInfoLoader = task;
						try {
							String filename = infoItem.getName();
							// Asset names are relative to the playlist folder. Example: folder
							// "music" and name "a.mp3" open "music/a.mp3"; a null or empty folder
							// uses the name alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									filename);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and
							// TrackInfoSuccessRunnable is posted with the item anyway.
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoSuccessRunnable(this, infoItem));
							}
						}
					} else {
						String name = infoItem.getName();
						LocalInfoTask task = new LocalInfoTask(cb);
						trackInfoLoader = task;
						task.execute(new String[] { name });
					}
				}
			} else {
				// With no pending item, the error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is reloaded: an EXPANDED status expands again from resources
		// and a SAVED status loads the file with a 24-hour maximum age; any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56926_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stashed here and applied in onResume, then cleared so it is used
		// once.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes back each key read in onCreate plus the list state. trackInfoItem is written only
		// while a lookup is pending, and the scroll offset is read only while the dialog is shown;
		// otherwise no scroll key is written and onCreate restores 0.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		if (trackInfoItem != null) {
			outState.putParcelable(TRACK_INFO_TO_GET_KEY, trackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, scrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);
		outState.putBoolean(START_PROGRESS_KEY, progressVisible);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Binds the audio service unless a bind is done or pending; the START intent carries
		// PLAYER_TYPE 3, the same value the play button sends.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start, matching the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// all three, so each start registers a fresh set.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio56926$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio56926$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56926.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio56926$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes the controls from the service already known when the screen becomes visible.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Radio56926_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// The audio unbind and the flag reset happen only after a completed bind.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheConnection);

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
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Dropping the cached views makes the next start look them up again and lets
		// updateNowPlaying rewrite the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
