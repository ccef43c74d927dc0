/*
 * Shows the Radio56949 playlist in a list with play, pause and stop controls, and drives an
 * AudioService and an AudioCacheService through intents and bound references. onStart binds both
 * services and registers three receivers that write back into this activity's package-private
 * fields. onStop saves, unbinds and unregisters. The playlist is either built directly from
 * resource arrays or handed to and received from Radio56949_PlaylistManager through its static
 * setter and getter. The manager's results arrive as broadcasts. isCurrentPlaylist, true only
 * while the service holds the same list as the screen, gates most updates of buttons, time and
 * title.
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

public class Radio56949 extends SherlockListActivity implements View.OnClickListener {

	private static boolean initialized = true;
    /**
     * Static, so one instance is shared by every activity instance. The shown code only asks it
     * whether the list screen uses a logo.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio56949$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Package-private because PlaylistManagerReceiver replaces it. It stays null until it is built
	 * in onCreate or delivered by the manager, so every use checks for null.
	 */
	Playlist playlist;
    private PlaylistLoadTask56949 loadTask;
    /**
     * Holds the list's scroll state between onRestoreInstanceState and the next onResume, which
     * applies it once and clears it.
     */
    private Parcelable listState;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView backgroundImage;
	
	/**
	 * Set through the bound connection and nulled in onDestroy. Most callers, including the
	 * receivers, check it for null first.
	 */
	AudioService audioService;
	private Radio56949$AudioServiceReceiver audioServiceReceiver;
	private Radio56949$SetRingtoneReceiver setRingtoneReceiver;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
    private boolean shareAvailable = false;

	/**
	 * bindPending stops onStart and playTrack from binding a second time while a bind is in
	 * progress. onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean pendingPlay = false;

	/**
	 * Cached once in onCreate. It stays -1 if the default display is null.
	 */
	private int rotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnection6(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection16(this);
	boolean cacheServiceBound;

    private MenuItem refreshItem;
    private boolean startProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved across recreation
     * together with startProgress, which remembers that a spinner was requested before the menu
     * existed.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean retainingConfig;

	/**
	 * Created on the thread that constructs the activity, so the runnables posted from
	 * onPrepareDialog run on that thread.
	 */
	private final Handler handler = new Handler();
    int trackInfoScrollY;

    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * -1 means the theme has not been resolved yet. onCreate resolves it once.
	 */
	int themeId = -1;

	private SourceType sourceType = SourceType.STREAM;
    private Toast toast = null;

    boolean showingTrackInfo;
	/**
	 * The last text given to setTrackTitle. It is kept even when the title view is missing, so
	 * onSaveInstanceState can restore it.
	 */
	String statusText;
    private View trackInfoView;
	/**
	 * Filled in before the track-info dialog is shown and saved in the instance state, so the
	 * dialog can be rebuilt after a rotation.
	 */
	String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    TrackInfoTask trackInfoTask;
    /**
     * The item whose details are being fetched. It is saved as "GettingTrackInfo", so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingItem;
	
	TextView timeCurrent;
	SeekBar seekBar;
    AudioCacheService cacheService;
    /**
     * Added to list positions to get playlist indexes, and subtracted when a playlist index is
     * turned back into a list selection.
     */
    private int listOffset;

    PendingTask pendingTask;
    /**
     * Blinks the time display while paused. stopBlinking is called whenever a receiver makes the
     * time visible again.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkTaskAlt(this));
    /**
     * Posted on timeCurrent one second ahead by updateControls and removed in onStop.
     */
    Runnable refreshRunnable = new ProgressUpdateTaskAlt2(this);

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated view keeps the id from its own layout, so findViewById
			// lookups for the controls still work.
			controlsStub.setInflatedId(View.NO_ID);
			
			View controlsView = controlsStub.inflate();
			if (controlsView != null) {
				TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure is swallowed, so the title keeps the color from its
						// layout.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
			else {
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		// Buttons are looked up only when they are not cached yet, and each is wired to onClick
		// only if the layout has it.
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
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56949_background_image);
		}

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
        }

		boolean getTrackInfo = false;
		// Restores what onSaveInstanceState wrote under the same keys. A non-null pendingItem
		// means a track-info fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				getTrackInfo = true;
			}
			
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
        	// Re-shows the saved title before any service broadcast arrives.
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}

			startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        needsSelection = false;

        // If the manager is already loading or expanding, no second request is sent. The else
        // branch only restores the flags and the spinner.
        if (!Radio56949_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56949_track_types, R.array.Radio56949_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 3600 * 24 * 1000 = 86,400,000 ms, one day. It is passed to the manager as the
                // largest allowed playlist age.
                long maxPlaylistAge = 3600 * 24 * 1000;
                // While track info is showing or being fetched, the age limit is set to zero.
                if (showingTrackInfo || getTrackInfo) {
                    maxPlaylistAge = 0;
                }

                loadPlaylist(maxPlaylistAge);
            }
            else {
                // A playlist that is not expandable is built directly from the four resource
                // arrays and shown at once, without going through the manager.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setId("Radio56949/radio_playlist_339320_315366_56949")
					.setTracks(this, R.array.Radio56949_track_files, R.array.Radio56949_track_titles,
									R.array.Radio56949_track_descriptions,
									R.array.Radio56949_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(this.getClass().getName())
					.build();
                updateList(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these. After recreation the saved values from the
                // bundle are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56949_track_types, R.array.Radio56949_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio56949_PlaylistManager.isExpanding(this)) {
                // the playlist manager is already working
                showRefreshing();
            }
        }

		// The hardware volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.activityCreated(this);
		AnalyticsHelper.init(this);

        // Cache the screen rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Menu positions are list positions, so the offset is added to reach the playlist index.
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

                // Each entry carries its action as the group id and the list position as the item
                // id. onContextItemSelected reverses this. Example: long-pressing row 3 and
                // choosing share gives group 4, item 3.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, which canSetRingtone checks.
			if (ringtoneEnabled && canSetRingtone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}	

	private boolean canSetRingtone() {
		// Returns true when there is no TelephonyManager or the phone type is not NONE. A device
		// reporting PHONE_TYPE_NONE gets false.
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The item id is the list position set in onCreateContextMenu. -1 means no position and
		// goes straight to the superclass.
		int position = item.getItemId();
		
		if (position != -1) {
			position += listOffset;
			
			// Group ids 1-4 and 6 are the ones added in onCreateContextMenu
			switch (item.getGroupId()) {
				case 1:
					// Each sound type is checked against its flag again, because the flag could
					// change after the menu was built.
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
					if (shareEnabled) {
						Intent shareIntent = null;
				        if (playlist != null) {
				            AudioItem audioItem = playlist.getItem(position);
		            		if (audioItem != null) {
		            			String text = describeItem(audioItem);
		    					// The fallback uses the share title when the description comes
		    					// back empty.
		    					if (text.length() == 0) {
		    						text = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeId));
		    					}
		    						
		    					shareIntent = new Intent(Intent.ACTION_SEND);
		    					shareIntent.setType("text/plain");
		    					shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		                    	startActivity(shareIntent);
		                	}
		                	else {
		                	    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                	}
			   			}
				        else {
				            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				        }
					}
					break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // reads it to start the fetch.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded. Without a
                        // bound cache service, the request goes as a DOWNLOAD intent whose
                        // AUTOPLAY extra matches the third argument: true for 11, false for 12.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling a download needs the bound service. No intent fallback is sent.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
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
					if (audioService != null && playlist != null) {
                        // Pause and stop act only when the chosen row is the service's current
                        // track on this playlist. Auto-resume is turned off first.
                        if (isCurrentPlaylist() && playlist.isCurrentIndex(position)) {
							audioService.persistPlaylist();
                            audioService.setAutoResume(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 17:
					if (audioService != null && playlist != null) {
						if (isCurrentPlaylist() && playlist.isCurrentIndex(position)) {
							audioService.persistPlaylist();
                            audioService.setAutoResume(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 18:
					if (audioService != null && playlist != null) {
                        boolean updateList = false;

                        // For the current track, the player position is cleared as well as the
                        // cached progress. For any other row, only the cached progress is reset,
                        // and only when the cache service is bound.
                        if (isCurrentPlaylist() && playlist.isCurrentIndex(position)) {
							audioService.persistPlaylist();
                            audioService.setAutoResume(false);
							audioService.clearPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            updateList = true;
						}
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            updateList = true;
                        }

                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
					}
					break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // Deleting the cache works bound or unbound. Without a binding,
                                // the request goes to the service as a DELETE intent.
                                cacheService.deleteCache(audioItem.getUri());
                            }
                            else {
                                Intent serviceIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			// A position of -1 is passed to the superclass without looking at the group.
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	private void setAsRingtone(int position, int ringtoneType) {
		// External storage is checked first. Without it, no playlist lookup happens and the toast
		// names the requested sound type.
		String state = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// Live streams cannot become a sound. A ringtone also needs a phone radio,
					// while notification and alarm sounds do not.
					if (audioItem.getTrackType().isLiveStream()) {
						String typeName = ringtoneTypeName(ringtoneType);
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG);
						toast.show();
					}
					else if (!canSetRingtone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					}
					else {
						// The item, the playlist folder and the type go to SetRingtoneService. Its
						// result broadcasts reach SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						
						startService(intent);
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else {
			String typeName = ringtoneTypeName(ringtoneType);
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private String ringtoneTypeName(int ringtoneType) {
		String typeName;		
		// Only the three RingtoneManager types are accepted, which are the only values
		// setAsRingtone receives from the shown callers. Any other value throws.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.SAVE", null, this, Radio56949_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56949_playlist.json");
		
		// The playlist itself goes through the manager's static setter. The intent carries only
		// the file name, so the setter is called before startService.
		Radio56949_PlaylistManager.setPlaylist(playlist);
		startService(intent);		
	}

	private void loadPlaylist(long maxPlaylistAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.LOAD", null, this, Radio56949_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56949_playlist.json");
        // The age limit in milliseconds goes with the file name. The outcome arrives as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver.
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
		startService(intent);
	}
	
	@Override public void onClick(View source) {
		if (source != null) {
			int id = source.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands the service this screen's playlist and persists it. The
					// track index is the playlist's current one, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.persistPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
                    startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
			    // While the service holds this playlist, previous and next are sent to the
			    // service. Otherwise only the local index moves and the rows are redrawn.
			    if (isCurrentPlaylist()) {
			        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			        startService(intent);
			    }
			    else if (playlist != null) {
			        playlist.previous();
			        BaseAdapter adapter = (BaseAdapter) getListAdapter();
			        if (adapter != null) {
			            adapter.notifyDataSetChanged();
			        }
			    }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			}
			else if (id == R.id.next) {
			    if (isCurrentPlaylist()) {
			        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
			    else if (playlist != null) {
			        playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
			else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// SEQUENTIAL switches to SHUFFLE. Any other mode switches back to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
				// starts from OFF.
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
				}
			}
		}
	}

    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode is set on the local playlist and on the service's playlist, which can be
        // different objects, and stored as PLAYLIST_MODE in the shared AudioActivity preferences.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        if (audioService != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                audioPlaylist.setPlaylistMode(mode);
            }
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously.
                editor.commit();
            }
        }

        // A null or empty message, as passed from the options menu, updates the mode without a
        // toast.
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    final boolean isCurrentPlaylist() {
        // The service's playlist is compared with isSameAs, not by reference.
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            // The repeat mode goes to the service itself rather than to its playlist, and is
            // stored as REPEAT_MODE.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
	}

    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            // One toast is reused, so quick toggles replace its text instead of queueing several
            // toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayButtons(boolean isPlaying) {
		// The pause button shows only when playing and the service holds this playlist. Example:
		// the service plays another playlist, so isCurrent is false and play stays visible.
		boolean isCurrent = isPlaying && isCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrent) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrent) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
    void playTrack(int position) {
        if (playlist != null) {
            // The index is set before the service gets the playlist, so the list and the play
            // intent agree on the track.
            playlist.setCurrentIndex(position);
        }

        // The adapter is indexed by the same position, so it must already be set.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.persistPlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes the next updateControls fetch the service's
            // now-playing text.
            trackTitleView = null;

            // The play intent doubles as the bind intent when the service is not bound yet. When
            // it is bound, the controls are refreshed immediately.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateControls();
            }
        }
	}

	
	private void showRefreshing() {
		// Before the options menu exists, the request is only remembered in startProgress.
		// onCreateOptionsMenu then replays it.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgress = false;
		}
		else {
			startProgress = true;
		}
	}

    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        // Cleared even without a menu item, so a spinner requested earlier is not replayed.
        startProgress = false;
    }

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null) {
                    AudioService audioService = this.audioService;
                    // The current track is selected only if the service holds this playlist and
                    // the index is valid. Any other case shows the no-current-track toast.
                    if (isCurrentPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
				break;

			case R.id.repeat_mode_off:
			    if (playlist != null) {
			        setRepeatMode(RepeatMode.OFF, null);
			        handled = true;
			    }
				break;
				
			case R.id.repeat_mode_single:
			    if (playlist != null) {
			        setRepeatMode(RepeatMode.ONE_TRACK, null);
			        handled = true;
			    }
				break;
				
			case R.id.repeat_mode_all:
			    if (playlist != null) {
			        setRepeatMode(RepeatMode.ALL_TRACKS, null);
			        handled = true;
			    }
				break;
				
			case R.id.shuffle_mode_on:
				// Shuffle items leave handled false, so they also pass to ActionBarHelper and the
				// superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
				
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved before expanding, so updateList can restore it when
				// the expanded list arrives.
				saveListPosition();
                expandPlaylist();
                handled = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
		}

		// Unhandled items go to ActionBarHelper first and then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}

	/**
	 * Set to false in onCreate. When true, updateList starts track 0 if the service is stopped, or
	 * paused on another playlist.
	 */
	boolean needsSelection;
	
	void updateList(ListView listView) {
		if (listView != null) {
			PlaylistAdapter adapter;

			// The adapter is created on the first call. Later calls only swap in the current
			// playlist.
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56949);
				setListAdapter(adapter);
			}
			else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Restores the row and pixel offset stored by saveListPosition, or the top row if
				// nothing is stored.
				int lastIndex = prefs.getInt("listIndex", 0);
				int lastTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, lastTop);
			}
						
			if (needsSelection && playlist != null && audioService != null) {
                boolean currentlyPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !currentlyPlaying)) {
                    playTrack(0);
                }
				needsSelection = false;
			}
			// Each call starts a new load task. onStop cancels only the latest one.
			loadTask = new PlaylistLoadTask56949();
			loadTask.radio = this;
			loadTask.execute();
		}
	}

	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56949_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // Unlike the directly built playlist, this one gets no tracks. The manager fills it from
        // the resource ids in the intent and saves it afterwards.
        Playlist playlist = builder.setId("Radio56949/radio_playlist_339320_315366_56949")
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwnerClass(this.getClass().getName())
								.build();

        if (playlist != null) {
            // The empty playlist goes to the manager through its static setter before the EXPAND
            // intent is sent.
            Radio56949_PlaylistManager.setPlaylist(playlist);

            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56949_track_files);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56949_track_titles);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56949_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56949_track_types);
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56949_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshing();
        }
        else {
            // If the builder returns null, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            // Priority runs from the local playlist's mode, to the service's mode, to SEQUENTIAL
            // when neither exists.
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else {
                mode = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Intent createShareIntent() {
        String text = "";

        // While the service is active, the text is "listening to" with the now-playing title,
        // unless that title is the no_track string, followed by the item's URI if it is remote.
        // Otherwise the local current item is described.
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            text = describeItem(currentItem);
        }

        // If everything above is empty, the text falls back to the themed share title.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        return shareIntent;
    }

    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            // The result is "Title (Album, Artist, Year)" with missing parts left out. Example:
            // title "Song", album "Live", artist "Band", no year gives "Song (Live, Band)". A
            // remote item adds a space and its URI.
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                boolean hasAlbum = album != null && album.length() > 0;
                String artist = item.getArtist();
                boolean hasArtist = artist != null && artist.length() > 0;
                String year = item.getYear();
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }
            else {
                // Without a title, the URI alone is used, or an empty string if the URI is null or
                // empty.
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
                else {
                    text = item.getUri();
                }
            }
        }

        // Every result, including an empty one, is wrapped in the listening_to string.
        text = getString(R.string.listening_to, text);
        return text;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
		LifecycleTracker.backPressed(this);
		super.onBackPressed();
	}
	
	@Override protected void onDestroy() {
		LifecycleTracker.activityDestroyed(this);
		super.onDestroy();

        AudioService audioService = this.audioService;

		// A running info fetch is cancelled, so its callback cannot reach this finished activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

        pendingItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            // The drawables are dropped, so the background bitmap is not held through this
            // activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        // Convert the clicked row to a playlist index. Negative results are ignored.
        int itemPosition = position + listOffset;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }
		super.onListItemClick(l, v, position, id);
	}
	
	@Override protected void onPause() {
		LifecycleTracker.activityPaused(this);
		super.onPause();

        // Saving on every pause lets updateList restore the scroll position even after a reload.
        saveListPosition();

        retainingConfig = false;
    }

	@Override protected void onRestart() {
		super.onRestart();

        // Only expandable playlists react to a restart. An EXPANDED status expands again, SAVED
        // reloads with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleTracker.activityRestarted();

            PlaylistStatus status = Radio56949_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(3600 * 24 * 1000);
            }
        }
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
	}

	@Override protected void onResume() {
		super.onResume();

        if (listState != null) {
			// Applied once, then cleared, so later resumes keep the user's own scrolling.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change. onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // Save current scroll position
        listState = getListView().onSaveInstanceState();
        // Read back in onRestoreInstanceState. The other keys are read in onCreate.
        outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is shown. Otherwise the last stored
		// trackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override protected void onStart() {
		super.onStart();
		
		LifecycleTracker.activityStarted(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Re-read on every start, so preference changes apply after returning to the screen.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Not bound and no bind pending. PLAYER_TYPE is sent with the same value that the play
        // button uses.
        if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);            
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop, so the calls stay
		// paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio56949$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio56949$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56949.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio56949$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings buttons, time and title in line with whatever the service was doing while the
        // screen was stopped.
        updateControls();
    }

	@Override protected void onStop() {
		super.onStop();

        // Skipped while the manager is saving or expanding, because the expansion saves on its
        // own.
        if (playlistExpandable && !Radio56949_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();   // save anything that hasn't already been saved
        }

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

        if (serviceBound) {
			// The audio service is unbound only if it was bound. Both binding flags are reset, so
			// onStart rebinds.
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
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

		if (timeCurrent != null) {
			// Stops the once-a-second time refresh posted by updateControls.
			timeCurrent.removeCallbacks(refreshRunnable);
		}
		// Cached views are dropped, so the next start looks them up again.
		trackTitleView = null;
        seekBar = null;

        hideRefreshing();
        LifecycleTracker.activityStopped(this);
	}

    private void saveListPosition() {
        // Records the first visible row and its pixel offset. A list with no children stores 0 as
        // the offset.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current track are stored next to the scroll position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	} 

    @Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
    	// Dialogs are created once per id. The contents are filled in each time in
    	// onPrepareDialog.
    	switch (id) {
			case DIALOG_ERROR:
				dialog = DialogFactory.create(this);
				break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                // The listeners get this activity, so they can act on the activity's track-info
                // state.
                builder.setPositiveButton(android.R.string.ok, new DialogClickListenerAlt(this));
                builder.setOnCancelListener(new DialogCancelListenerAlt(this));
                dialog = builder.create();
                break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through TaskCancelListenerAlt with this
				// activity.
				progressDialog.setOnCancelListener(new TaskCancelListenerAlt(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
    	}
    	
    	return dialog;
    }

	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
			// Each field's heading, line and text are shown together when the field is non-empty
			// and hidden together otherwise. A missing title shows a placeholder instead of being
			// hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackTitle == null || trackTitle.length() <= 0) {
						titleView.setText(getString(R.string.track_has_no_title));
					}
					else {
						titleView.setText(trackTitle);
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackDescription);
						descriptionView.setVisibility(View.VISIBLE);
	
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted, so it runs after the description is
							// laid out and the scroll range is known.
							scrollView.post(new ScrollToLastPositionAlt(this, scrollView));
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
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
        else if (id == DIALOG_GETTING_TRACK_INFO) {
			// onPrepareDialog runs on every showDialog, so each showing starts a new fetch for
			// pendingItem.
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams are queried by URI, assets by file descriptor, and any other item
				// by URI through RemoteInfoTask2.
				if (item.getTrackType().isLiveStream()) {
                    pendingItem = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;

					task.execute(item.getUri());
				}
				else {
                    pendingItem = item;
					TrackInfoCallbackAlt2 callback = new TrackInfoCallbackAlt2(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;

                        String uri;
                        try {
                            uri = item.getUri();
                            // playlist can still be null here while it reloads after a restore; the
                            // URI is then used alone.
                            String musicFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed. Example: folder "music" and URI
                            // "a.mp3" open "music/a.mp3".
                            if (musicFolder != null && !"".equals(musicFolder)) {
                                uri = musicFolder + "/" + uri;
                            }
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						}
						catch (IOException e) {
							e.printStackTrace();

							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoUpdateTaskAlt is posted with the item.
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdateTaskAlt(this, item));
							}
						}						
					}
					else {
						RemoteInfoTask2 task = new RemoteInfoTask2(callback);
						trackInfoTask = task;
						
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, only the error toast is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorToastAlt(this));
				}
			}
		}
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets a fresh share intent each time the menu is created. Without
        // sharing, the item is removed.
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and a spinner requested earlier is shown on
		// it now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (startProgress) {
				showRefreshing();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}	
	
	final void updateControls() {
		// Nothing changes unless the service holds this playlist. The receivers call this on
		// Playing, so it is the common path for resyncing.
		if (audioService != null && isCurrentPlaylist()) {
			if (audioService.isActive()) {
				// The title is fetched only when the title view is not cached. playTrack and
				// onStop clear the cache to force this.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

                int currentPosition = audioService.getCurrentPosition();
				// A position of -1 shows 0:00.
				if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
				}
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        // Any earlier post is removed first, so at most one refresh is queued.
                        timeCurrent.removeCallbacks(refreshRunnable);
                        timeCurrent.postDelayed(refreshRunnable, 1000);
                    }
                }
			}
			else {
				setTimeText("0:00");
			}

			// Runs whether or not the service is active. A service that is not playing shows the
			// play button.
			updatePlayButtons(audioService.isPlaying());				
		}
	}

	void setTimeText(String text) {
		// The view is looked up lazily, because onStop clears some cached views.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	void setTrackTitle(String title) {
		this.statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// cache path for that URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachedFilePath(uri)).exists();
	}

	// Carries the service's current track and player state over to a newly loaded playlist
	// and hands that playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.refreshState();
				// When called from PlaylistManagerReceiver, playlist already equals newPlaylist
				// here, so both checks compare the service's list with the new one. If neither
				// holds, the service keeps its own playlist.
				if (!servicePlaylist.isIdentical(playlist) && !servicePlaylist.matches(newPlaylist)) {
					return;
				}
				else {
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// playing. Otherwise the item is looked up in the new list, first as an item
					// and then by URI. Example: the service plays the item at 2, the new list
					// holds it at 5, so the index becomes 5.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that was not found (-1) or is out of range leaves the new list's
					// current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// The playlist is handed over and persisted even when the service had no playlist
			// before.
			audioService.setPlaylist(newPlaylist);
			audioService.persistPlaylist();
		}
	}
}
