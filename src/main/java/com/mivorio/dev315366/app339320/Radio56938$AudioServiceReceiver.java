/*
 * Turns the audio service's broadcasts into updates of the radio activity's player panel: the play
 * and pause buttons, seek bar, elapsed time, track title and the list's selected row. The activity
 * creates it with itself as the target in onStart and unregisters it in onStop, so it only runs
 * while the activity is started. Every action is ignored unless the service holds the same
 * playlist as the activity, so broadcasts about another playlist leave this panel untouched. State
 * changes arrive as PlayerState enum names in a string extra and are parsed before the switch.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio56938$AudioServiceReceiver extends
	BroadcastReceiver {

	final Radio56938 radio;

	public Radio56938$AudioServiceReceiver(
		Radio56938 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * Maps the STATE extra to a PlayerState by its exact enum name. A missing or unknown name
	 * gives null, and onReceive then returns before touching the UI instead of throwing from
	 * valueOf.
	 */
	private static PlayerState parseState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(
		Context context,
		Intent intent) {
		String action = intent.getAction();
		// Only react while the service is playing this activity's playlist.
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra(
					"com.mivorio.dev315366.app339320.extra.STATE");
				intent.getIntExtra(
					"com.mivorio.dev315366.app339320.extra.PLAYER_TYPE", 0);

				PlayerState playerState = parseState(state);
				if (playerState == null) {
					return;
				}

				switch (playerState) {
					// Resets the panel to the start of a new track. The pause button really shows
					// because updatePlayButtons(true) requires isServicePlayingPlaylist, which the
					// outer check already established.
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}

						// Show the pause button
						radio.updatePlayButtons(true);
						
						radio.stopTicker();
						
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						
						radio.setTimeText("0:00");
						break;
					}

					case Playing: {
						radio.updateNowPlaying();
						radio.updatePlayButtons(true);
						
						radio.stopTicker();
						break;
					}
					// Paused is the only state that starts the activity's cacheStatusHelper
					// ticker; Preparing, Playing and Stopped all stop it.
					case Paused:
						radio.updatePlayButtons(false);
						
						radio.startTicker();
						break;
					case Stopped: {
						// Make sure buttons and position are OK.
						radio.resetProgress();
						radio.updatePlayButtons(false);
						
						radio.stopTicker();
						
						// The title is blanked only when it is not already the no-track string, so
						// that placeholder stays visible after a stop.
						if (radio.statusText != null && !radio.statusText.equals(
							radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					}
					default:
						break;
				}

				// It might affect the selected item (bullet).
				BaseAdapter l = (BaseAdapter) radio
					.getListAdapter();
				if (l != null) {
					l.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(action)) {
				// Update time of playback
				if (radio.seekBar != null) {
					// Both branches format the same SEEK_POSITION extra, 0 when absent, as the
					// time text; only the seek bar update depends on the bar having been found.
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update status text.
				String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A non-empty text is
				// blanked while the service reports Stopped and the title is not already the
				// no-track string, which matches the Stopped case above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(
						R.string.no_track);
				} else if (radio.audioService != null &&
					radio.audioService.getPlayerState() == PlayerState.Stopped &&
						radio.statusText != null &&
							!radio.statusText.equals(
								radio.getString(R.string.no_track))) {
					// Clear the title while the player is stopped.
					nowPlaying = "";
				}
				radio.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(
				action)) {
				// Nothing to update.
			} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				// Show an error message.
				String errorMessage = intent.getStringExtra(
					"com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
