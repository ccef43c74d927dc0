/*
 * Shows a radio playlist as a list, controls playback through a bound audio service, and offers
 * per-track context actions such as ringtone setting, sharing, downloading and track info. onStart
 * binds the audio and cache services and registers three broadcast receivers, and onStop undoes
 * each of these. When the playlist is not expandable it is built from resource arrays in onCreate.
 * Otherwise a separate playlist-manager service loads, expands and saves it, and the playlist
 * travels both ways through that manager's static current-playlist slot. AudioServiceReceiver
 * updates the title, elapsed time, seek bar and play/pause buttons, but only while the service is
 * playing this activity's playlist. listOffset converts list rows to playlist indices, preferences
 * keep the scroll position and modes, and the instance bundle keeps dialog and refresh state
 * across recreation.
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

public class Radio56897 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar should use a logo for the
     * "list" screen.
     */
    private static ThemeHelper sStyler = new ThemeHelper();
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper only while it
     * still holds -1.
     */
    int themeId = -1;

    /**
     * Replaced in every onStart by the default play mode from PodcastPreferences, so STREAM holds
     * only until the first start.
     */
    private SourceType playerType = SourceType.STREAM;
	/**
	 * Null until onCreate builds it or PlaylistManagerReceiver delivers a loaded or expanded one,
	 * so most uses check for null first.
	 */
	Playlist playlist;
	PendingTask pendingJob;

	/**
	 * One Toast is created lazily by showToast and then reused, so each new status message
	 * replaces the text of the previous one.
	 */
	private Toast statusToast = null;

	/**
	 * Package-private so the helper connection and receiver classes can reach it; onDestroy clears
	 * it, and code here checks it for null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds and resets it
	 * only while it is true.
	 */
	boolean cacheServiceBound;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Together with serviceBinding, stops onStart from requesting a second bind while a connection
	 * is already up or still pending.
	 */
	boolean serviceConnected = false;
    private boolean serviceBinding = false;

	/**
	 * The ringtone, notification and alarm flags start false and sharing starts true;
	 * onCreateContextMenu adds a menu entry only for a flag that is set, and onContextItemSelected
	 * checks the same flag again.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share item and wires a ShareActionProvider to
	 * it, or removes the item.
	 */
	private boolean showShareItem = false;

	private MenuItem refreshItem;
	/**
	 * Records that a refresh spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is created; it is also saved in the bundle.
	 */
	private boolean refreshing;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and refreshItem stays null.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList may start track 0 on the service; refreshList clears it
	 * after that check, and onCreate resets it to false.
	 */
	boolean pendingSync;

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;

	boolean dirty = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler();

	
	/**
	 * Holds the ListView state from onRestoreInstanceState until onResume applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog (id 3) is pending; saved in the bundle so a recreated activity
	 * can restart the fetch.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask pendingTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private View trackInfoView;
    private ImageView backgroundImage;
    TextView timeCurrent;
    SeekBar seekBar;
    /**
     * These track-info strings fill the info dialog in onPrepareDialog and are saved and restored
     * through the bundle under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Added to a list row to get a playlist index, and subtracted again when selecting a row for a
     * playlist index.
     */
    private int listOffset;
    /**
     * The cache refresh task started by refreshList; onStop cancels it and drops the reference.
     */
    private CacheRefreshTask8 infoTask;
    /**
     * The last text shown in the title view, kept even when the view is missing; receivers compare
     * it with the no_track string.
     */
    String statusText;

	private int lastRotation = -1;
	
	/**
	 * With a menu item present, swaps its action view for a spinner and clears the deferred flag;
	 * without one, sets refreshing so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			refreshing = true;
		}
	}
	
	/**
	 * Clears the deferred flag as well, so a menu created afterwards will not bring the spinner
	 * back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		if (null == playlistMode) {
			if (null != playlist) {
				playlistMode = playlist.getMode();
			} else if (null != audioService) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	// The repeat mode a loaded or newly bound list starts with.
	RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Saves the first visible row and its pixel offset so refreshList can restore the scroll with
	 * setSelectionFromTop; the player state and current track are written only when a playlist
	 * exists.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		// Child 0 is the first visible row; with an empty list it is null and the offset stays 0.
		View v = getListView().getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		
		// getPreferences uses the activity's own preference file, which is not the shared file
		// setPlaylistMode and setRepeatMode write to.
		SharedPreferences sp1 = getPreferences(Context.MODE_PRIVATE);
		if (sp1 != null) {
			SharedPreferences.Editor ed1 = sp1.edit();
			if (ed1 != null) {
				ed1.putInt("listIndex", index).putInt("listTop", top);
				
				if (null != playlist) {
					PlayerState state = playlist.getPlayerState();
					ed1.putString("playerState", state.name()).putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				ed1.commit();
			}
		}
	}

    /**
     * Builds the "listening to" text for an item; even a null item yields the listening_to string
     * formatted with an empty description.
     */
    private String describeItem(AudioItem item) {
        String description;

        if (null != item) {
            String title = item.getTitle();
            if (null != title && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = null != artist && artist.length() > 0;
                boolean haveAlbum = null != album && album.length() > 0;
                boolean haveYear = null != year && year.length() > 0;
                // The present fields are listed in order artist, album, year, separated by commas;
                // for example title "Song" with artist "A" and year "1999" gives "Song (A, 1999)",
                // and with album only gives "Song (Album)".
                if (haveArtist || haveAlbum || haveYear) {
                    description = title + " (";
                    if (haveArtist) {
                        description += artist;
                        if (haveAlbum) {
                            description += ", " + album;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveAlbum) {
                        description += album;
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveYear) {
                        description += year;
                    }
                    description += ")";
                } else {
                    description = title;
                }
                if (item.shouldShowUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (null != uri && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Returns true when no TelephonyManager is available, so only a device that reports
     * PHONE_TYPE_NONE counts as lacking telephony.
     */
    private boolean hasTelephony() {
        @SuppressWarnings("ConstantConditions")
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return null == tm || TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType();
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index yields an
     * item, the item is not a live stream, and, for the ringtone type only, that the device has
     * telephony. It then passes the item, folder and type to SetRingtoneService. Each failed check
     * shows a long toast instead.
     */
    private void setRingtone(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (null != playlist) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

				if (null != item) {
                    if (item.getSourceType().isStream()) {
                        Toast.makeText(Radio56897.this, getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && RingtoneManager.TYPE_RINGTONE == ringtoneType) {
                            Toast.makeText(Radio56897.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Radio56897.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
				} else {
					Toast.makeText(Radio56897.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio56897.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Radio56897.this, getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException, so
	 * callers must pass one of those three.
	 */
	private String typeLabel(int ringtoneType) {
        String title;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                title = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                title = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                title = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return title;
	}

	final boolean isPlayingPlaylist() {
		boolean isPlaying = false;
		
		// False whenever either the service or the playlist is missing, so callers that see true
		// may use both without further null checks.
		if (null != audioService && null != playlist) {
			// If the audio service's playlist matches ours, it's playing ours.
			Playlist playing = audioService.getPlaylist();
			if (playlist.isSamePlaylist(playing)) {
				isPlaying = true;
			}
		}
		
		return isPlaying;
	}
	
	/**
	 * Prefers the service's current track title, skipping the no_track placeholder, and appends
	 * the item URI when the item shows it. Without a current track on the service it describes the
	 * playlist's current item, provided its index is not -1. An empty result falls back to the
	 * theme name.
	 */
	private Intent buildShareIntent() {
		String text = "";

        if (null != audioService && audioService.hasCurrentTrack()) {
            String title = audioService.getCurrentTrackTitle();
            if (null != title && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (null != item && item.shouldShowUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (null != playlist && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }

        if (0 == text.length()) {
            text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
        }

		// A plain-text ACTION_SEND; onOptionsItemSelected starts it directly, and the options menu
		// hands it to the share provider.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		return intent;
	}
	
	/**
	 * The list menu is inflated before the default menu, so its items come first. The share
	 * provider receives the text as it stands when the menu is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareItem) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when refreshing is needed; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);        	
			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * The mode goes to the activity's playlist and to the service's current playlist, which may be
	 * a different object. It is then stored under PLAYLIST_MODE in the shared AudioActivity
	 * preference file, and a toast appears only for non-empty text.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toast) {
		if (null != playlist) {
			playlist.setMode(playlistMode);
		}

        Playlist nowPlaying = null;
        if (null != audioService) {
            nowPlaying = audioService.getPlaylist();
        }

		if (null != nowPlaying) {
			nowPlaying.setMode(playlistMode);
		}

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor ed = prefs.edit();
            if (null != ed) {
                ed.putString("PLAYLIST_MODE", playlistMode.name());
                ed.commit();
            }
        }

        if (null != toast && toast.length() > 0) {
            showToast(toast);
        }
	}

    /**
     * Same pattern as setPlaylistMode: service first, then the activity's playlist, then the
     * REPEAT_MODE preference, then an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }

        if (null != playlist) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app339320.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor ed = prefs.edit();
            if (null != ed) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (null != toast && toast.length() > 0) {
            showToast(toast);
        }
    }

	/**
	 * Null or empty text shows nothing; otherwise the shared Toast is created once and its text
	 * replaced.
	 */
	private void showToast(String toastString) {
		if (null != toastString && toastString.length() > 0) {
			if (null == statusToast) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (null != statusToast) {
				statusToast.setText(toastString);
				statusToast.show();
			}
		}
	}
    
    /**
     * handled starts true. Cases that set it false let the item fall through to ActionBarHelper
     * and then super, in that order. Both shuffle cases apply the mode but still report unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;

        switch (item.getItemId()) {
			case R.id.refresh:
		    	savePlaybackState();
				expandPlaylist();
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				break;

			// The stop command is sent as a startService intent to the service's own class, using
			// the action name the service provides.
			case R.id.stop:
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, Radio56897.this, audioService.getClass()));
				}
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
                // Without a playlist the repeat items change nothing and are passed on as
                // unhandled.
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
				break;

			case R.id.goto_current_track:
                // Jumps only when the service is playing this playlist and its current index is
                // valid; subtracting listOffset turns that index back into a list row.
                if (isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(Radio56897.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
				break;

            case R.id.repeat_mode_single:
				if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            default:
				handled = false;
				break;
		}
		
		
    	
    	// Short-circuit order: a handled case here stops the chain before ActionBarHelper and
    	// super see the item.
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The view is looked up once and cached; if the layout lacks it, the call does nothing.
	 */
	void setElapsedTime(String formatted) {
		if (null == timeCurrent) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		
		if (null != timeCurrent) {
			timeCurrent.setText(formatted);
		}
	}
	
	/**
	 * statusText is set before the view lookup so the text is kept for the bundle even when the
	 * view is missing.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Pause shows only when checked is true and the service is playing this playlist; otherwise
	 * play shows. The two buttons are never both visible.
	 */
	private void updatePlayPauseButtons(boolean checked) {
		boolean isPlayingPlaylist = checked && isPlayingPlaylist();

        if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (null != playButton) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

        if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (null != pauseButton) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}					
	}
	
	/**
	 * The menu item id carries the list row that onCreateContextMenu stored, and the group id
	 * selects the action. Adding listOffset gives the playlist index: with an offset of 0, row 3
	 * is index 3. An id of -1 goes straight to super.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	int index = item.getItemId();
    	if (index != -1) {
    		index += listOffset;
    		
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    		 
	    	case 2:
	    		if (notificationEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    		
	    	case 3:
	    		if (alarmEnabled) {
	    			setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
	    		
	    	case 4:
				// Builds the same kind of text as buildShareIntent's fallback path, but for the
				// long-pressed item instead of the current one.
				if (shareEnabled) {
		   			Intent intent = null;
		    	
		    		if (null != playlist) {
						AudioItem li = playlist.getItem(index);
						if (null != li) {
							String text = describeItem(li);

                            if (0 == text.length()) {
                                text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
                            }

			   	    		intent = new Intent(android.content.Intent.ACTION_SEND);
			   	    		intent.setType("text/plain");
			   	    		intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(Radio56897.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					    	handled = true;
						}
					} else {
						Toast.makeText(Radio56897.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						handled = true;
					}
		    		
		    		if (null != intent) {
		       			startActivity(intent);
		    		}
				} else {
					handled = true;
				}
	    		break;
	    		
	    	// Stores the item and shows dialog 3; its onPrepareDialog starts the asynchronous
	    	// fetch that uses pendingTrackItem.
	    	case 6:
		    	if (null != playlist) { 
		    		// Get info on this track.
		    		AudioItem item2 = playlist.getItem(index);
		    		if (null != item2) {
                        item2.getSourceType().isStream();

                        pendingTrackItem = item2;
		    			showDialog(3);
		    		}
		    	}
				handled = true;
				break;
		        
	    	// Only downloadable items that are not streams are fetched. The bound cache service is
	    	// called directly when present; otherwise a DOWNLOAD intent starts it, with the
	    	// AUTOPLAY extra matching the last argument of the direct call.
	    	case 11:
	    		// Download & play
		    	if (null != playlist) { 
		    		AudioItem item2 = playlist.getItem(index);
		    		if (null != item2 && item2.isDownloadable() && !item2.getSourceType().isStream()) {
			    		if (null != audioCacheService) {
			    			audioCacheService.download(item2.getUri(), false, true);
			    		} else {
				    		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
				    		intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", true);
							startService(intent);
			    		}
		    		}
		    	}
				break;
				
	    	// Same as download-and-play, but with autoplay false on both paths.
	    	case 12:
	    		// Download
		    	if (null != playlist) {
		    		AudioItem item2 = playlist.getItem(index);
		    		if (null != item2 && item2.isDownloadable() && !item2.getSourceType().isStream()) {
			    		if (null != audioCacheService) {
			    			audioCacheService.download(item2.getUri(), false, false);
			    		} else {
				    		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
				    		intent.putExtra("com.mivorio.dev315366.app339320.extra.AUTOPLAY", false);
							startService(intent);
			    		}
		    		}
		    	}
				break;
				
	    	// Cancelling works only through the bound cache service; unlike download there is no
	    	// intent fallback.
	    	case 13:
	    		// Cancel
	    		if (null != playlist && null != audioCacheService) {
		    		AudioItem item2 = playlist.getItem(index);
		    		if (null != item2) {
			    		audioCacheService.cancelDownload(item2.getUri());
		    		}
	    		}
	    		break;
	    		
	    	case 14:
	    		playTrack(index);
				break;
				
	    	case 15:
	    		playTrack(index);
				break;
				
	    	// Pauses only when the row is the current track of the playlist the service is
	    	// playing. The service playlist is refreshed and auto-start turned off before the
	    	// pause command is sent.
	    	case 16:
				if (null != audioService && null != playlist) {
					boolean isCurrent = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						isCurrent = playlist.isCurrent(index);
					}
					
					if (isCurrent) {
				        audioService.refreshPlaylist();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, Radio56897.this, audioService.getClass()));
					}
				}
				break;
				
	    	// Same check and preparation as the pause case, but sends the stop command.
	    	case 17:
				if (null != audioService && null != playlist) {
					boolean isCurrent = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						isCurrent = playlist.isCurrent(index);
					}
					
					if (isCurrent) {
				        audioService.refreshPlaylist();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, Radio56897.this, audioService.getClass()));
					}
				}
				break;
				
	    	// For the service's current track, resets playback and zeroes the cached progress. For
	    	// any other track, only zeroes the cached progress, and only when the cache service is
	    	// bound. The list is redrawn only if one of these happened.
	    	case 18:
	    		// Clear position
	    		boolean changed = false;
				if (null != audioService && null != playlist) {
					boolean isCurrent = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						isCurrent = playlist.isCurrent(index);
					}

					if (isCurrent) {
				        audioService.refreshPlaylist();
						audioService.setAutoStart(false);
						audioService.resetPlayback();
                        if (null != audioCacheService) {
                            audioCacheService.setProgress(playlist.getPath(index), 0);
                        }
						changed = true;
					} else {
    		    		if (null != audioCacheService) {
                            audioCacheService.setProgress(playlist.getPath(index), 0);                                										
							changed = true;
						}
					}
				}
				
				if (changed) {
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}				
				break;
				
	    	// Deletes the cached file through the bound cache service, or through a DELETE intent
	    	// when it is not bound.
	    	case 19:
	    		if (null != playlist) {
		    		AudioItem item2 = playlist.getItem(index);
		    		if (null != item2) {
			    		if (null != audioCacheService) {
			    			audioCacheService.deleteCache(item2.getUri());
			    		} else {
				    		Intent intent = new Intent("com.mivorio.dev315366.app339320.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev315366.app339320.extra.FROM_URI", item2.getUri());
							startService(intent);                                
			    		}
		    		}
	    		}
				break;
				
	    	default:
		        handled = super.onContextItemSelected(item);
		        break;
			}
	    } else {
	        handled = super.onContextItemSelected(item);
    	}
    	return handled;
    	
	}

	/**
	 * Entries are added only for a valid index. Each entry's item id is the raw list row, which
	 * onContextItemSelected offsets again. The track-info entry appears only when the item exists,
	 * and the ringtone entry also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (null != playlist && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (null != item) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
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

	private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt5(this);

	/**
	 * startBlinking is called when the player pauses and stopBlinking when it plays, prepares or
	 * stops.
	 */
	ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkTask3(this));

	/**
	 * Posted on the elapsed-time view one second ahead by updateNowPlaying, and removed in onStop.
	 */
	Runnable positionUpdater = new PlaybackProgressUpdater(this);

	
	@Override
	public void onBackPressed() {
		// Notified before super, since super may finish the activity.
		LifecycleTracker.notifyBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub receives the controls layout, and NO_ID keeps the inflated view without a
        // replacement id; if inflation returns null, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (null != viewStub) {
        	viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View trackInfoView = viewStub.inflate();
			if (null == trackInfoView) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTextView = trackInfoView.findViewById(R.id.track_title);
				if (null != trackTextView) {
					try {
						// A colour that fails to parse throws IllegalArgumentException; the catch
						// leaves the default text colour.
						trackTextView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignored) {
						// Ignore this. We're just not applying a theme color
					}
				}
			}	               	
        }

        // The play, pause and stop buttons all route to onClick, which tells them apart by view
        // id.
        if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}

        if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}

        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }

		// Styling
		if (themeId == -1) {
			// Resolved once and reused later, for example by onStart and the share text fallback.
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
            ActionBarHelper.applyStyle(actionBar, false, sStyler.usesLogo(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (null != backgroundImage) {
			BitmapLoader.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio56897_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			frosting.setBackgroundColor(0x7f333333);
		}

        // Restore saved state before any code that might interact with the service is executed.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            refreshing = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        // Load playlist
        pendingSync = false;
        // When the manager is not already loading, either starts a load, whose result arrives
        // through PlaylistManagerReceiver, or builds the list directly. While a load is in
        // progress, only a fresh launch recomputes the flags; a recreated activity keeps the
        // values from its bundle.
        if (!Radio56897_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio56897_track_types, R.array.Radio56897_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of zero is used while track info is shown or pending; otherwise one day.
                loadPlaylist(showingTrackInfo || null != pendingTrackItem ? 0 : 86400000L);
            } else {
                // A non-expandable playlist is built from the resource arrays and shown at once,
                // with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio56897/radio_playlist_339320_315366_56897")
                        .setResources(this, R.array.Radio56897_track_files, R.array.Radio56897_track_titles,
                                R.array.Radio56897_track_descriptions, R.array.Radio56897_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setTag(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio56897_track_types, R.array.Radio56897_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Expansion is still running, so the spinner is restored, deferred if the menu does
            // not exist yet.
            if (Radio56897_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.notifyCreate(this);

		AnalyticsHelper.trackScreen(this);
		
        // The rotation at creation time is stored in lastRotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            lastRotation = display.getRotation();
        }
    }
	
	/**
	 * The manager takes the playlist from its static slot, so setCurrentPlaylist must come before
	 * startService.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.action.SAVE", null, this, Radio56897_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56897_playlist.json");
        Radio56897_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);		
	}

	/**
	 * A PLAYLIST_LOADED broadcast installs the result; PLAYLIST_NOT_LOADED makes the receiver call
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.action.LOAD", null, this, Radio56897_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56897_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);		
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise true only
	 * if a file exists at the cache path.
	 */
	boolean isCached(String uri) {
		return null != audioCacheService && null != uri && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, carrying over the current track
	// and player state when the service is already playing a version of it.
	private void syncAudioService(Playlist newPlaylist) {
		// When the service holds no playlist, the new one is set directly without copying any
		// state.
		if (null != audioService && null != newPlaylist) {
			Playlist nowPlaying = audioService.getPlaylist();
			if (null != nowPlaying) {
				// Get rid of cached items.
				Playlist.clearCache();
				// If the service is playing another version of this playlist, its current track is
				// moved into the new list. If it is playing an unrelated playlist, the method
				// returns and leaves the service alone.
				if (!nowPlaying.isSameAs(playlist)) {
					if (!nowPlaying.isSamePlaylist(newPlaylist)) {
						return;
					}

					int currentIndex = nowPlaying.getCurrentIndex();
					// Points to an invalid track?
					if (-1 == currentIndex || !AudioItem.isSameTrack(nowPlaying.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem li = audioService.getCurrentItem();
						if (null != li) {
							// Try to find the track by URI
							currentIndex = newPlaylist.indexOf(li);
							if (-1 == currentIndex) {
								currentIndex = newPlaylist.indexOf(li.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The state is copied in every branch that reaches here, including when the
				// service already holds this playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (null != v) {
			int id = v.getId();
			// Play hands the activity's playlist to the service and starts at its current index,
			// or 0 without a playlist.
			if (id == R.id.play) {
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent next = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    next.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", null != playlist ? playlist.getCurrentIndex() : 0);
                    next.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
					
					startService(next);
                }
            } else if (id == R.id.pause) {
                if (null != audioService) {
                    Intent next = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(next);
                }
            } else if (id == R.id.stop) {
                if (null != audioService) {
                    Intent next = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(next);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, prev and next are sent to it.
                // Otherwise only the local cursor moves and the list redraws, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent next = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(next);
                } else {
                    if (playlist != null) {
                        playlist.rewind();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio56897.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(next);
                } else {
                    if (null != playlist) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio56897.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; without a playlist the current mode
                // is treated as OFF.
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

    /**
     * position is a playlist index, and the adapter is read at that same position, so both are
     * expected to line up. Nothing is sent when the adapter has no item there or the service is
     * not connected.
     */
    void playTrack(int position) {
 		if (null != playlist) {
			// Make the chosen track current.
			playlist.setCurrentIndex(position);
		}

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
                audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoStart(false);
                Intent next = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				next.putExtra("com.mivorio.dev315366.app339320.extra.TRACK_INDEX", position);
				
				startService(next);

                // Dropping the cached view makes the next updateNowPlaying set the title again,
                // since it does so only while the view is null.
                trackTitleView = null;
                boolean alreadyBound = false;
                // If not yet connected, binds with the same intent and lets the connection refresh
                // the screen; if already connected, refreshes immediately.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(next, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    alreadyBound = true;
                }

                if (alreadyBound) {
                    updateNowPlaying();
                }
            }
		}
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row plus listOffset gives the playlist index; negative results are ignored.
		int index = listOffset + position;
        if (index >= 0) {
			playTrack(index);
		}

        super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Managed dialogs: each id is built once here, then onPrepareDialog refreshes its contents
	 * each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
				
			case 2:
				// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
				// its scroll position.
				trackInfoView = LayoutInflater.from(this)
	    	    	.inflate(R.layout.audio_track_info, null);
			
	    		dialog = new AlertDialog.Builder(this)
	            	.setTitle(R.string.track_info_dialog_title)
	            	.setView(trackInfoView)
	            	.setPositiveButton(android.R.string.ok, new ClickFlagListener4(this))
					.setOnCancelListener(new CancelFlagListener4(this))
	            	.create();
				break;
				
			case 3: {
            			ProgressDialog progressDialog = new ProgressDialog(this);
            			progressDialog.setMessage(getString(R.string.getting_track_info));
            			progressDialog.setIndeterminate(true);
            			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
						dialog = progressDialog;
            		}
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
		
		// The title falls back to track_has_no_title. Each optional field shows or hides its
		// heading, divider line and text together, depending on whether the value is non-empty.
		if (id == 2) {
			if (showingTrackInfo && null != trackInfoView) {
				TextView title = trackInfoView.findViewById(R.id.title_text);
				if (null != title) {
					if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
				View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);

				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);

				TextView artist = trackInfoView.findViewById(R.id.artist_text);
				TextView album = trackInfoView.findViewById(R.id.album_text);
				TextView year = trackInfoView.findViewById(R.id.year_text);
				TextView shoutcast = trackInfoView.findViewById(R.id.shoutcast_text);
				TextView description = trackInfoView.findViewById(R.id.description_text);

				if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
					if (null != artistLabel) {
						artistLabel.setVisibility(View.VISIBLE);
					}
					
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (null != artist) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != artistLabel) {
						artistLabel.setVisibility(View.GONE);
					}
					
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (null != artist) {
						artist.setVisibility(View.GONE);
					}
				}
				if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
					if (null != albumLabel) {
						albumLabel.setVisibility(View.VISIBLE);
					}
					
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
					if (null != album) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != albumLabel) {
						albumLabel.setVisibility(View.GONE);
					}
					
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					
					if (null != album) {
						album.setVisibility(View.GONE);
					}
				}
				if (null != trackInfoYear && trackInfoYear.length() > 0) {
					if (null != yearLabel) {
						yearLabel.setVisibility(View.VISIBLE);
					}
					
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
					if (null != year) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != yearLabel) {
						yearLabel.setVisibility(View.GONE);
					}
					
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					
					if (null != year) {
						year.setVisibility(View.GONE);
					}
				}
				
				if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
					if (null != shoutcastLabel) {
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
					
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (null != shoutcast) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != shoutcastLabel) {
						shoutcastLabel.setVisibility(View.GONE);
					}
					
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (null != shoutcast) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				
				if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
					if (null != descriptionLabel) {
						descriptionLabel.setVisibility(View.VISIBLE);
					}
					
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
					if (null != description) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						
						ScrollView sv = trackInfoView.findViewById(R.id.scrollview);
						if (null != sv) {
                            // Posted so the saved scroll is applied after the dialog has been laid
                            // out.
                            sv.post(new ScrollToPositionRunnable10(this, sv));
						}
					}
				} else {
					if (null != descriptionLabel) {
						descriptionLabel.setVisibility(View.GONE);
					}
					
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					
					if (null != description) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem li = pendingTrackItem;
			if (null != li) {
				// Get track info async.
                SourceType st = li.getSourceType();
                if (st.isStream()) {
                    pendingTrackItem = li;
					MetadataLoadListenerAlt listener = new MetadataLoadListenerAlt(this, li);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					pendingTask = task;
					task.execute(li.getUri());
				} else {
                    pendingTrackItem = li;
					TrackInfoCallback16 availListener = new TrackInfoCallback16(this, li);
					if (li.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(availListener);
						pendingTask = task;
						AssetFileDescriptor afd = null;
						try {
							String path = li.getUri();
                            String folder = null != playlist ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset path; for
                            // example folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (null != folder && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
                            pendingTrackItem = null;
							if (null != mainHandler) {
								mainHandler.post(new TrackInfoRunnable3(this, li));
							}
						}
					} else {
						RemoteInfoTask2 task = new RemoteInfoTask2(availListener);
						pendingTask = task;
						task.execute(li.getUri());
                    }
				}
			} else {
				// With no pending item there is nothing to fetch, so a toast runnable is posted
				// instead.
				if (null != mainHandler) {
            		mainHandler.post(new UnableToGetInfoToast(this));
        		}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when the manager is neither saving nor expanding it.
		if (playlistExpandable && !Radio56897_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (null != infoTask) {
			infoTask.cancel(true);
			infoTask = null;
		}
        // Unbinding and unregistering here mirror the binding and registering in onStart, so the
        // next onStart sets them all up again.
        if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

        if (null != audioServiceReceiver) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (null != setRingtoneReceiver) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

        if (null != playlistManagerReceiver) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		if (null != timeCurrent) {
			timeCurrent.removeCallbacks(positionUpdater);
		}
		// Cached views are dropped so they are looked up again, and a null title view makes
		// updateNowPlaying set the title afresh.
		trackTitleView = null;
		seekBar = null;
        hideRefreshProgress();

        LifecycleTracker.notifyStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.notifyDestroy(this);

		super.onDestroy();

		// Cancelled here, not in onStop, so an info fetch can outlive a configuration-driven stop.
		if (null != pendingTask) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (null != backgroundImage) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept through a configuration change; onPause resets the
        // flag.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does not call through to super.
    }

    @Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react. An EXPANDED status starts a new expansion, SAVED
		// reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
	        LifecycleTracker.notifyRestart();

			PlaylistStatus status = Radio56897_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.notifyPause(this);
		
		super.onPause();
		
		// Scroll position and player state are written on every pause, so refreshList can restore
		// them later.
		savePlaybackState();

        retainingConfig = false;
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Applied in onResume rather than here.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (null != listState) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.notifyResume(this);
	}

	/**
	 * Keys match those read in onCreate. The scroll offset is captured only while the info dialog
	 * is shown, so otherwise the last stored value is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (null != pendingTrackItem) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && null != trackInfoView) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != scrollView) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    /**
     * Builds an empty playlist carrying only path and modes, places it in the manager's static
     * slot, and sends the resource ids and file name with SAVE_AFTER_EXPANDING set. A
     * PLAYLIST_EXPANDED broadcast delivers the result.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio56897_PlaylistManager.class);
		
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath("Radio56897/radio_playlist_339320_315366_56897")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setTag(getClass().getName())
            .build();

        if (null != newPlaylist) {
			Radio56897_PlaylistManager.setCurrentPlaylist(newPlaylist);
        	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILES_RES_ID", R.array.Radio56897_track_files);
        	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio56897_track_titles);
        	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio56897_track_descriptions);
        	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio56897_track_types);
        	intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.FILENAME", "Radio56897_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, a toast is shown and the list is redrawn with the
			// existing playlist.
			Toast.makeText(Radio56897.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
		}
	}
	
	private void refreshList(ListView listView) {
		if (null != listView) {
            // The adapter is created on the first call; later calls only swap its playlist so
            // scroll and view state stay.
            if (null == getListAdapter()) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio56897);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (null != sp) {
                // Restores the scroll saved by savePlaybackState; defaults of 0 select the first
                // row.
                int listIndex = sp.getInt("listIndex", 0);
                int listTop = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync starts track 0 when the service is stopped, or when it is paused on a
            // different playlist.
            if (pendingSync && null != playlist && null != audioService) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
            // A new cache refresh task starts on every call, and the field keeps only the latest
            // one.
            infoTask = new CacheRefreshTask8();
            infoTask.radio = this;
            infoTask.execute();
        }
	}
	
	private AudioServiceReceiver audioServiceReceiver;
	
	@Override
	protected void onStart() {
		super.onStart();

        LifecycleTracker.notifyStart(this);

        ActionBarHelper.setBarTheme(getSupportActionBar(), themeId);

        // The default play mode is re-read on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds at most once while a bind is pending or connected; the START intent sends
		// PLAYER_TYPE with value 3.
		if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev315366.app339320.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 3);
    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, matching onStop, which
		// unregisters it and nulls the field.
		if (null == audioServiceReceiver) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app339320.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (null == setRingtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app339320.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (null != setRingtoneReceiver) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (null == playlistManagerReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (null != playlistManagerReceiver) {
                registerReceiver(playlistManagerReceiver, filter);
            }
		}

        // May do nothing until the connection supplies the service, since it requires
        // isPlayingPlaylist.
        updateNowPlaying();
	}

    /**
     * Works only while the service is playing this playlist. The title is set only when the view
     * is not cached, and a position of -1 shows "0:00".
     */
    final void updateNowPlaying() {
        if (null != audioService && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (null == trackTitleView) {
                    setTrackTitle(audioService.getCurrentTrackTitle());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }

                if (audioService.isPlaying()) {
                    if (null != timeCurrent) {
                        // The earlier post is removed first so only one ticker is ever pending,
                        // and it runs one second later.
                        timeCurrent.removeCallbacks(positionUpdater);
                        timeCurrent.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }

    }

    /**
     * Receives the playlist manager's broadcasts and installs the playlist it produced into the
     * activity.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio56897 activity;

        public PlaylistManagerReceiver(Radio56897 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's playlist
                // with the old one; a service with no playlist also counts.
                boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                // Both modes are read while activity.playlist is still the old one, so the new
                // playlist inherits the old playlist's mode, and OFF for repeat.
                RepeatMode mode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist loaded = Radio56897_PlaylistManager.getCurrentPlaylist();
                if (null != loaded) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setMode(playlistMode);

                    activity.syncAudioService(activity.playlist);
                    activity.refreshList(activity.getListView());
                    // A loaded playlist is saved straight back; the expanded branch skips this
                    // because expandPlaylist asks the manager to save after expanding.
                    activity.savePlaylist();

                    // Keep the same playlist
                    if (sync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();

                    }

                    activity.updateNowPlaying();

                    if (null != activity.audioService) {
                        if (activity.isPlayingPlaylist()) {
                            PlayerState state = activity.audioService.getState();
                            // A paused service blinks the time again after the list is reloaded.
                            if (state == PlayerState.Paused) {
                                if (null != activity.progressUpdater) {
                                    activity.progressUpdater.startBlinking();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to a full expansion, which shows the refresh spinner.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                RepeatMode mode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist expanded = Radio56897_PlaylistManager.getCurrentPlaylist();
                if (null != expanded) {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setMode(playlistMode);

                    activity.syncAudioService(activity.playlist);
                    activity.refreshList(activity.getListView());

                    // Keep the same playlist
                    if (sync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();

                    }
                }
                // The spinner is hidden whether or not an expanded playlist was delivered.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app339320.Radio56897.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
                if (null != statusString) {
                    // valueOf throws for a name that is not a PlaylistStatus; only ERROR_EXPANDING
                    // changes anything, by hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the audio service's broadcasts and mirrors playback on screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio56897 activity;

        public AudioServiceReceiver(Radio56897 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean isPlayingPlaylist = activity.isPlayingPlaylist();
            // Every broadcast is ignored unless the service is playing this activity's playlist.
            if (isPlayingPlaylist) {
                if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
                    int playerTypeId = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

                    // valueOf throws for an unknown state name or a missing STATE extra.
                    PlayerState state = PlayerState.valueOf(stateString);
                    switch (state) {
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            if (null != activity.progressUpdater) {
                                activity.progressUpdater.startBlinking();
                            }
                            break;
                        }
                        case Playing: {
                            activity.updateNowPlaying();

                            activity.updatePlayPauseButtons(true);
                            // Stopping the blink and setting the time visible again keep the
                            // elapsed time shown steadily.
                            if (null != activity.progressUpdater && null != activity.timeCurrent) {
                                activity.progressUpdater.stopBlinking();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }

                            break;
                        }
                        case Preparing: {
                            if (null != activity.audioService) {
                                activity.setTrackTitle(activity.audioService.getCurrentTrackTitle());
                            }

                            activity.updatePlayPauseButtons(true);
                            if (null != activity.progressUpdater && null != activity.timeCurrent) {
                                activity.progressUpdater.stopBlinking();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            if (null != activity.seekBar) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setElapsedTime("0:00");
                            break;
                        }
                        case Stopped: {
                            // The seek bar is found lazily here; other branches use it only if it
                            // was already found.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (null != activity.seekBar) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setElapsedTime("0:00");

                            activity.updatePlayPauseButtons(false);
                            if (null != activity.progressUpdater && null != activity.timeCurrent) {
                                activity.progressUpdater.stopBlinking();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            // A real title is blanked on stop, while the no_track placeholder is
                            // left in place.
                            if (null != activity.statusText && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }

                            break;
                        }
                    }

                    // Every state change redraws the list so row indicators follow the player.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
                    if (null != activity.seekBar) {
                        // SEEK_POSITION defaults to 0 when absent; the time text updates even
                        // without a seek bar.
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress(position);
                        activity.setElapsedTime(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
                        activity.setElapsedTime(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String status = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track placeholder. A real title sent while the
                    // player is stopped is replaced with an empty string, unless the current title
                    // is the placeholder.
                    if (status == null || status.length() == 0) {
                        status = activity.getString(R.string.no_track);
                    } else if (null != activity.audioService && activity.audioService.getState() == PlayerState.Stopped) {
                        if (null != activity.statusText && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            status = "";
                        }
                    }
                    activity.setTrackTitle(status);
                } else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
                    if (status != null) {
                        activity.setTrackTitle(status);
                    }
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio56897 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
    }
    
	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
    	final Radio56897 activity;
    	
    	public SetRingtoneReceiver(Radio56897 activity) {
    	    super();
    	    this.activity = activity;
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
