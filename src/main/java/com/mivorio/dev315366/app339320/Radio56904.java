/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives playback through
 * the bound audio service by sending it start-service intents whose actions come from the service.
 * The playlist is built at once from resource arrays, or, when those arrays describe an expandable
 * playlist, loaded or expanded by the playlist manager service. The manager's result arrives as a
 * broadcast and is applied by the playlist receiver. onStart binds the audio and cache services
 * and registers three receivers, and onStop saves, unbinds and unregisters them, so each start
 * pairs with one stop. Most controls check isPlaylistActive, which holds only while the service
 * owns the same playlist as the list. Scroll position, track-info dialog fields and the status
 * text survive recreation through the saved bundle and private preferences.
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

public class Radio56904 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * under StatusText, and the audio receiver compares it with the no-track string before
	 * clearing the title.
	 */
	String statusText;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list's scroll state goes both into the bundle and into listState, which onResume
		// consumes once.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Keeps the item whose info lookup is pending, so onCreate can tell that the track info is
		// being restored.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog shows and its scroll view exists;
		// otherwise onCreate reads the default 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Remembers a spinner request that came before the refresh menu item existed, and whether
		// that item is needed at all.
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	} 
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The control bar is a ViewStub inflated with the radio layout; with NO_ID as the inflated
		// id, the inflated view keeps the id from its own layout. If inflation gives nothing, the
		// stub is hidden.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// An IllegalArgumentException from the colour parser leaves the title in
						// its default colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		
		// Each button is looked up only if not already cached and gets this activity as click
		// listener, so onClick routes them by view id.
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
		
		// -1 marks a theme not yet resolved; the resolved id is then used for the action bar here
		// and in onStart.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themer.usesLogo(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.setImageResource(backgroundImage, getResources(), R.drawable.radio56904_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		boolean restoringTrackInfo;
		// restoringTrackInfo is true when a lookup was still pending or the dialog was showing;
		// either case changes the playlist load below.
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown at once; a null status leaves the layout's text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		
		// Cleared here, so the refreshes done during creation do not start the first track on
		// their own.
		pendingListRefresh = false;
		// When the manager is idle, an expandable playlist is requested from the saved JSON file
		// with a maximum age of 86400000 ms (one day); 0 is passed instead while track info is
		// showing or being restored. Any other playlist is built here from the resource arrays
		// with repeat off and shown straight away.
		if (!Radio56904_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio56904_track_types,
					R.array.Radio56904_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setFolder("Radio56904/radio_playlist_339320_315366_56904")
						.setTracks(this, R.array.Radio56904_track_files,
								R.array.Radio56904_track_titles,
								R.array.Radio56904_track_descriptions,
								R.array.Radio56904_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// The manager is busy with a playlist. On a fresh start the expandable flags are
			// computed here, while after recreation they already came from the bundle; a running
			// expansion gets its spinner back.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio56904_track_types, R.array.Radio56904_track_files);
			}
			if (Radio56904_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		
		// With STREAM_MUSIC the volume keys change media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AnalyticsHelper.onCreate(this);
		
		// Records the current screen rotation in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Menu item ids carry the raw row position and group ids carry the action;
		// onContextItemSelected adds listOffset to the id again, so the two must stay in step.
		// Group 6 opens track info, groups 1 to 3 set the ringtone, notification and alarm sound,
		// and group 4 shares; no item is added for an invalid index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, which isPhoneAvailable checks.
			if (ringtoneEnabled && isPhoneAvailable()) {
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
	
	@Override
	  protected Dialog onCreateDialog(int id) {
		// Dialog 0 comes from DialogFactory, 2 is the track-info dialog and 3 is the progress
		// dialog shown while its data is fetched; other ids go to the superclass.
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListenerRadio(this))
				.setOnCancelListener(new DialogCancelListenerRadio(this))
				.create();
			dialog = alertDialog;
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes through TaskCancelListenerRadio, which is given
			// the activity.
			Dialog.OnCancelListener listener = new TaskCancelListenerRadio(this);
			progressDialog.setOnCancelListener(listener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override 
	  protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only while showingTrackInfo is set. The title falls back to the
		// no-title string. Artist, album, year, shoutcast and description each show their heading,
		// divider line and text when non-empty and are set to GONE otherwise, so empty fields
		// leave no gap.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						
						// Posting defers ScrollToPositionRadio to the UI thread's queue, so it
						// runs after the current pass has laid out the newly visible text.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRadio(this, scrollView));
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
		} else if (id == 3) {
			AudioItem item = pendingTrackItem; // may have been set by context menu
			if (item == null) {
				if (handler != null) {
					handler.post(new TrackInfoErrorToastRadio(this));
				}
			} else {
				if (item.getSourceType().isLiveStream()) {
					pendingTrackItem = item;
					
					MetadataCallback7 callback = new MetadataCallback7(this, item);
					RemoteInfoTask newTask = new RemoteInfoTask(callback);
					trackInfoTask = newTask;
					newTask.execute(new String[]{item.getUri()});
				} else {
					pendingTrackItem = item;
					
					LookupCallback callback = new LookupCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask newTask = new AssetInfoTask(callback);
						trackInfoTask = newTask;
						try {
							String uri = item.getUri();
							
							// Prefix the playlist's asset folder, if any
							String baseFolder = playlist != null ? playlist.getFolder() : null;
							// Example: folder Radio56904/radio_playlist_339320_315366_56904 and
							// URI a.mp3 open Radio56904/radio_playlist_339320_315366_56904/a.mp3;
							// a null or empty folder opens the URI as given.
							if (baseFolder != null && !"".equals(baseFolder)) {
								uri = baseFolder + "/" + uri;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(uri);
							newTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							
							trackInfoTask = null;
							pendingTrackItem = null;
							
							if (handler != null) {
								handler.post(new ShowTrackInfoSimple(this, item));
							}
						}
					} else {
						RemoteInfoTask newTask = new RemoteInfoTask(callback);
						trackInfoTask = newTask;
						newTask.execute(new String[]{item.getUri()});
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		// For sharing tracks
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets its history file and the intent from createShareIntent, built
		// when the menu is created; with sharing off, the item is removed.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider) shareMenuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// For all the rest
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem is kept only when a refresh action is needed; a spinner that showRefreshing
		// requested while refreshItem was still null is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (showProgressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	  protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancels the info lookup, then drops the pending item, the service reference and the
		// background image's drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles clicks on the playback control buttons.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int itemId = view.getId();
			
			// Next and previous go to the service only while it plays this playlist. Otherwise the
			// playlist moves its own current index and the list redraws, or a toast reports that
			// there is no playlist. isPlaylistActive being true guarantees audioService is
			// non-null.
			if (itemId == R.id.next) {
				if (isPlaylistActive()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getNextAction(),
							null, Radio56904.this, service.getClass());
					startService(intent);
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
			} else if (itemId == R.id.prev) {
				if (isPlaylistActive()) {
					AudioService service = audioService;
					Intent intent = new Intent(service.getPreviousAction(),
							null, Radio56904.this, service.getClass());
					startService(intent);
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
			} else if (itemId == R.id.play) {
				// Play hands the list's playlist to the service first, then asks it to play the
				// current index (0 when there is no playlist) with player type 3. Nothing happens
				// before the service is bound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					
					Intent intent = new Intent(Radio56904.this.audioService.getPlayAction(),
							null, Radio56904.this, Radio56904.this.audioService.getClass());
					
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (itemId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(Radio56904.this.audioService.getPauseAction(),
							null, Radio56904.this, Radio56904.this.audioService.getClass());
					startService(intent);
				}
			} else if (itemId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(Radio56904.this.audioService.getStopAction(),
							null, Radio56904.this, Radio56904.this.audioService.getClass());
					startService(intent);
				}
			} else if (itemId == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE, starting from
				// getPlaylistMode, and shows a toast.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (itemId == R.id.indicator_repeat_box) {
				// Each tap moves on from the playlist's repeat mode: off, one track, all tracks.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Example: a playlist on ONE_TRACK moves to ALL_TRACKS; with no playlist the cycle
				// starts from OFF and sets ONE_TRACK.
				switch (mode) {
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
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// An item id of -1 goes to the superclass. Any other id is a row position from
		// onCreateContextMenu, turned into a playlist index by adding listOffset, and the group id
		// picks the action.
		int selectedPosition = item.getItemId();
		if (selectedPosition == -1) {
			result = super.onContextItemSelected(item);
		} else {
			selectedPosition += listOffset;
			
			int itemGroupId = item.getGroupId();
			switch (itemGroupId) {
			case 1:
				// Each sound action is gated by its flag again, and setItemAsSound does the checks
				// on storage, item and telephony.
				if (ringtoneEnabled) {
					setItemAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setItemAsSound(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setItemAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
			{
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);
						if (audioItem != null) {
							// The share text describes the chosen item; an empty description is
							// replaced by the listening-to string with the activity title.
							String content = buildTrackDescription(audioItem);
							if (content.length() == 0) {
								content = getString(R.string.listening_to, 
										ActionBarHelper.getActivityTitle(this, themeId));
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
			break;

			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(selectedPosition);
					if (item2 != null) {
						SourceType streamInfo = item2.getSourceType();
						if (streamInfo.isLiveStream()) {
							// Both branches store the item and show dialog 3, whose
							// onPrepareDialog picks the lookup by source type.
							pendingTrackItem = item2;
							showDialog(3);
						} else {
							pendingTrackItem = item2;
							showDialog(3);
						}
					}
				}
				break;
				
		    case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedPosition);
					// Groups 11 and 12 download a cacheable, non-live item, with autoplay on and
					// off respectively; without a bound cache service, the same request goes as a
					// DOWNLOAD intent to AudioCacheService.
					if (audioItem != null && audioItem.isCacheable()) {
						SourceType streamInfo = audioItem.getSourceType();
						if (!streamInfo.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, 
										this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
		    	break;

		    case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null && audioItem.isCacheable()) {
						SourceType streamInfo = audioItem.getSourceType();
						if (!streamInfo.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, 
										this.getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
		    	break;
				
			case 13:
				// Cancelling a download needs the bound cache service; otherwise nothing is done.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null) {
						audioCacheService.cancel(audioItem.getUri());
					}
				}
				break;
				
			case 14:
			case 15:
			{
				playTrack(selectedPosition);
				break;
			}

			case 16:
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds; autoplay is switched off before the service gets the pause or
				// stop action.
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSame(audioService.getPlaylist())
							&& playlist.isCurrentIndex(selectedPosition);
					
					if (isCurrent) {
						audioService.notifyPlaylistChanged();
						
						audioService.setAutoPlay(false);
						
						Intent pauseIntent = new Intent(audioService.getPauseAction(), 
								null, Radio56904.this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSame(audioService.getPlaylist())
							&& playlist.isCurrentIndex(selectedPosition);
					
					if (isCurrent) {
						audioService.notifyPlaylistChanged();
						
						audioService.setAutoPlay(false);
						
						Intent stopIntent = new Intent(audioService.getStopAction(), 
								null, Radio56904.this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			
			case 18:
				// Group 18 resets the cache status of the row's track to 0, first resetting the
				// service's track when that row is playing. The list redraws only if a status was
				// changed or the track was reset.
				if (audioService != null && playlist != null) {
					boolean updatePlaylist;
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
						audioService.notifyPlaylistChanged();
						
						audioService.setAutoPlay(false);
						
						audioService.resetTrack();
						
						if (audioCacheService != null) {
							audioCacheService.setCacheStatus(playlist.getTrackUri(selectedPosition), 0);
						}
						updatePlaylist = true;
					} else if (audioCacheService != null) {
						audioCacheService.setCacheStatus(playlist.getTrackUri(selectedPosition), 0);
						updatePlaylist = true;
					} else {
						updatePlaylist = false;
					}
					
					if (updatePlaylist) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19: // Delete from cache
			{
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, 
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
			}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		return result;
	}
	
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative sum, which only a negative listOffset could give, is not played; the
		// superclass still sees every click.
		int trackPosition = position + listOffset;
		
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
	    
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		// The repeat items act only with a playlist; the shuffle items work without one and pass
		// no toast text, so setPlaylistMode shows nothing.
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
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	// Selects the track that plays, or tells the user there is none.
    	case R.id.goto_current_track:
    		// isPlaylistActive ensures playlist is non-null before its current index is checked;
    		// the row selected is that index minus listOffset.
    		if (isPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
    			getListView().setSelection(playlist.getCurrentIndex() - listOffset);
    			handled = true;
    			break;
    		}
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		handled = true;
    		break;
    	case R.id.refresh:
    		// The scroll position is saved before expanding, so refreshList can restore it once
    		// the new playlist arrives.
    		saveListState();
    		expandPlaylist();
    		handled = true;
    		break;
    	case R.id.share:
    		Intent intent = createShareIntent();
    		startActivity(intent);
    		handled = true;
    		break;
    	case R.id.stop:
    		if (audioService != null) {
    			Intent stopIntent = new Intent(audioService.getStopAction(), 
    					null, Radio56904.this, audioService.getClass());
    			startService(stopIntent);
    		}
    		handled = true;
    		break;
		}
		
		// Unhandled items go to ActionBarHelper and then to the superclass, in that order.
		if (handled) {
			return true;
		} else if (ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		} else if (super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();
		
		// Stores the scroll position, player state and current index in preferences on every
		// pause.
		saveListState();
		
		retainingInstance = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are revisited: an EXPANDED status expands again, a SAVED one
		// reloads the file if it is no older than 86400000 ms, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Radio56904_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis;
				maxAgeMillis = 86400000;
				loadPlaylist(maxAgeMillis);
			}
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// The bundle's list state is applied once; later resumes rely on the position that
		// refreshList reads from preferences.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	    
		// playerType is read from the preferences on every start.
		playerType = 
				PodcastPreferences
					.getDefaultPlayMode(this);

	    // serviceBinding stops a second bind while one is pending; onStop clears both flags after
	    // unbinding. The start intent sets player type 3, as the play button does.
	    if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = 
					new Intent("com.mivorio.dev315366.app339320.audio.action.START", 
							null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    }
	    // The cache service is bound with a plain intent unless it is already bound.
	    if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so start and stop keep one registration per receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio56904$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Radio56904$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.playlistManagerReceiver = new Radio56904$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		
		// Refreshes the controls now; with no service bound yet it does nothing.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio56904_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// The cache refresh task started by refreshList is cancelled.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {	
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		// Stops the once-a-second position updates. The title view and seek bar are dropped so
		// they are looked up again, and until then the receiver updates only the time text.
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		
		// Clears any spinner request so it does not come back with the next menu.
		hideRefreshing();
		
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * When true, the next refreshList starts track 0 if the service is uninitialized, or stopped
	 * on another playlist, then clears the flag.
	 */
	boolean pendingListRefresh;
	
	/**
	 * Formats the title with artist, album and year in brackets, joined by commas, adds the URI
	 * when the item shares it, and wraps the result in the listening-to string. Example: title
	 * Song, no artist, album Live and year 1999 give Song (Live, 1999). An item without a title
	 * uses its URI, or an empty name if that is empty; a null item gives an empty name.
	 */
	private String buildTrackDescription(AudioItem item) {
		String trackName = "";
		if (item != null) {
			trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();
				
				boolean isArtistAvailable = 
						(trackArtist != null && trackArtist.length() > 0);
				boolean isAlbumAvailable = 
						(trackAlbum != null && trackAlbum.length() > 0);
				boolean isYearAvailable = 
						(trackYear != null && trackYear.length() > 0);

				if (isArtistAvailable || isAlbumAvailable || isYearAvailable) {
					trackName += " (";
					
					if (isArtistAvailable) {
						trackName += trackArtist;
						if (isAlbumAvailable) {
							trackName += ", " + trackAlbum;
						}
						if (isYearAvailable) {
							trackName += ", " + trackYear;
						}
					} else {
						if (isAlbumAvailable) {
							trackName += trackAlbum;
							if (isYearAvailable) {
								trackName += ", " + trackYear;
							}
						} else {
							if (isYearAvailable) {
								trackName += trackYear;
							}
						}
					}
					
					trackName += ")";
				}
				
				// Only a titled item gets its shared URI appended after a space.
				if (item.isUriShared()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			} else {
				trackName = item.getUri();
				if (trackName == null || trackName.length() <= 0) {
					trackName = "";
				} else {
					trackName = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackName);
	}
	
	/**
	 * Asks SetRingtoneService to use the item at selectedPosition as a ringtone, notification or
	 * alarm sound. It needs mounted external storage, a playlist, a valid index and a non-live
	 * item, and a ringtone also needs telephony; each failure shows its own toast. The service
	 * answers with the broadcasts that SetRingtoneReceiver listens for.
	 */
	private void setItemAsSound(int selectedPosition, int ringtoneType) {
		String sdCardStatus = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(selectedPosition)) {
					item = playlist.getItem(selectedPosition);
				}
				if (item != null) {
					SourceType streamInfo = item.getSourceType();
					if (streamInfo.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Ringtones can only be set on devices with telephony
						if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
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
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the one shown instead of queueing; null or
	 * empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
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
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than
	 * maxAgeMillis. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * the receiver expand the playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.LOAD", null,
				this, Radio56904_PlaylistManager.class);
		String fileName = "Radio56904_playlist.json";
		intent.putExtra(
				"com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", 
				fileName);
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * True when the resource arrays describe an expandable playlist; it chooses loading, expanding
	 * and saving through the manager over a playlist built in onCreate.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Set when showRefreshing runs before refreshItem exists; onCreateOptionsMenu then shows the
	 * spinner.
	 */
	private boolean showProgressWhenReady;

	private boolean retainingInstance;
	
	private Parcelable listState;

	/**
	 * Added to a list row position to get the playlist index, and subtracted for the reverse; it
	 * stays 0 unless assigned.
	 */
	private int listOffset;
	
	private Radio56904$SetRingtoneReceiver setRingtoneReceiver;
	
  /**
   * Creates the PlaylistAdapter on the first call and afterwards only gives it the current
   * playlist. It then scrolls to the position saved by saveListState, or to 0 and 0 if none was
   * saved. Every call also builds and starts a new cache refresh task, and a null view makes it do
   * nothing.
   */
  void refreshList(ListView playlistView) {
		if (playlistView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_radio56904));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
	
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Example: with the flag set and a service that is stopped on a different playlist,
			// track 0 starts.
			if (pendingListRefresh && playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSame(audioService.getPlaylist());
				if (audioService.isUninitialized() || (audioService.isStopped() && !isCurrent)) {
					playTrack(0);
				}
				pendingListRefresh = false;
			}
			
			buildCacheRefreshTask();
			executeTask();
		}
	}
	
	// The cache refresh task that refreshList starts and onStop cancels.
	void buildCacheRefreshTask() {
		pendingTask = new CacheRefreshTaskRadio();
		pendingTask.radio = this;
	}
	
	/**
	 * Runs the task stored by buildCacheRefreshTask, which must be called first.
	 */
	void executeTask() {
		pendingTask.execute();
	}
  
boolean hasPendingUpdate = false;
/**
 * Feature switches for the context menu and the share action; only the context-menu share starts
 * enabled.
 */
private boolean ringtoneEnabled = false;
private boolean notificationEnabled = false;
private boolean alarmEnabled = false;
private boolean shareEnabled = true;
private boolean shareMenuEnabled = false;

  boolean showingTrackInfo;
  
  /**
   * Gives the display name for a RingtoneManager sound type; any other type throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    String soundTypeString;
    switch (soundType) {
    case RingtoneManager.TYPE_RINGTONE:
      soundTypeString = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      soundTypeString = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      soundTypeString = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return soundTypeString;
  }
  
  /**
   * The playlist shown in the list; the playlist receiver replaces it after a load or expansion.
   */
  Playlist playlist;
  
private static boolean debugEnabled = true;

  private boolean serviceBinding = false;

/**
 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
 */
private boolean needRefreshAction;

  private static ThemeHelper themer = new ThemeHelper();

  private View trackInfoView;
  
  /**
   * The running track-info lookup, cancelled in onDestroy.
   */
  TrackInfoTask trackInfoTask;

  private CacheRefreshTaskRadio pendingTask;

  PendingTask pendingContextMenuTask;
  
  /**
   * -1 until onCreate resolves the theme.
   */
  int themeId = -1;

  private SourceType playerType = SourceType.STREAM;
  
  /**
   * Builds a plain-text ACTION_SEND intent. With a service that has a track, the text is the
   * listening-to string around the now-playing text (left out when empty or the no-track string),
   * plus the item's URI when it is shared. Otherwise the text describes the playlist's current
   * item, and if it is still empty the activity title is used. Example: now playing Song with a
   * shared URI gives the listening-to text for Song, a space and the URI.
   */
  private Intent createShareIntent() {
  	String nowPlayingText = "";
  	if (audioService != null && audioService.hasTrack()) {
  		String trackTitle = audioService.getNowPlayingText();
  		if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
  		  nowPlayingText = getString(R.string.listening_to, trackTitle);
  		}
  		
  		AudioItem audioItem = audioService.getCurrentItem();
  		if (audioItem != null && audioItem.isUriShared()) {
  			if (nowPlayingText.length() > 0) {
  				nowPlayingText += " ";
  			}
  			nowPlayingText += audioItem.getUri();
  		}
  	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
  		nowPlayingText = buildTrackDescription(playlist.getCurrentItem());
  	}
  	if (nowPlayingText.length() == 0) {
  		nowPlayingText = 
  				getString(R.string.listening_to, 
  						ActionBarHelper.getActivityTitle(this, themeId));
  	}
	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
	return intent;
}
  
  private MenuItem refreshItem;
  /**
   * Puts a progress view into the refresh item, or records the request until onCreateOptionsMenu
   * creates the item.
   */
  private void showRefreshing() {
  	if (refreshItem != null) {
  		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
  		showProgressWhenReady = false;
  	} else {
  		showProgressWhenReady = true;
  	}
  }
  /**
   * Removes the progress view and drops any pending spinner request.
   */
  final void hideRefreshing() {
  	if (refreshItem != null) {
  		refreshItem.setActionView(null);
  	}
  	showProgressWhenReady = false;
  }

  private int displayRotation = -1;

/**
 * Connections passed to bindService in onStart and playTrack, and to unbindService in onStop.
 */
private ServiceConnection audioConnection = new AudioServiceConnection13(Radio56904.this);

private ServiceConnection cacheConnection = new CacheServiceConnection31(Radio56904.this);
  
int trackInfoScrollY;
  
/**
 * Posts the track-info error and fallback runnables.
 */
private final Handler handler = new Handler();

/**
 * Track-info dialog texts, saved in the bundle and shown by onPrepareDialog.
 */
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;

private Toast statusToast = null;

/**
 * Tells onStart and playTrack whether to bind and onStop whether to unbind; it is cleared in
 * onStop.
 */
boolean serviceBound = false;

  private ImageView backgroundImage;
  
  /**
   * Shows the pause button while this playlist is playing and the play button otherwise; the
   * buttons are found lazily in case onCreate found none.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
  	boolean useStopButton = isPlaying && isPlaylistActive();

  	if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (useStopButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (useStopButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
  }
  
  /**
   * Sets the mode on the list's playlist and on the service's playlist, stores the mode name under
   * PLAYLIST_MODE in shared preferences, and shows toastText when it is non-empty.
   */
  private void setPlaylistMode(PlaylistMode mode, String toastText) {
  	if (playlist != null) { 
  		playlist.setPlaylistMode(mode);
  	}
  	Playlist currentPlaylist = null;
  	if (audioService != null) {
  		currentPlaylist = audioService.getPlaylist();
  	}
  	if (currentPlaylist != null) {
  		currentPlaylist.setPlaylistMode(mode);
  	}
  	
  	SharedPreferences prefs = 
  			getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
  	if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
  	}
  }
  /**
   * Follows the same pattern for repeat: the service, the list's playlist, and REPEAT_MODE in the
   * same preferences file.
   */
  private void setRepeatMode(RepeatMode mode, String toastText) {
  	if (audioService != null) {
  		audioService.setRepeatMode(mode);
  	}
  	if (playlist != null) {
  		playlist.setRepeatMode(mode);
  	}
  	
		SharedPreferences prefs = 
				getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
  	}
  }

  /**
   * Item whose info is being looked up; it is set by the context menu, used by dialog 3 and saved
   * across recreation.
   */
  AudioItem pendingTrackItem;

  TextView currentTimeView;
  
  private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

  // Hands the new playlist to the audio service, keeping its current track and state
  void updateTrackList(Playlist newPlaylist) {
	// There are three cases when the service already has a playlist. If it matches the list's
	// playlist, only the player state is copied. If it is the same as the new one, the current
	// track is carried over. Otherwise the method returns without handing over. Example: the
	// service plays an item stored at index 3 of its playlist that sits at 5 in the new one;
	// indexOf gives 5, or indexOfUri does when only the URI matches, and index 5 becomes current.
	if (audioService != null && newPlaylist != null) {
		Playlist currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null) {
			Playlist.beginUpdate();
			if (!currentPlaylist.matches((Object) playlist)) {
				if (!currentPlaylist.isSame(newPlaylist)) {
					return;
				}
				int currentTrackIndex = currentPlaylist.getCurrentIndex();
				// The stored index is kept only if it still points at the service's current item;
				// otherwise it is searched for again, and an index of -1 or out of range is not
				// set.
				if (currentTrackIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
					AudioItem currentTrack = audioService.getCurrentItem();
					if (currentTrack != null) {
						currentTrackIndex = newPlaylist.indexOf(currentTrack);
						if (currentTrackIndex == -1) {
							currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
						}
					} else {
						currentTrackIndex = -1;
					}
				}
				
				if (newPlaylist.isValidIndex(currentTrackIndex)) {
					newPlaylist.setCurrentIndex(currentTrackIndex);
				}
			}
			newPlaylist.setPlayerState(audioService.getState());
		}
		audioService.setPlaylist(newPlaylist);
		audioService.notifyPlaylistChanged();
	}
  }
  
  /**
   * The intent carries only the file name, so the playlist is placed in the manager's static slot
   * before the service is started.
   */
  final void savePlaylist() {
  	Intent intent = 
  			new Intent("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.SAVE",
  			null, Radio56904.this, Radio56904_PlaylistManager.class);
  	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56904_playlist.json");
  	Radio56904_PlaylistManager.setCurrentPlaylist(playlist);
  	startService(intent);
  }

  /**
   * Builds an empty playlist with its folder and modes, places it in the manager's slot, and
   * passes the resource array ids, the file name and a save-after-expanding flag. The
   * PLAYLIST_EXPANDED or ERROR broadcast later hides the spinner shown here. If the builder
   * returns null, a toast is shown and the current playlist is listed again.
   */
  final void expandPlaylist() {
  	Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56904.PlaylistManager.action.EXPAND", null,
  			getApplicationContext(), Radio56904_PlaylistManager.class);
  	Playlist newPlaylist = new PlaylistBuilder(this).setFolder("Radio56904/radio_playlist_339320_315366_56904")
  			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
  			.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
  	if (newPlaylist != null) {
  		Radio56904_PlaylistManager.setCurrentPlaylist(newPlaylist);
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
  				R.array.Radio56904_track_files);
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
  				R.array.Radio56904_track_titles);
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
  				R.array.Radio56904_track_descriptions);
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
  				R.array.Radio56904_track_types);
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME",
  				"Radio56904_playlist.json");
  		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
  		startService(intent);
  		showRefreshing();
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
  	return mode;
  }

  /**
   * Always OFF; the receiver applies it to every loaded or expanded playlist.
   */
  static RepeatMode getRepeatMode() {
  	return RepeatMode.OFF;
  }

  /**
   * Saves the first visible row and its pixel offset from the top (0 when no row is laid out), so
   * refreshList can restore the exact scroll. With a playlist, its player state name and current
   * index are saved too.
   */
  private void saveListState() {
  	int firstVisiblePosition = getListView().getFirstVisiblePosition();
  	View firstChild = getListView().getChildAt(0);
  	int top = firstChild == null ? 0 : firstChild.getTop();
  	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
  	if (prefs != null) {
  		SharedPreferences.Editor ed = prefs.edit();
  		if (ed != null) {
  			ed.putInt("listIndex", firstVisiblePosition);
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
   * Acts only while the service plays this playlist. The title is set only when the title view is
   * not yet found, which playTrack forces by clearing it. A position of -1, or no track, shows
   * 0:00. While playing, positionUpdater is removed and reposted 1000 ms later, so only one update
   * is pending.
   */
  final void updateNowPlaying() {
  	if (audioService != null && isPlaylistActive()) {
  		if (audioService.hasTrack()) {
  			if (trackTitleView == null) {
  				setTrackTitle(audioService.getNowPlayingText());
  			}
  			
  			int pos = audioService.getPosition();
  			if (pos != -1) {
  				String timeStr = TimeFormatter.format(pos);
  				setCurrentTime(timeStr);
  			} else {
  				setCurrentTime("0:00");
  			}
  			
  			if (audioService.isPlaying() && currentTimeView != null) {
  				currentTimeView.removeCallbacks(positionUpdater);
  				currentTimeView.postDelayed(positionUpdater, 1000L);
  			}
  		} else {
  			setCurrentTime("0:00");
  		}
  		
  		updatePlayPauseButtons(audioService.isPlaying());
  	}
  }

  boolean refreshControls() {
  	return true;
  }

  /**
   * Drops the cache service reference; isCached then returns false, and the cache actions fall
   * back to intents.
   */
  void releaseCacheState() {
  	audioCacheService = null;
  }

  // Clear the track-info task, the item it was fetched for, and the dialog's scroll offset.
  void clearTrackInfoLoader() {
  	trackInfoTask = null;
  }

  void clearTrackInfoReference() {
  	pendingTrackItem = null;
  }

  void resetInfoDialog() {
  	trackInfoScrollY = 0;
  }

  /**
   * True only with a bound cache service, a non-empty URI and an existing file at the cache path
   * the service gives for it.
   */
  boolean isCached(String uri) {
  	return audioCacheService != null && uri != null && uri.length() > 0
  			&& new File(audioCacheService.getCachePath(uri)).exists();
  }

  private Radio56904$AudioServiceReceiver audioServiceReceiver;

  private Radio56904$PlaylistManagerReceiver playlistManagerReceiver;
  
  private TextView trackTitleView;
  
  SeekBar seekBar;
  
  /**
   * Runnable that updateNowPlaying posts to the time view and onStop removes from it.
   */
  Runnable positionUpdater = new ProgressUpdater11(this);

  /**
   * The time view is found on first use; without it the text is dropped.
   */
  void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
  
  /**
   * statusText is updated before the view lookup, so the text is saved even while the view is
   * missing.
   */
  void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Ticker behind the blinking time display; the receiver starts it for a paused player and
	 * stops it for other states.
	 */
	ProgressTicker2 progressTimer = 
  		new ProgressTicker2(new BlinkRunnable15(this));

	// Stops the blinking of the time display and leaves it visible
	void stopBlinking() {
		// Does nothing until the time view has been found.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Finds the seek bar again if onStop dropped it, then sets the progress and the time to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Makes selectedPosition current. Then, when the adapter holds an item there and the service
	 * is bound, it hands the playlist to the service with autoplay off and asks it to play that
	 * index. It needs a list adapter, which refreshList sets. The same intent binds the service if
	 * it is not bound yet; otherwise the controls refresh at once.
	 */
	private void playTrack(final int selectedPosition) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedPosition);
		}
		
		if ((AudioItem) getListAdapter().getItem(selectedPosition) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();

			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio56904.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX",
					selectedPosition);
			startService(intent);

			// Force track title to be set if necessary
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

/**
 * True only when the service is bound and holds the same playlist as the list; most controls and
 * receivers check it.
 */
final boolean isPlaylistActive() {
	return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
}

  AudioService audioService;

  boolean cacheServiceBound;

  AudioCacheService audioCacheService;
  
  /**
   * Any phone type but PHONE_TYPE_NONE counts as telephony, and a device without a telephony
   * manager is treated as having one.
   */
  private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) 
				this.getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = true;
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}
}
