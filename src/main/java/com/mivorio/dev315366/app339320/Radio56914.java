/*
 * Shows a radio playlist in a list screen and lets the user play, pause, stop and step through it
 * by sending intents to a bound audio service, while a bound cache service handles per-track
 * downloads and stored progress. The playlist is either built at once from resource arrays or,
 * when expandable, loaded or expanded by a playlist manager service, which hands the result back
 * through a static holder and a broadcast caught by PlaylistManagerReceiver. onStart binds both
 * services and registers three receivers, and onStop undoes each of these steps, so the two must
 * stay paired. The fields playlist, audioService, audioCacheService and the cached views are
 * shared by the activity and its nested receivers. Playback broadcasts update the title, time,
 * seek bar and play/pause buttons only while the service is playing this activity's own playlist.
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
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Display and play a playlist.
 */
public class Radio56914
		extends SherlockListActivity
		implements OnClickListener {

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog, and onPrepareDialog fills the
	 * track info view or, for DIALOG_GETTING_TRACK_INFO, starts the task that fetches the info.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean debugEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar should use a logo for the
	 * "list" screen.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();

	/**
	 * Starts as STREAM and is overwritten from PodcastPreferences on every onStart.
	 */
	private SourceType mediaType = SourceType.STREAM;

	/* package */ Playlist playlist;

	/**
	 * Set only when the track info dialog is created; onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll view's offset.
	 */
	private View trackInfoView;
	/**
	 * The view fields are looked up lazily and can be reset to null (onStop, playTrack) so the
	 * next lookup finds the current layout again.
	 */
	private TextView trackTitleView;
	/* package */ TextView currentTimeView;
	/* package */ SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/* package */ AudioService audioService;
	/* package */ AudioCacheService audioCacheService;

	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Both connection objects are built with this activity; they are bound in onStart and unbound
	 * in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection56914(this);
	/* package */ boolean serviceConnected = false;
	/**
	 * Stops onStart from binding the audio service a second time while a bind is still pending;
	 * onStop clears it only after a bind has connected.
	 */
	private boolean bindingInProgress = false;
  /**
   * Each receiver is non-null only while registered; onStart registers only a null one and onStop
   * unregisters and nulls it, so each is registered at most once.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

	/* package */ int themeId = -1;
	/**
	 * Set by onRestoreInstanceState and applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
  /**
   * Added to a list view position to get a playlist index, and subtracted again when scrolling to
   * the current track.
   */
  private int listOffset;
  /**
   * With this false, onCreateOptionsMenu removes the share action; shareEnabled separately gates
   * the Share context menu entry.
   */
  private boolean shareMenuEnabled = false;
  private boolean shareEnabled = true;
  /* package */ boolean serviceActive = false;
  /**
   * Holds the refresh menu item only when needRefreshAction was true at menu creation; null
   * otherwise, in which case refresh progress is deferred through showRefreshProgress.
   */
  private MenuItem refreshMenuItem;
  /**
   * These three flags gate both adding the ringtone, notification and alarm context entries and
   * acting on them.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  /* package */ boolean startPlaybackPending;
  /* package */ boolean dialogPending;
  /**
   * Created with the activity, so its runnables run on the thread that constructed it; used to
   * deliver track info results and errors after onPrepareDialog returns.
   */
  private final Handler handler = new Handler();
  /* package */ boolean showingTrackInfo;
  /* package */ AudioItem trackInfoItem;
  /* package */ String trackInfoTitle;
  /* package */ String trackInfoAlbum;
  /* package */ String trackInfoArtist;
  /* package */ String trackInfoYear;
  /* package */ String trackInfoShoutcast;
  /* package */ String trackInfoDescription;
  /* package */ TrackInfoTask trackInfoTask;
  /* package */ int trackInfoScrollY;
  /* package */ PendingTask playlistLoadTask;
  /**
   * Created and started by each updateListAdapter call and cancelled in onStop.
   */
  private PlaylistCacheSyncTask loadTask;
  /**
   * needRefreshAction, playlistExpandable and showRefreshProgress are written in
   * onSaveInstanceState and read back in onCreate, so they survive recreation.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  private boolean showRefreshProgress;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configurationChanging = false;

	/* package */ String statusText;
  /**
   * Created once and reused, so a new status message replaces the text of the showing toast
   * instead of queueing a second toast.
   */
  private Toast statusToast = null;

	/* package */ ProgressTicker2 positionUpdater = new ProgressTicker2(new BlinkRunnable(this));
	/* package */ Runnable positionRunnable = new ProgressRunnable(this);

	/**
	 * Pause is shown only when the service is playing and its playlist is this one; in every other
	 * case Play is shown. Buttons are looked up on first use and skipped if the layout lacks them.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		final boolean mine = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (mine) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (mine) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the share or status text for a track. Example: title "Song", author "A", no company,
	 * publisher "P" gives "Song (A, P)"; a URL item then gets " " plus its URI appended. The
	 * parenthesised part appears only when at least one credit is non-empty.
	 */
	private String getItemDescription(AudioItem selected) {
		String description = "";
		if (selected != null) {
			description = selected.getTitle();
			if (description != null && description.length() > 0) {
				final String author = selected.getAuthor();
				final String company = selected.getCompany();
				final String publisher = selected.getPublisher();
				final boolean hasAuthor = author != null && author.length() > 0;
				final boolean hasCompany = company != null && company.length() > 0;
				final boolean hasPublisher = publisher != null && publisher.length() > 0;
				if (hasAuthor || hasCompany || hasPublisher) {
					description += " (";
					if (hasAuthor) {
						description += author;
						if (hasCompany) {
							description += ", " + company;
						}
						if (hasPublisher) {
							description += ", " + publisher;
						}
					} else if (hasCompany) {
						description += company;
						if (hasPublisher) {
							description += ", " + publisher;
						}
					} else if (hasPublisher) {
						description += publisher;
					}
					description += ")";
				}
				// Only items with a non-empty title reach this branch, so description is never
				// empty here and the space is always added.
				if (selected.isUrl()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += selected.getUri();
				}
			} else {
				// With no title, the URI alone is used; a null or empty URI leaves the description
				// empty.
				String filename = selected.getUri();
				if (filename == null || filename.length() <= 0) {
					description = "";
				} else {  // Use filename as a last resort.
					description = selected.getUri();
				}
			}
		}
		// Every path, including a null item, goes through the listening_to format string, so the
		// caller always gets the formatted sentence.
		description = getString(R.string.listening_to, description);
		return description;
	}

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the index is valid, the
   * item is not a live stream and, for the ringtone type only, that the device has a phone; each
   * failure shows its own long toast. On success the work is handed to SetRingtoneService with the
   * item, playlist folder and type, whose outcome comes back through SetRingtoneReceiver.
   */
  private void setAsRingtone(int selectedItem, int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      AudioItem selected = null;
      if (playlist != null) {
        if (playlist.isValidIndex(selectedItem)) {
          selected = playlist.getItem(selectedItem);
        }
        if (selected != null) {
          if (selected.getMediaPlayerType().isLiveStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG).
                show();
          } else {
            // Only TYPE_RINGTONE needs telephony; notification and alarm sounds may be set on any
            // device.
            if (!isCellPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(
                  this,
                  R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).
                  show();
            } else {
              Intent setRingtoneIntent = new Intent(this, com.mivorio.dev315366.app339320.SetRingtoneService.class);
              setRingtoneIntent.putExtra(
                  "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM",
                  selected);
              setRingtoneIntent.putExtra(
                  "com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              setRingtoneIntent.putExtra(
                  "com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE",
                  ringtoneType);
              startService(setRingtoneIntent);
            }
          }
        } else {
          Toast.makeText(
              this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).
              show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
          Toast.LENGTH_LONG).
          show();
    }
  }

  /* package */ final PlaylistMode getPlaylistMode() {
    // Prefers this activity's playlist, then the audio service's mode, and falls back to
    // SEQUENTIAL when neither exists.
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
   * Applies the mode to the service and to this playlist, then stores its enum name under
   * REPEAT_MODE in the shared "AudioActivity" preferences with a synchronous commit. A null or
   * empty description skips the toast, which the options menu uses.
   */
  private void setRepeatMode(RepeatMode repeatMode, String repeatDescription) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (repeatDescription != null && repeatDescription.length() > 0) {
      showToast(repeatDescription);
    }
  }

  /**
   * The mode is set on this playlist and separately on whatever playlist the service currently
   * holds, since the two can differ; the enum name is stored under PLAYLIST_MODE in the same
   * preferences file.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String shuffleDescription) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }
    Playlist audioServicePlaylist = null;
    if (audioService != null) {
      audioServicePlaylist = audioService.getPlaylist();
    }
    if (audioServicePlaylist != null) {
      audioServicePlaylist.setPlaylistMode(playlistMode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    if (shuffleDescription != null && shuffleDescription.length() > 0) {
      showToast(shuffleDescription);
    }
  }

  /**
   * Ignores null or empty messages, so callers may pass either to mean "no toast".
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

  /* package */ final boolean isPlayingPlaylist() {
    // False whenever the service is unbound or no playlist is loaded; otherwise decided by
    // Playlist.isSame against the service's playlist.
    boolean result = false;
    if (audioService != null && playlist != null) {
      result = playlist.isSame(audioService.getPlaylist());
    }
    return result;
  }

  /**
   * Counts the device as a phone when it has any phone type other than NONE, and also when no
   * TelephonyManager is returned.
   */
  private boolean isCellPhone() {
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
   * current item's URI when it is a URL. With no current service track it describes the playlist's
   * current item; an empty result falls back to "listening to" plus the activity title.
   */
  private Intent createShareIntent() {
    // Compose description
    String description = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String nowPlayingText = audioService.getNowPlayingText();
      if (nowPlayingText != null && nowPlayingText.length() > 0 &&
          !nowPlayingText.equals(getString(R.string.no_track))) {
        description = getString(R.string.listening_to, nowPlayingText);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null && audioItem.isUrl()) {
        if (description.length() > 0) {
          description += " ";
        }
        description += audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      description = getItemDescription(playlist.getCurrentItem());
    }
    if (description.length() == 0) {
      description = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(
        android.content.Intent.EXTRA_TEXT,
        description);
    return intent;
  }

  /**
   * If the menu is not built yet, the request is remembered in showRefreshProgress and applied by
   * onCreateOptionsMenu.
   */
  private void showRefreshAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      showRefreshProgress = false;
    } else {
      showRefreshProgress = true;
    }
  }

  /* package */ final void hideRefreshAction() {
    // Also clears the deferred flag, so a menu created later will not start the progress
    // indicator.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    showRefreshProgress = false;
  }

  /* package */ final void updatePlaybackUi() {
    // Does nothing unless the service is playing this playlist. While playing, positionRunnable is
    // re-posted one second ahead; removing it first keeps repeated calls from stacking several
    // pending updates.
    if (audioService != null && isPlayingPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        // The title is written only when the title view has not been looked up yet; onStop and
        // playTrack reset the view to null so the next call refreshes the title.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int position = audioService.getPosition();
        // A position of -1 means the service has none yet, shown as "0:00".
        if (position != -1) {
          setCurrentTimeText(TimeFormatter.format(position));
        } else {
          setCurrentTimeText("0:00");
        }
        if (audioService.isPlaying()) {
          if (currentTimeView != null) {
            currentTimeView.removeCallbacks(positionRunnable);
            currentTimeView.postDelayed(positionRunnable, 1000);
          }
        }
      } else {
        setCurrentTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Looks the view up on first use and silently skips layouts without a time view.
   */
  private void setCurrentTimeText(String currentTimeText) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTimeText);
    }
  }

  private void setTrackTitle(String nowPlayingText) {
    // statusText is kept even if no title view exists, because onSaveInstanceState stores it and
    // onCreate re-applies it.
    statusText = nowPlayingText;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(nowPlayingText);
    }
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
    // The tracker is told before the default back handling finishes the activity.
    LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
				  // The service is given this playlist before the play intent, so the requested
				  // track index refers to this list.
				  audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();
          final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Without a playlist, index 0 is sent.
          final int item = (playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", item);
          intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
          startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, Previous is sent to the service;
				// otherwise only the playlist's own selection moves and the list redraws, without
				// starting playback.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between SHUFFLE and SEQUENTIAL based on the resolved mode, with a toast
        // describing the new state.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (id == R.id.indicator_repeat_box) {
        // The box cycles the playlist's repeat mode: off, one track, all tracks.
        RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (currentMode) {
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
    boolean result = false;
    int selected = item.getItemId();
    if (selected != -1) {
      // Converts to a playlist index; for example list position 3 with listOffset 0 gives index 3.
      selected += listOffset;
      switch (item.getGroupId()) {
        case 1:
          // Handled groups return true even when the matching feature flag is off and nothing is
          // done.
          if (ringtoneEnabled) {
            setAsRingtone(selected, RingtoneManager.TYPE_RINGTONE);
          }
          result = true;
          break;
        case 2:
          if (notificationSoundEnabled) {
            setAsRingtone(selected, RingtoneManager.TYPE_NOTIFICATION);
          }
          result = true;
          break;
        case 3:
          if (alarmSoundEnabled) {
            setAsRingtone(selected, RingtoneManager.TYPE_ALARM);
          }
          result = true;
          break;
        case 4:
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              // Builds the share intent for the pressed row, not the current track; a missing item
              // or playlist shows an error toast and starts nothing.
              AudioItem audioItem = playlist.getItem(selected);
              if (audioItem != null) {
                String description = getItemDescription(audioItem);
                if (description.length() == 0) {
                  description = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    description);
              } else {
                Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).
                    show();
              }
            } else {
              Toast.makeText(this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG).
                  show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          result = true;
          break;
        case 6: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(selected);
            if (audioItem != null) {
              audioItem.getMediaPlayerType().isLiveStream();
              // Remembering the item before showing the dialog is required: onPrepareDialog reads
              // trackInfoItem to choose and start the fetch.
              trackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          result = true;
          break;
        }
        case 11:
          // Group 11 downloads a cacheable, non-live track and asks for autoplay; group 12 below
          // is the same with false. Without a bound cache service, a DOWNLOAD intent carrying the
          // URI and AUTOPLAY flag starts the service instead.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(selected);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getMediaPlayerType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, true);
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          result = true;
          break;
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(selected);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getMediaPlayerType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, false);
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          result = true;
          break;
        case 13:
          // Cancelling needs the bound cache service; there is no intent fallback for it.
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(selected);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          result = true;
          break;
        case 14:
          // Groups 14 and 15 both play the selected track.
          playTrack(selected);
          result = true;
          break;
        case 15:
          playTrack(selected);
          result = true;
          break;
        case 16:
          // Pause acts only if the row is the current track of the playlist the service is
          // playing; autoplay is turned off before the pause intent is sent. Group 17 does the
          // same for stop.
          if (audioService != null && playlist != null) {
            if (playlist.isSame(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(selected)) {
              audioService.notifyPlaylistChanged();
              audioService.setAutoPlay(false);
              Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            }
          }
          result = true;
          break;
        case 17:
          if (audioService != null && playlist != null) {
            if (playlist.isSame(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(selected)) {
              audioService.notifyPlaylistChanged();
              audioService.setAutoPlay(false);
              Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            }
          }
          result = true;
          break;
        case 18:
          // Resets the track's stored progress to 0, keyed by getItemKey. For the current service
          // track it also rewinds playback; for any other row it needs the cache service. The list
          // is redrawn only when one of these happened.
          if (audioService != null && playlist != null) {
            boolean changeInfo = false;
            if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(selected)) {
              audioService.notifyPlaylistChanged();
              audioService.setAutoPlay(false);
              audioService.rewind();
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemKey(selected), 0);
              }
              changeInfo = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemKey(selected), 0);
              changeInfo = true;
            }
            if (changeInfo) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          result = true;
          break;
        case 19:
          // Deletes the cached file through the bound service or, if unbound, through a DELETE
          // intent with the track URI.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(selected);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCache(audioItem.getUri());
              } else {
                Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          result = true;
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

  /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen: inflates the radio controls, wires buttons, applies the theme,
		// restores saved state and then either builds the playlist from resources or asks the
		// playlist manager for it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
    // The stub receives the radio controls layout; if inflation yields no view the stub is hidden.
    ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
    if (musicControlsView != null) {
      musicControlsView.setLayoutResource(R.layout.radio_controls);
      musicControlsView.setInflatedId(View.NO_ID);
      View controlsView = musicControlsView.inflate();
      if (controlsView == null) {
        musicControlsView.setVisibility(View.GONE);
      } else {
        TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            // A parse failure is caught, leaving the layout's own text colour.
            trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
		// Play, Pause and Stop all route to onClick; Prev and Next are not wired here.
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
    // -1 means no theme chosen yet; it is then taken from ActionBarHelper.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, themeProvider.usesLogo(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
		// Enables onCreateContextMenu for long presses on playlist rows.
		registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      BitmapLoader.loadBitmapInto(
          backgroundImage,
          getResources(),
          R.drawable.radio56914_background_image);
    }
    View transparencyView = findViewById(R.id.background_frosting);
    if (transparencyView != null) {
      transparencyView.setBackgroundColor(0x7f333333);
    }
    // True when a track info fetch was still pending when state was saved; it forces a fresh
    // playlist load below.
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        restoringTrackInfo = true;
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
    // Cleared so the first updateListAdapter call does not auto-play track 0.
    startPlaybackPending = false;
    if (!Radio56914_PlaylistManager.isLoadingOrExpanding(this)) {
      // If the playlist is expandable, load the saved version. Otherwise, build it from the
      // resources now.
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio56914_track_types, R.array.Radio56914_track_files);
      // Expandable playlists are loaded from the saved file; the maximum age is 0 when a track
      // info dialog is being shown or restored, otherwise one day in milliseconds.
      if (playlistExpandable) {
        needRefreshAction = true;
        loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : 24 * 60 * 60 * 1000);
      } else {
        // Non-expandable playlists are built directly from the four resource arrays, with repeat
        // OFF and the resolved playlist mode, and the adapter is attached at once.
        playlist = new PlaylistBuilder(this).
            setName("Radio56914/radio_playlist_339320_315366_56914").
            setTracks(
              this,
              R.array.Radio56914_track_files,
              R.array.Radio56914_track_titles,
              R.array.Radio56914_track_descriptions,
              R.array.Radio56914_track_types).
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
              setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).
              setOwner(getClass().getName()).
              build();
        updateListAdapter(listView);
      }
    } else {
      // While the manager is busy, a fresh start decides here whether the refresh action is
      // needed; a restored start already read it from the bundle.
      if (savedInstanceState == null) {  // Show the refresh icon.
        playlistExpandable = Playlist.isExpandable(
            this,
            R.array.Radio56914_track_types,
            R.array.Radio56914_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio56914_PlaylistManager.isExpanding(this)) {
        showRefreshAction();
      }
    }

    // Makes the hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleTracker.onCreate(this);
    AnalyticsHelper.init(this);
    final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Menu item ids carry the list view position, not the playlist index;
		// onContextItemSelected adds listOffset back. Nothing is added for an invalid index, and
		// the track info entry needs a non-null item.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Adjust the position in the list view (info.position) by the list offset to get the position
		// in the playlist.
		final int selectedItem = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(selectedItem)) {
				final AudioItem audioItem = playlist.getItem(selectedItem);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
          menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
        // The ringtone entry additionally requires a phone, matching the check in setAsRingtone.
        if (ringtoneEnabled && isCellPhone()) {
          menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
          menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
          menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialog) {
		// Builds the progress, track info and "getting track info" dialogs; any other id goes to
		// the superclass.
		Dialog returnDialog = null;
		switch (dialog) {
			case DIALOG_PROGRESS: {
				returnDialog = DialogFactory.create(this);
				break;
			}
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
				// time the dialog is shown.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				returnDialog = new AlertDialog.Builder(this).
				  setTitle(R.string.track_info_dialog_title).
				  setView(trackInfoView).
				  setPositiveButton(android.R.string.ok, new ResetOnClickListener(this)).
				  setOnCancelListener(new ResetOnCancelListener(this)).
				  create();
				break;
      case DIALOG_GETTING_TRACK_INFO: {
        // An indeterminate spinner shown while the info task runs; onPrepareDialog for this id
        // starts that task.
        ProgressDialog progressDialog = new ProgressDialog(this);
        returnDialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
        break;
      }
			default:
				returnDialog = super.onCreateDialog(dialog);
				break;
		}
		return returnDialog;
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The radio menu is inflated before the default menu, so its items come first.
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        // The share provider gets a history file name and an intent built from the playback state
        // at menu creation time.
        ShareActionProvider listener = (ShareActionProvider) item.getActionProvider();
        listener.setShareHistoryFileName("share_history.xml");
        listener.setShareIntent(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }
		menuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when needed; a refresh requested before the menu existed is
    // shown now.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (showRefreshProgress) {
        showRefreshAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
    // Cancels any running track info task and drops the service reference and background drawables
    // so they are not held after destruction.
    LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService serviceCopy = audioService;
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

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
    // Adjust the position in the list view by the list offset to get the position in the
    // playlist.
		int selectedItem = position + listOffset;
    if (selectedItem >= 0) {
      playTrack(selectedItem);
    }
		super.onListItemClick(l, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
      case R.id.refresh:
        // Saves the list scroll position and player state before asking the manager to expand.
        savePlaybackState();
        expandPlaylist();
        result = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        result = true;
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // Repeat choices count as handled only when a playlist exists.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;
      case R.id.goto_current_track:
        // Scrolls to the current track only when the service is playing this playlist and the
        // index is valid; the break skips the toast. Otherwise "no current track" is shown.
        if (playlist != null) {
          AudioService serviceCopy = audioService;
          if (serviceCopy != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
            getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            result = true;
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
			default:
		    break;
		}
    if (!result) {
      result = ActionBarHelper.handleOptionsItem(this, item);
      if (!result) {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }

	@Override
	protected void onPause() {
    LifecycleTracker.onPause(this);
		super.onPause();
		// Stores the list position and player state each time the screen loses focus.
		savePlaybackState();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the track info dialog from the trackInfo* fields. Each of artist, album, year,
		// shoutcast and description has a heading, a line and a text view, all hidden when the
		// value is null or empty and shown otherwise; an empty title shows the "no title" string
		// instead.
		if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null) {
          if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
            titleTextView.setText(getString(R.string.track_has_no_title));
          } else {
            titleTextView.setText(trackInfoTitle);
          }
        }
        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
        final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistHeadingLine != null) {
            artistHeadingLine.setVisibility(View.GONE);
          }
          if (artistTextView != null) {
            artistTextView.setVisibility(View.GONE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistHeadingLine != null) {
            artistHeadingLine.setVisibility(View.VISIBLE);
          }
          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
        final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumHeadingLine != null) {
            albumHeadingLine.setVisibility(View.GONE);
          }
          if (albumTextView != null) {
            albumTextView.setVisibility(View.GONE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumHeadingLine != null) {
            albumHeadingLine.setVisibility(View.VISIBLE);
          }
          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        }
        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
        final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear == null || trackInfoYear.length() <= 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearHeadingLine != null) {
            yearHeadingLine.setVisibility(View.GONE);
          }
          if (yearTextView != null) {
            yearTextView.setVisibility(View.GONE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearHeadingLine != null) {
            yearHeadingLine.setVisibility(View.VISIBLE);
          }
          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        }
        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
        final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastHeadingLine != null) {
            shoutcastHeadingLine.setVisibility(View.GONE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setVisibility(View.GONE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastHeadingLine != null) {
            shoutcastHeadingLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        }
        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionHeadingLine != null) {
            descriptionHeadingLine.setVisibility(View.GONE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionHeadingLine != null) {
            descriptionHeadingLine.setVisibility(View.VISIBLE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Scrolling is posted so it runs after the dialog lays out its content.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollRunnable(this, scrollView));
            }
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      // Chooses the fetch: a live stream uses RemoteInfoTask with a StreamInfoListener, a bundled
      // asset uses AssetInfoTask on its file descriptor, and anything else uses RemoteInfoTask2.
      // The task is kept in trackInfoTask so onDestroy can cancel it.
      final AudioItem audioItem = trackInfoItem;
      if (audioItem != null) {
        if (audioItem.getMediaPlayerType().isLiveStream()) {
          trackInfoItem = audioItem;
          final StreamInfoListener streamInfoListener = new StreamInfoListener(
              this,
              audioItem);
          final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(
              streamInfoListener);
          trackInfoTask = remoteInfoTask;
          remoteInfoTask.execute(new String[]{audioItem.getUri()});
        } else {
          trackInfoItem = audioItem;
          final TrackInfoListener2 lastFMInfoListener = new TrackInfoListener2(
              this,
              audioItem);
          if (audioItem.isAsset()) {
            final AssetInfoTask assetInfoTask = new AssetInfoTask(lastFMInfoListener);
            trackInfoTask = assetInfoTask;
            try {
              String audioFileName = audioItem.getUri();
              String folderName = playlist != null ? playlist.getFolder() : null;
              // Asset paths get the playlist folder prefixed; for example folder "music" and URI
              // "a.mp3" open "music/a.mp3".
              if (folderName != null && !"".equals(folderName)) {
                audioFileName = folderName + "/" + audioFileName;
              }
              assetInfoTask.execute(getAssets().openFd(audioFileName));
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoRunnable(
                    this,
                    audioItem));
              }
            }
          } else {
            final RemoteInfoTask2 remoteInfoTask2 = new RemoteInfoTask2(lastFMInfoListener);
            trackInfoTask = remoteInfoTask2;
            remoteInfoTask2.execute(new String[]{audioItem.getUri()});
          }
        }
      } else if (handler != null) {
        // With no remembered item, an error runnable is posted instead of starting a fetch.
        handler.post(new TrackInfoErrorRunnable(this));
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
    // Only expandable playlists are re-read: EXPANDED runs expansion again and SAVED reloads the
    // file with a one-day maximum age; other statuses change nothing.
    if (playlistExpandable) {
      // The playlist manager may have a new playlist ready now.
      LifecycleTracker.onRestart();
      final PlaylistStatus status = Radio56914_PlaylistManager.readStoredStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 60 * 60 * 1000);
      }
    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
    LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags that the activity is being recreated for a configuration change.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the keys that onCreate and onRestoreInstanceState read back; a missing
		// GettingTrackInfo key restores as null.
		super.onSaveInstanceState(outState);
		// Get the standard list view state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read live from the dialog only while it is showing; otherwise no scroll
    // key is written.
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
    outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Refreshes the theme and play mode, binds both services, registers the three receivers,
		// and then updates the controls from the current service state.
		super.onStart();
    LifecycleTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    mediaType = PodcastPreferences.getDefaultPlayMode(this);
		// The audio service is bound only if not connected and no bind is pending, with player
		// type 3 in the start intent.
		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
			final Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    if (audioServiceReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, broadcastFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, broadcastFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_LOADED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      broadcastFilter.addAction("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.ERROR");
      broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, broadcastFilter);
      }
    }
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		// Reverses onStart: saves an expandable playlist unless the manager is already saving or
		// expanding, cancels the cache sync task, unbinds, unregisters receivers and stops the
		// one-second time updates.
		super.onStop();

    if (playlistExpandable && !Radio56914_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindingInProgress = false;
		}
		unbindService(cacheServiceConnection);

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

		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionRunnable);
		}
		// Dropping cached views makes later updates look them up again, and lets updatePlaybackUi
		// rewrite the title.
		trackTitleView = null;
		seekBar = null;

    hideRefreshAction();
    LifecycleTracker.onStop(this);
	}

  private void savePlaybackState() {
    // Stores the first visible row and its pixel offset from the top so updateListAdapter can
    // restore the exact scroll position with setSelectionFromTop.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        // Player state and current index are saved only when a playlist is loaded.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /* package */ final void savePlaylist() {
    // The playlist itself goes through the manager's static setter rather than the intent; it is
    // set before startService so it is in place when the service starts.
    final Intent intent = new Intent(
        "com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.SAVE",
        null,
        this,
        Radio56914_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56914_playlist.json");
    Radio56914_PlaylistManager.setCurrentPlaylist(playlist);
    this.startService(intent);
  }

  void updateListAdapter(ListView listView) {
    // Creates the adapter on first call and otherwise swaps in the current playlist, then restores
    // the saved scroll position.
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(
            new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56914));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        final int index = prefs.getInt("listIndex", 0);
        final int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // A pending start plays track 0 only when the service is stopped, or paused on a different
      // playlist; the flag is cleared either way.
      if (startPlaybackPending && playlist != null && audioService != null) {
        final boolean playlistOnService = playlist.isSame(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !playlistOnService)) {
          playTrack(0);  // Zero-base index === first track.
        }
        startPlaybackPending = false;
      }
      // A new sync task is started on each call; onStop cancels only the latest one.
      loadTask = new PlaylistCacheSyncTask();
      loadTask.radio = this;
      loadTask.execute();
    }
  }

  private void loadPlaylist(long maxAgeMilliseconds) {
    // Asks the manager to load the saved JSON file, passing the maximum age in milliseconds; the
    // outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    final Intent intent = new Intent(
        "com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.LOAD",
        null,
        this,
        Radio56914_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56914_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    startService(intent);
  }

  /* package */ final void expandPlaylist() {
    // Registers a playlist with the name and modes but no tracks, then sends the four resource
    // array ids so the manager can fill it and save the result. Success is reported as
    // PLAYLIST_EXPANDED; meanwhile the refresh progress is shown.
    final Intent intent = new Intent(
        "com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.action.EXPAND",
        null,
        this.getApplicationContext(),
        Radio56914_PlaylistManager.class);
    Playlist savePlaylist = new PlaylistBuilder(this).
        setName("Radio56914/radio_playlist_339320_315366_56914").
        setLoadMode(PlaylistLoadMode.AUTOMATIC).
        setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).
        setOwner(getClass().getName()).
        build();
    if (savePlaylist != null) {
      Radio56914_PlaylistManager.setCurrentPlaylist(savePlaylist);
      intent.putExtra(
          "com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio56914_track_files);
      intent.putExtra(
          "com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio56914_track_titles);
      intent.putExtra(
          "com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio56914_track_descriptions);
      intent.putExtra(
          "com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio56914_track_types);
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56914_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshAction();
    } else {
      // If no playlist was built, a toast explains and the existing list is refreshed.
      Toast.makeText(
          this,
          R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).
          show();
      updateListAdapter(getListView());
    }
  }

	private void playTrack(int selectedItem) {
    // The index is set on the playlist before the service is given it, so the service and list
    // agree on the current track.
    if (playlist != null) {
      playlist.setCurrentIndex(selectedItem);
    }
    // Playback starts only when the adapter returns an item and the service is bound; otherwise
    // only the playlist index changes.
    AudioItem audioItem = (AudioItem) getListAdapter().getItem(selectedItem);
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.notifyPlaylistChanged();
        audioService.setAutoPlay(false);
        final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", selectedItem);
				startService(intent);
				trackTitleView = null;
				// If the service was not connected, the play intent is also used to bind;
				// otherwise the controls update at once.
				if (!serviceConnected) {
					bindingInProgress = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
				  updatePlaybackUi();
				}
			}
		}
	}

  private String getTypeLabel(int type) {
    // Maps the three RingtoneManager types to label strings and throws for any other value.
    String label = "";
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
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /** Whether the audio cache already holds a file for the given track URI. */
  /* package */ boolean isCached(String uri) {
    // False when the cache service is unbound or the URI is null or empty; otherwise checks that
    // the file at the service's cache path exists.
    return audioCacheService != null && uri != null && uri.length() > 0 &&
        new File(audioCacheService.getCacheFilePath(uri)).exists();
  }

  /**
   * Hands a newly loaded playlist to the audio service, carrying over the service's current
   * track and player state.
   */
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Hands newPlaylist to the service while keeping its position. If the service's playlist is
    // equivalent to this activity's, only the player state is copied. If it is neither equivalent
    // nor the same list, nothing is handed over. Otherwise the service's current item is located:
    // its old index is kept when that slot still holds the item, else it is searched in
    // newPlaylist by item, then by URI. Example: old index 2 holds item X and the service plays X,
    // so index 2 is set.
    if (audioService != null && newPlaylist != null) {
      Playlist existingPlaylist = audioService.getPlaylist();
      if (existingPlaylist != null) {
        Playlist.isReloadForced();
        if (!existingPlaylist.isEquivalent((Object) playlist)) {
          if (!existingPlaylist.isSame(newPlaylist)) {
            return;
          }
          int trackIndex = existingPlaylist.getCurrentIndex();
          if (trackIndex == -1 ||
              !AudioItem.isSame(existingPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
              trackIndex = newPlaylist.indexOf(currentTrack);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOf(currentTrack.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          // An index of -1, or one out of range, leaves newPlaylist's current index as it was.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.notifyPlaylistChanged();
    }
  }

  // Named one-liners for the section's listeners, runnables and service connections.
  static void resumeFromPause(Radio56914 radio) { radio.startTimeBlink(); }
  static void showCurrentTime(Radio56914 radio, String text) { radio.setCurrentTimeText(text); }
  static String formatTime(int position) { return TimeFormatter.format(position); }
  /**
   * With the task cleared, onDestroy has nothing to cancel.
   */
  static void clearTrackInfoTask(Radio56914 radio) { radio.trackInfoTask = null; }
  static void resetTrackInfoDisplay(Radio56914 radio) { radio.trackInfoItem = null; }
  /**
   * Resets the saved scroll offset to 0.
   */
  static void refreshTrackInfoFields(Radio56914 radio) { radio.trackInfoScrollY = 0; }

  /**
   * Stops the ticker and forces the time view visible when it stops; it does nothing if the time
   * view has not been looked up.
   */
  private void stopTimeBlink() {
    if (positionUpdater != null && currentTimeView != null) {
      positionUpdater.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void startTimeBlink() {
    if (positionUpdater != null) {
      positionUpdater.start();
    }
  }

  /**
   * Sets the seek bar to 0 and the time to "0:00", as when playback stops.
   */
  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Broadcast receiver for the audio cache service.
   */
  public static class AudioCacheServiceReceiver
      extends BroadcastReceiver {

    Radio56914 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

  }

  /**
   * Applies audio service broadcasts to the controls. Every action is ignored unless the service
   * is playing this activity's playlist.
   */
  public static class AudioServiceReceiver
      extends BroadcastReceiver {

    final Radio56914 radio;

    public AudioServiceReceiver(Radio56914 audioListActivity) {
      super();

      this.radio = audioListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (radio.isPlayingPlaylist()) {
        if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
          final String playerStateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
          final int playerType = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);
          // The STATE extra must hold a PlayerState name; a null or unknown value makes valueOf
          // throw.
          final PlayerState playerState = PlayerState.valueOf(playerStateString);
          switch (playerState) {
            // Preparing shows the new title and the Pause button, stops the ticker and resets
            // position to 0.
            case Preparing:
              if (radio.audioService != null) {
                radio.setTrackTitle(radio.audioService.getNowPlayingText());
              }
              radio.updatePlayPauseButtons(true);
              radio.stopTimeBlink();
              if (radio.seekBar != null) {
                radio.seekBar.setProgress(0);
              }
              radio.setCurrentTimeText("0:00");
              break;
            case Playing:
              radio.updatePlaybackUi();
              radio.updatePlayPauseButtons(true);
              radio.stopTimeBlink();
              break;
            // Paused shows Play and starts the ticker, which runs until another state stops it.
            case Paused:
              radio.updatePlayPauseButtons(false);
              radio.startTimeBlink();
              break;
            case Stopped:
              radio.resetSeekBar();
              radio.updatePlayPauseButtons(false);
              radio.stopTimeBlink();
              // Stopped blanks the title unless it already shows the "no track" text.
              if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                radio.setTrackTitle("");
              }
              break;
            default:
              break;
          }
          // The list redraws after every state change so rows can reflect the new state.
          BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
          if (radio.seekBar != null) {
            // The same position updates the seek bar, when it exists, and the time text.
            int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
            radio.seekBar.setProgress(position);
            radio.setCurrentTimeText(TimeFormatter.format(position));
          } else {
            int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
            radio.setCurrentTimeText(TimeFormatter.format(position));
          }
        } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String text = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
          // Empty text becomes "no track"; non-empty text is blanked while the service is stopped,
          // unless the title already shows "no track".
          if (text == null || text.length() == 0) {
            text = radio.getString(R.string.no_track);
          } else {
            if (radio.audioService != null) {
              if (radio.audioService.getPlayerState() == PlayerState.Stopped &&
                  radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                text = "";
              }
            }
          }
          radio.setTrackTitle(text);
        } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
          // A non-null error message replaces the track title.
          String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            radio.setTrackTitle(errorMessage);
          }
        }
      }
    }

  }

  /**
   * Broadcast receiver handles broadcast from the playlist manager service.
   */
  public static class PlaylistManagerReceiver
      extends BroadcastReceiver {

    final Radio56914 radio;

    public PlaylistManagerReceiver(Radio56914 audioListActivity) {
      super();
      radio = audioListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Handles the playlist manager's results. For LOADED and EXPANDED, playlistRunning is
      // computed before radio.playlist is replaced, so it compares the service's playlist with the
      // old one.
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        boolean playlistRunning = radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSame(radio.playlist));
        final RepeatMode repeatMode = RepeatMode.OFF;
        final PlaylistMode playlistMode = radio.getPlaylistMode();
        // The loaded playlist comes from the manager's static holder; repeat is forced OFF and the
        // current playlist mode is kept before it is synced to the service, shown and saved.
        Playlist newPlaylist = Radio56914_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          radio.playlist = newPlaylist;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaylistMode(playlistMode);
          radio.syncServicePlaylist(radio.playlist);
          radio.updateListAdapter(radio.getListView());
          radio.savePlaylist();
          // If the service held no playlist or the old one, the new playlist is set on it again,
          // then the controls refresh and the ticker restarts when the service is paused on this
          // playlist.
          if (playlistRunning) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
          }
          radio.updatePlaybackUi();
          if (radio.audioService != null && radio.isPlayingPlaylist() &&
              radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.startTimeBlink();
          }
        }
      } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No usable saved file, so the playlist is rebuilt from resources.
        radio.expandPlaylist();
      } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same as LOADED except that saving is not requested here and the controls are not
        // refreshed; the refresh progress is hidden even when no playlist is returned.
        boolean playlistRunning = radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSame(radio.playlist));
        final RepeatMode repeatMode = RepeatMode.OFF;
        final PlaylistMode playlistMode = radio.getPlaylistMode();
        Playlist newPlaylist = Radio56914_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          radio.playlist = newPlaylist;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaylistMode(playlistMode);
          radio.syncServicePlaylist(radio.playlist);
          radio.updateListAdapter(radio.getListView());
          if (playlistRunning) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
          }
        }
        radio.hideRefreshAction();
      } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev315366.app339320.Radio56914.PlaylistManager.broadcast.ERROR".equals(action)) {
        // The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING changes the screen,
        // by hiding the refresh progress.
        String error = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
        if (error != null) {
          final PlaylistStatus status = PlaylistStatus.valueOf(error);
          switch (status) {
            case ERROR_EXPANDING:
              radio.hideRefreshAction();
              break;
            default:
              break;
          }
        }
      }
    }

  }

  /**
   * Broadcast receiver for the set ringtone service.
   */
  public static class SetRingtoneReceiver
      extends BroadcastReceiver {

    final Radio56914 radio;

    public SetRingtoneReceiver(Radio56914 audioListActivity) {
      super();
      radio = audioListActivity;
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
