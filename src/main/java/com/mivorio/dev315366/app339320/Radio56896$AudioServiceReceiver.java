/*
 * Turns the playback service's broadcasts into updates of the radio list activity's title, play
 * and pause buttons, seek bar, elapsed time and blinking ticker. Nothing happens unless the
 * owner's isServicePlayingPlaylist reports that the service holds the activity's playlist. A state
 * change is parsed and switched on, and then the list adapter is told to redraw. Position,
 * now-playing text and error broadcasts each update a single view.
 */
package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio56896$AudioServiceReceiver extends BroadcastReceiver {

	final Radio56896 owner;

	public Radio56896$AudioServiceReceiver(Radio56896 owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Gives null both for a missing state extra and for a name that matches no PlayerState
	 * constant, so a malformed broadcast ends handling instead of throwing out of onReceive.
	 */
	private static PlayerState parseState(String stateString) {
		if (stateString == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(stateString);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Broadcasts about a playlist other than the activity's own must not change this screen.
		if (owner.isServicePlayingPlaylist()) {

			if ("com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED".equals(action)) {

				String stateString =
						intent.getStringExtra("com.mivorio.dev315366.app339320.extra.STATE");
				int playerType =
						intent.getIntExtra("com.mivorio.dev315366.app339320.extra.PLAYER_TYPE",
								0);
				PlayerState state = parseState(stateString);
				if (state == null) {
					return;
				}

				switch (state) {
					// A new track is loading: the title comes from the service, the pause button
					// shows, the ticker stops blinking with the time view left visible, and the
					// time resets to 0:00.
					case Preparing:
						if (owner.audioService != null) {

							owner.setTrackTitle(
									owner.audioService.getTitle());
						}
						owner.updatePlayButtons(true);

						// The ticker is only stopped when the elapsed time view exists, and the view
						// is made visible with it.
						if (owner.progressTicker != null) {
							if (owner.elapsedTimeView != null) {
								owner.progressTicker.stopBlinking();
								owner.elapsedTimeView.setVisibility(
										View.VISIBLE);
							}
						}
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setElapsedTime("0:00");
						break;
					case Stopped:
						// onStop sets seekBar to null, so it is looked up again before being
						// reset.
						if (owner.seekBar == null) {
							owner.seekBar = (SeekBar)
									owner.findViewById(R.id.seekbar);
						}
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setElapsedTime("0:00");
						owner.updatePlayButtons(false);

						if (owner.progressTicker != null) {
							if (owner.elapsedTimeView != null) {
								owner.progressTicker.stopBlinking();
								owner.elapsedTimeView.setVisibility(
										View.VISIBLE);
							}
						}
						// statusText holds the last title given to setTrackTitle; the title is
						// blanked only when it is not already the no-track placeholder, so the
						// placeholder survives a stop.
						if ((owner.statusText != null) &&
								(!owner.statusText.equals(
										owner.getString(
												R.
														string.no_track))
								)) {

							owner.setTrackTitle("");
						}
						break;

					case Playing:
						owner.updatePlaybackUi();
						owner.updatePlayButtons(true);

						if (owner.progressTicker != null) {
							if (owner.elapsedTimeView != null) {
								owner.progressTicker.stopBlinking();
								owner.elapsedTimeView.setVisibility(
										View.VISIBLE);
							}
						}
						break;
					// The ticker starts blinking to mark a paused position; the Preparing, Stopped
					// and Playing cases stop it again.
					case Paused:
						owner.updatePlayButtons(false);
						if (owner.progressTicker != null) {
							owner.progressTicker.startBlinking();
						}
						break;
					default:
						break;
				}

				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED".equals(
					action)) {

				// Both branches format the same SEEK_POSITION extra with TimeFormatter; a missing
				// extra reads as 0, and the seek bar moves only when it has been found.
				if (owner.seekBar != null) {
					int position = intent.
							getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
									0);
					owner.seekBar.setProgress(position);
					String s = TimeFormatter.format(position);
					owner.setElapsedTime(s);
				} else {
					int position = intent.
							getIntExtra("com.mivorio.dev315366.app339320.extra.SEEK_POSITION",
									0);
					owner.setElapsedTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
							action)) {

				String nowPlaying = intent.
						getStringExtra("com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT");
				// Trace: an empty text becomes the no-track string; a non-empty text while the
				// service is Stopped and the title is something else becomes "", so a stopped
				// player shows a blank title rather than the broadcast text.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {

					nowPlaying = owner.getString(R.string.no_track);
				} else if ((owner.audioService != null) &&
						(owner.audioService.getState() ==
								PlayerState.Stopped) &&
						(owner.statusText != null) &&
						(!owner.statusText.equals(owner.getString(
								R.string.no_track)))
						) {
					nowPlaying = "";
				}
				owner.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED".equals(
					action)) {

			} else if ("com.mivorio.dev315366.app339320.broadcast.ERROR".equals(action)) {
				String errorMessage =
						intent.getStringExtra(
								"com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE");
				if (errorMessage != null) {

					owner.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
