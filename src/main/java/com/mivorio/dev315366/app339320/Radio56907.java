/*
 * Shows a radio playlist as a list activity with play, pause and stop controls, and drives
 * playback through AudioService and downloads through AudioCacheService. The playlist is either
 * built directly from four resource arrays or, when those arrays mark it as expandable, loaded or
 * expanded by the Radio56907_PlaylistManager service. The result comes back as a broadcast, and
 * PlaylistManagerReceiver then takes it from the manager's static current playlist. onStart binds
 * both services and registers three receivers, and onStop undoes each of these, so state such as
 * serviceConnected, cacheBound and the receiver fields must stay in step with that pairing. Track
 * details flow from the context menu, through a progress dialog (id 3) that starts a lookup task,
 * into an info dialog (id 2) filled from the track* fields.
 */
package com.mivorio.dev315366.app339320;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio56907 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;

	/**
	 * Shared by every instance; onCreate only asks it whether the "list" screen uses a logo.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate asks ActionBarHelper once, and the value is then reused
	 * for theming and share fallback titles.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;

	/**
	 * One Toast is created lazily and reused by showToast, so each new message changes its text
	 * instead of creating another toast.
	 */
	private Toast toast = null;

	/**
	 * Each updateList call creates a new task here, and onStop cancels whichever task is held at
	 * that moment.
	 */
	private CacheSyncTaskV22 cacheSyncTask;

	/**
	 * Checked by playTrack and onStart to decide whether to bind, and cleared by onStop together
	 * with the unbind.
	 */
	boolean serviceConnected = false;

	/**
	 * Set as soon as bindService is issued so that onStart does not issue a second bind while one
	 * is pending; onStop resets it only when serviceConnected was true.
	 */
	private boolean binding = false;

	/**
	 * Together with the next three flags, gates which context menu entries onCreateContextMenu
	 * adds and which groups onContextItemSelected acts on.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action from the inflated menu.
	 */
	private boolean shareAvailable = false;

	/**
	 * When set, updateList may start track 0 on the service; onCreate clears it, and updateList
	 * clears it after checking.
	 */
	boolean needsListUpdate;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retaining;

	/**
	 * The ListView state saved in onSaveInstanceState and taken back in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	boolean blinkVisible = false;

	/**
	 * The refresh menu item whose action view is swapped for a spinner; null until the options
	 * menu exists or when refresh was removed from it.
	 */
	private MenuItem refreshItem;

	/**
	 * refreshNeeded decides whether the refresh item is kept in the menu; progressStarted records
	 * a spinner request made before that item existed, so onCreateOptionsMenu can show it later.
	 * Both are saved in the instance bundle.
	 */
	private boolean refreshNeeded;
	private boolean progressStarted;

	/**
	 * Created on the thread that builds the activity and used to post follow-up runnables from
	 * onPrepareDialog.
	 */
	private final Handler handler = new Handler();

	/**
	 * Non-null while a track-info lookup is pending; saved in the bundle so that a recreated
	 * activity knows a lookup was in flight.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running info lookup; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * showingTrackInfo, scrollY and trackInfoView hold the state of info dialog 2, including its
	 * scroll offset across recreation.
	 */
	boolean showingTrackInfo;
	int scrollY;
	private View trackInfoView;

	/**
	 * Values shown by dialog 2; onPrepareDialog hides any row whose value is null or empty, except
	 * the title, which falls back to a placeholder string.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	/**
	 * The playlist the list shows; replaced wholesale when the playlist manager reports a loaded
	 * or expanded playlist.
	 */
	Playlist playlist;

	CacheSyncTaskV22 playlistLoadTask;

	/**
	 * Result of Playlist.isExpandable on the resource arrays; it decides whether the playlist goes
	 * through the manager, is saved on stop and is reloaded on restart.
	 */
	private boolean playlistExpandable;

	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Both connection objects are given this activity; bindService calls in onStart and playTrack
	 * use them.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection32(this);

	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Added to adapter positions to get playlist indexes. This class never assigns it, so it stays
	 * 0 and both positions coincide.
	 */
	private int listOffset;

	/**
	 * Looked up lazily; playTrack and onStop set it back to null, and updatePlaybackUi writes the
	 * service's now-playing text only while it is null.
	 */
	private TextView trackTitleView;

	SeekBar seekBar;

	/**
	 * showTimeDisplay resets this timer and stopProgressTimer stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable16(this));

	/**
	 * updatePlaybackUi posts this runnable on timeCurrent one second ahead while the service
	 * plays; onStop removes it.
	 */
	Runnable refreshRunnable = new ProgressUpdateRunnable13(this);

	TextView timeCurrent;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The last text given to setTrackTitle; it is saved in the bundle and compared with the
	 * no_track string by the receivers.
	 */
	String statusText;

	boolean cacheBound;

	private ImageView backgroundImage;

	/**
	 * Display rotation captured at the end of onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;

	/**
	 * Builds the "listening to" text for one item. For example, title "Song" with no album, artist
	 * "A" and year "1999" gives "Song (A, 1999)"; with a link, a space and the location follow.
	 * Without a title the location alone is used, and a null item is formatted with an empty
	 * string.
	 */
	private String describeItem(AudioItem item) {
		String desc = "";

		if (item != null) {
			desc = item.getTitle();
			if (desc != null && desc.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesised part appears only when at least one of album, artist and year
				// is non-empty, and those present are joined in that order with ", ".
				if (hasAlbum || hasArtist || hasYear) {
					desc += " (";

					if (hasAlbum) {
						desc += album;
						if (hasArtist) {
							desc += ", " + artist;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else {
						if (hasArtist) {
							desc += artist;
							if (hasYear) {
								desc += ", " + year;
							}
						} else {
							if (hasYear) {
								desc += year;
							}
						}
					}

					desc += ")";
				}

				if (item.hasLink()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getLocation();
				}
			} else {
				desc = item.getLocation();
				if (desc == null || desc.length() <= 0) {
					desc = "";
				} else {
					desc = item.getLocation();
				}
			}
		}

		// The description is passed as the format argument of the listening_to string resource.
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound,
	 * after checking in turn for mounted external storage, a playlist, a valid item, a non-remote
	 * source and, for ringtones, telephony. Each failed check shows its own long toast instead.
	 */
	private void setAsSound(int position, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// The index is checked first, so an out-of-range position yields a null item and
				// the error toast rather than a lookup.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position)
						: null;
				if (item != null) {
					if (item.getSource().isRemote()) {
						String typeLabel = getTypeLabel(type);
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										typeLabel), Toast.LENGTH_LONG).show();
					} else {
						// Devices whose TelephonyManager reports PHONE_TYPE_NONE cannot take a
						// ringtone; notification and alarm sounds are still allowed there.
						if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist's folder and the sound type travel as extras.
							// The outcome is broadcast as RINGTONE_SET or ERROR, which
							// SetRingtoneReceiver listens for.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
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
			String typeLabel = getTypeLabel(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, typeLabel),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to read the saved JSON playlist, passing maxAge in
	 * milliseconds. The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which then triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.action.LOAD",
				null, this, Radio56907_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56907_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on the first call and swapping
	 * its playlist afterwards. It then restores the scroll position saved by savePreferences, may
	 * start the first track, and launches a cache sync task. Nothing happens for a null ListView.
	 */
	void updateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio56907);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {
				// listIndex and listTop are the first visible row and its pixel offset; both
				// default to 0, which scrolls to the top.
				int listIndex = sp.getInt("listIndex", 0);
				int listTop = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListUpdate && playlist != null && audioService != null) {
				boolean match = playlist.isSamePlaylist(audioService
						.getPlaylist());

				// && binds tighter than ||, so track 0 starts when the service is idle, or when it
				// is stopped and holds a different playlist; a stopped service already on this
				// playlist is left alone.
				if (audioService.isIdle() || audioService.isStopped() && !match) {
					playTrack(0);
				}

				needsListUpdate = false;
			}

			cacheSyncTask = new CacheSyncTaskV22();
			cacheSyncTask.radio = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * Applies the mode to both this playlist and the service's playlist, which may be separate
	 * objects, and persists its enum name under PLAYLIST_MODE. A null or empty toast text skips
	 * the message, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service is told through setRepeatMode; the
	 * enum name is stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity",
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * The play and pause buttons are mutually exclusive: exactly one is visible when both exist.
	 * playing is forced to false when the service holds a different playlist, so another screen's
	 * playback shows a play button here.
	 */
	private void updatePlayButtons(boolean playing) {
		playing = playing && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// true when the cache service already holds a file for this location
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Makes trackIndex current, hands this playlist to the service with autoplay off, and starts
	 * the service's play action with that index. The item is read from the list adapter, so
	 * updateList must have run first.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoPlay(false);

			Intent startIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);

			// Cleared so that updatePlaybackUi looks the view up again and writes the new
			// now-playing text.
			trackTitleView = null;

			// The same start intent is used to bind when no connection exists yet; otherwise the
			// UI is refreshed at once.
			if (!serviceConnected) {
				binding = true;
				bindService(startIntent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Reconciles a newly adopted playlist with what the service is playing, so that the same track
	 * stays current and the player state carries over, then hands the playlist to the service. If
	 * the service holds a playlist that is not the same playlist, the method returns before
	 * handing anything over.
	 */
	private void syncPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				Playlist.prepare();

				// Reconciliation is skipped when the service already holds this very object.
				if (!serviceList.isIdentical((Object) this.playlist)) {
					if (!serviceList.isSamePlaylist(playlist)) {
						return;
					}

					// The service's index is trusted only when it points at the item actually
					// playing. Otherwise the playing item is searched in the new list, first as an
					// item and then by location; for example, a track that moved from index 3 to 5
					// after a reload is found at 5.
					int pos = serviceList.getCurrentIndex();
					if (pos == -1
							|| !AudioItem.isSame(
							serviceList.getItem(pos),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();

						if (item != null) {
							pos = playlist.indexOf(item);
							if (pos == -1) {
								pos = playlist.indexOfLocation(item.getLocation());
							}
						} else {
							pos = -1;
						}
					}

					// An unresolved position of -1 fails isValidIndex, so the current index is
					// left unchanged.
					if (playlist.isValidIndex(pos)) {
						playlist.setCurrentIndex(pos);
					}
				}

				playlist.setPlayerState(audioService.getPlayerState());
			}

			// Reached also when the service has no playlist yet, so that the service always ends
			// up holding the given playlist.
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
		}
	}

	void setCurrentTime(String timeText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label = null;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
		}

		if (label == null) {
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * statusText is updated even when the view is not present, so the text can still be saved and
	 * restored.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to build the full playlist from the four resource arrays and save
	 * it to the JSON file afterwards, then shows the refresh spinner. The empty named playlist is
	 * published through the manager's static setter before the service starts, so the manager can
	 * read it. The result comes back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; both
	 * hide the spinner.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio56907_PlaylistManager.class);
		Playlist list = new PlaylistBuilder(this).setName(
				"Radio56907/radio_playlist_339320_315366_56907").setLoadMode(
				PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
				RepeatMode.OFF).setContext(getClass().getName()).build();
		if (list != null) {
			Radio56907_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio56907_track_files);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio56907_track_titles);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio56907_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio56907_track_types);
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
					"Radio56907_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Returns this playlist's mode, or else the service's mode, or else SEQUENTIAL when neither is
	 * available.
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
	 * Stores the first visible row and its top offset (0 when the list has no child views) in this
	 * activity's own preferences, where updateList reads them back, together with the player state
	 * and current index when a playlist exists.
	 */
	private void savePreferences() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist as this one, whatever its player state;
	 * most UI updates and broadcast handling depend on it.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as available; only an explicit PHONE_TYPE_NONE counts as
	 * no phone.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the plain-text share intent. It prefers the service's now-playing text unless that
	 * equals the no_track string, and appends the current item's link; if the service has no
	 * current track, it describes the playlist's current item. If the text is still empty, it
	 * falls back to the action bar title.
	 */
	private Intent createShareIntent() {
		String desc = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioName = audioService.getNowPlayingText();
			if (audioName != null && audioName.length() > 0
					&& !audioName.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, audioName);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasLink()) {
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getLocation();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			desc = describeItem(item);
		}

		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, desc);

		return shareIntent;
	}

	/**
	 * Without a menu item yet, the request is only remembered in progressStarted, and
	 * onCreateOptionsMenu replays it once the refresh item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressStarted = false;
		} else {
			progressStarted = true;
		}
	}

	/**
	 * Also clears any pending request, so a later menu creation will not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressStarted = false;
	}

	/**
	 * Refreshes title, elapsed time and buttons, but only while the service holds this playlist.
	 * While playing, it keeps a single pending one-second refresh by removing any earlier posting
	 * before posting again.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getCurrentPosition();
				if (pos != -1) {
					// A position of -1 is shown as 0:00.
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrent != null) {
						timeCurrent.removeCallbacks(refreshRunnable);
						timeCurrent.postDelayed(refreshRunnable, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter and asks the manager to
	 * write it to the JSON file; the manager reports back with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.action.SAVE", null, this,
				Radio56907_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
				"Radio56907_playlist.json");

		Radio56907_PlaylistManager
				.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Does nothing until timeCurrent has been looked up by setCurrentTime.
	 */
	private void showTimeDisplay() {
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.reset();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the seek bar to 0 and shows 0:00.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play pushes this playlist to the service and starts the current
	 * index, or 0 without a playlist. Previous and next go to the service only when it holds this
	 * playlist; otherwise they move the local cursor and redraw the rows. The shuffle and repeat
	 * boxes step through their modes.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();

					Intent startIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					startIntent
							.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex()
											: 0);
					// Carries the same player type value, 3, that onStart uses when binding.
					startIntent
							.putExtra(
									"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
									3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				boolean playing = isPlaylistPlaying();
				if (playing) {
					// audioService is known to be non-null here because isPlaylistPlaying returned
					// true.
					startService(new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				boolean playing = isPlaylistPlaying();
				if (playing) {
					Intent startIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode currentShuffleMode = getPlaylistMode();
				if (currentShuffleMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to OFF; with no
				// playlist, the cycle starts from OFF.
				RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the adapter position set in onCreateContextMenu, and listOffset turns it
	 * back into a playlist index; the group id selects the action. An id of -1, or an unknown
	 * group, goes to the superclass. onCreateContextMenu here adds only groups 1, 2, 3, 4 and 6.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;

			switch (item.getGroupId()) {
			case 1: {
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: {
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: {
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			// Shares one item's description rather than the current track's; failures show a toast
			// and no activity starts.
			case 4: {
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String desc = describeItem(audioItem);
							if (desc.length() == 0) {
								desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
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
			}

			// Stores the item and opens progress dialog 3; onPrepareDialog then starts the lookup
			// that eventually fills dialog 2.
			case 6: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isRemote();

						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			}

			// Groups 11 and 12 both download a cacheable, non-remote item and differ only in the
			// autoplay value (true for 11, false for 12). They call the bound cache service
			// directly, or send a DOWNLOAD intent when it is not bound.
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isRemote()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getLocation(), false, true);
						} else {
							// handled asynchronously by the cache service
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getLocation());
							intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}

			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isRemote()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getLocation(), false, false);
						} else {
							// handled asynchronously by the cache service
							Intent intent = new Intent(
									"com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.FROM_URI",
									audioItem.getLocation());
							intent.putExtra(
									"com.mivorio.dev315366.app339320.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			}

			// Cancelling needs the bound service; without it, nothing is sent.
			case 13: {
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getLocation());
					}
				}
				break;
			}

			// Groups 14 and 15 both play the chosen track.
			case 14: {
				playTrack(position);
				break;
			}

			case 15: {
				playTrack(position);
				break;
			}

			// Pause and stop (groups 16 and 17) act only when the chosen row is the current track
			// of the playlist the service holds.
			case 16: {
				if (audioService != null && playlist != null) {
					boolean current = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (current) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}

			case 17: {
				if (audioService != null && playlist != null) {
					boolean current = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (current) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}

			// For the current track, the player is reset before the cache entry is updated; for
			// any other row, only the cache entry is updated, and only when the cache service is
			// bound. The rows are redrawn in both cases.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					boolean audioItemModified = false;

					if (currentTrack) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();

						if (cacheService != null) {
							cacheService.updateCache(playlist.getEntry(position), 0);
						}
						audioItemModified = true;
					} else if (cacheService != null) {
						cacheService.updateCache(playlist.getEntry(position), 0);
						audioItemModified = true;
					}

					if (audioItemModified) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getLocation());
						} else {
							// handled asynchronously by the cache service
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getLocation());
							startService(intent);
						}
					}
				}
				break;
			}

			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
			}

		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen: it inflates the radio controls, wires the buttons, themes the action bar
	 * and restores saved state. It then either builds the playlist directly, asks the manager to
	 * load it, or, if the manager is already loading, waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep their own layout id rather than taking the
			// stub's.
			musicControls.setInflatedId(View.NO_ID);
			View inflatedView = musicControls.inflate();
			if (inflatedView != null) {
				TextView track = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (track != null) {
					// A parse failure is ignored and the view keeps its default colour.
					try {
						track.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				musicControls.setVisibility(View.GONE);
			}
		}
		// The buttons are looked up after the stub is inflated, because they come from the
		// radio_controls layout.
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setup(ab, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.setImage(backgroundImage, getResources(), R.drawable.radio56907_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean needsProgressDialog = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem means a lookup was in flight, which later forces a fresh
			// playlist load (maxAge 0).
			if (trackInfoItem != null) {
				needsProgressDialog = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState
					.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressStarted = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so that building the list during creation does not start track 0.
		needsListUpdate = false;

		boolean isLoading = Radio56907_PlaylistManager.isLoading(this);
		if (!isLoading) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio56907_track_types, R.array.Radio56907_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;

				// 0 when info-dialog state is being restored, otherwise 24 * 60 * 60 * 1000 =
				// 86,400,000 ms.
				int maxAge = showingTrackInfo || needsProgressDialog ? 0
						: 24 * 60 * 60 * 1000; // 24h
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio56907/radio_playlist_339320_315366_56907").addTracks(this,
						R.array.Radio56907_track_files, R.array.Radio56907_track_titles,
						R.array.Radio56907_track_descriptions, R.array.Radio56907_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setContext(getClass().getName()).build();
				updateList(lv);
			}
		} else {
			// After recreation these values come from the bundle; on a fresh start they are
			// recomputed while the manager is busy.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio56907_track_types,
						R.array.Radio56907_track_files);
				refreshNeeded = playlistExpandable;
			}

			if (Radio56907_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);
		AnalyticsHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Item ids carry the raw adapter position (info.position), and onContextItemSelected adds
	 * listOffset again. Only valid playlist positions get entries, and the track-info entry needs
	 * a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires telephony, matching the check in setAsSound.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 2 is the info dialog; its content view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. Id 3 is the indeterminate progress dialog shown while a lookup runs,
	 * and cancelling it goes to CancelTaskDialogListener4.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0: {
			dialog = DialogFactory.create(this);
			break;
		}

		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			View v = factory.inflate(R.layout.audio_track_info, null);
			trackInfoView = v;

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(v)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener3(
									this))
					.setOnCancelListener(
							new DialogCancelListener12(
									this)).create();
			break;
		}

		case 3: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskDialogListener4(
					this));
			dialog = pd;
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	/**
	 * The share action is kept only when shareAvailable, with its intent built at menu creation
	 * time. The refresh item is kept only when refreshNeeded, and a spinner requested earlier is
	 * shown on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				Intent shareIntent = createShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (progressStarted) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Cancels a running info lookup and drops the references to the service and the lookup item.
	 * It also clears the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService tempService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position first, because expanding rebuilds the list and updateList
	 * restores the position from preferences. The shuffle entries leave handled false, so the item
	 * is also passed to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh: {
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
		}

		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
			break;
		}

		case R.id.stop: {
			AudioService service = this.audioService;
			if (service != null) {
				startService(new Intent(service.getStopAction(), null,
						this, service.getClass()));
			}
			handled = true;
			break;
		}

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
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		// Scrolls to the current track only when the service holds this playlist and the index is
		// valid; every other case shows the no_current_track toast.
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = this.audioService;
				if (service != null && isPlaylistPlaying() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}

		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		} else {
			handled = true;
		}

		return handled;
	}

	/**
	 * Saving here lets updateList restore the scroll position on the next load.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		savePreferences();

		retaining = false;
	}

	/**
	 * For dialog 2, it fills the title and shows each optional section (artist, album, year,
	 * shoutcast, description) with its heading and divider only when its text is non-empty. For
	 * dialog 3, it starts the lookup task that suits the item's source.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackTitle == null || trackTitle.length() <= 0) {
							tv.setText(getString(R.string.track_has_no_title));
						} else {
							tv.setText(trackTitle);
						}
					}

					View trackInfoView = this.trackInfoView;
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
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

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbum);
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

					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}

						if (yearText != null) {
							yearText.setText(trackYear);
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

					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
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

					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackDescription != null
							&& trackDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// Posted to the ScrollView so that the scroll step runs after this
							// prepare call, once the description text is in place.
							ScrollView v = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (v != null) {
								v.post(new ScrollToPositionRunnable12(this, v));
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
			}
		} else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				boolean isRemoteSource = item.getSource()
						.isRemote();

				trackInfoItem = item;
				// Remote items are looked up by location with RemoteInfoTask. Asset items are
				// opened as file descriptors, and other local items are read by location.
				if (isRemoteSource) {
					MetadataDialogCallback callback = new MetadataDialogCallback(
							this, item);

					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					this.trackInfoTask = remoteTask;
					remoteTask.execute(item.getLocation());
				} else {
					TrackInfoCallback17 callback = new TrackInfoCallback17(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;

						try {
							// A non-empty playlist folder is prefixed, so folder "radio" and
							// location "a.mp3" open "radio/a.mp3".
							String filename = item.getLocation();
							String directory = playlist != null ? playlist.getFolder() : null;
							if (directory != null && !"".equals(directory)) {
								filename = directory + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(
									filename);
							task.execute(afd);
						} catch (IOException e2) {
							e2.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ResetDisplayRunnable(this, item));
							}
						}
					} else {
						LocalInfoTask task = new LocalInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getLocation());
					}
				}
			} else {
				// Reached when dialog 3 is prepared without a pending item; the failure message is
				// posted.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the manager's status decides the next step: EXPANDED leads to a
	 * new expansion, and SAVED to a load with the 24-hour limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio56907_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				Radio56907 activity = this;
				activity.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				Radio56907 activity = this;
				activity.loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back; the info scroll offset is stored only while dialog
	 * 2 is showing and its scroll view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					scrollY = view.getScrollY();
					bundle.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}

		bundle.putString("TrackInfoTitle", trackTitle);
		bundle.putString("TrackInfoAlbum", trackAlbum);
		bundle.putString("TrackInfoArtist", trackArtist);
		bundle.putString("TrackInfoYear", trackYear);
		bundle.putString("TrackInfoShoutcast", trackShoutcast);
		bundle.putString("TrackInfoDescription", trackDescription);

		bundle.putBoolean("StartProgressWhenActionReady", progressStarted);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with its START action and player type 3 unless a connection exists
	 * or a bind is pending, and binds the cache service unless bound. Each receiver is registered
	 * once, since onStop unregisters it and sets it back to null.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !binding) {
			binding = true;

			Intent bindIntent = new Intent(
					"com.mivorio.dev315366.app339320.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
					3);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Reverses onStart in the same order: it saves an expandable playlist unless the manager is
	 * already saving, cancels the sync task, unbinds, unregisters the receivers and stops the
	 * one-second refresh. Cached views are dropped so they are looked up again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Radio56907_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			binding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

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

		if (timeCurrent != null) {
			timeCurrent.removeCallbacks(refreshRunnable);
		}
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56907 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio56907 radio = this.radio;
		}
	}

	/**
	 * Reflects service broadcasts in the activity's controls. Every broadcast is ignored unless
	 * the service holds the activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio56907 radio;

		public AudioServiceReceiver(Radio56907 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (radio.isPlaylistPlaying()) {
				if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
					intent.getIntExtra(
							"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
							0);
					// The state extra must name a PlayerState constant; Enum.valueOf throws for an
					// unknown or null name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					case Stopped: {
						radio.resetSeekBar();
						radio.updatePlayButtons(false);
						radio.showTimeDisplay();

						// The title is blanked on stop unless it already shows the no_track text.
						if (radio.statusText != null
								&& !radio.statusText.equals(radio
										.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					}

					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayButtons(true);
						radio.showTimeDisplay();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTime("0:00");
						break;
					}

					case Playing: {
						radio.updatePlaybackUi();
						radio.updatePlayButtons(true);
						radio.showTimeDisplay();
						break;
					}

					case Paused: {
						radio.updatePlayButtons(false);
						radio.stopProgressTimer();

						break;
					}

					default:
						break;
					}

					// The rows are redrawn after every state change so that per-row playing
					// indicators follow the player.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// The seek position, 0 by default, feeds both the seek bar and the formatted
					// time.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra(
								"com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setCurrentTime(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra(
								"com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
						radio.setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String text = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");

					// Empty text becomes the no_track string. While the player is stopped, any
					// other text is blanked unless the title already shows no_track.
					if (text == null || text.length() == 0) {
						text = radio.getString(R.string.no_track);
					} else if (radio.audioService != null
							&& radio.audioService.getPlayerState() == PlayerState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
						text = "";
					}

					radio.setTrackTitle(text);
				} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
					String errorText = intent
							.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
					if (errorText != null) {
						radio.setTrackTitle(errorText);
					}
				}
			}
		}
	}

	/**
	 * Adopts playlists produced by the manager service and updates the refresh spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio56907 radio;

		public PlaylistManagerReceiver(Radio56907 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// match is computed against the old playlist, before it is replaced: it is true
				// when the service has no playlist or holds the same one, and only then is the new
				// object handed to the service.
				boolean match = false;
				if (radio.audioService != null) {
					if (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist()
									.isSamePlaylist(radio.playlist)) {
						match = true;
					}
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				// The mode is read before the swap, so the old playlist's mode carries over to the
				// loaded one, while repeat is reset to OFF.
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist list = Radio56907_PlaylistManager
						.getCurrentPlaylist();
				if (list != null) {
					radio.playlist = list;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					radio.updateList(radio.getListView());
					// A loaded playlist is saved again straight away; the expanded branch below
					// relies on SAVE_AFTER_EXPANDING instead.
					radio.savePlaylist();

					if (match) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.commitPlaylist();
					}

					radio.updatePlaybackUi();
					if (radio.audioService != null && radio.isPlaylistPlaying()
							&& radio.audioService.getPlayerState() == PlayerState.Paused) {
						radio.stopProgressTimer();
					}
				}
			} else if ("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean match = false;
				if (radio.audioService != null) {
					if (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist()
									.isSamePlaylist(radio.playlist)) {
						match = true;
					}
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist list = Radio56907_PlaylistManager
						.getCurrentPlaylist();
				if (list != null) {
					radio.playlist = list;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					radio.updateList(radio.getListView());

					if (match) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.commitPlaylist();
					}
				}
				// The spinner is hidden even when the manager returned no playlist.
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.Radio56907.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent
						.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");

				if (status != null) {
					// Only ERROR_EXPANDING has an effect; the status must name a PlaylistStatus
					// constant, or valueOf throws.
					switch (PlaylistStatus.valueOf(status)) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts that follow a
	 * SetRingtoneService request from setAsSound.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio56907 radio;

		public SetRingtoneReceiver(Radio56907 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
