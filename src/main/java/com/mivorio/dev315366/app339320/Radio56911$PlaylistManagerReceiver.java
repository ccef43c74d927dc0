package com.mivorio.dev315366.app339320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Allows responding to callbacks from the PlaylistManager service
 * indicating a playlist has been loaded, saved, or expanded.
 */
public class Radio56911$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Must be non-null, because every branch of onReceive uses it without a check.
	 */
	final Radio56911 radio;

	/**
	 * Creates a new instance of a receiver which forwards events to the
	 * specified activity.
	 * 
	 * @param activity
	 *            The activity to notify with playlist manager related events.
	 */
	public Radio56911$PlaylistManagerReceiver(Radio56911 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Each action must match one added to the playlist filter in the activity's onStart.
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist is replaced. A service with no playlist counts as using
			// this one.
			boolean serviceUsesMyPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().hasSameSource(radio.playlist));
			boolean syncProgress = serviceUsesMyPlaylist;

			// Loaded and expanded playlists always get repeat OFF and the activity's playback
			// mode, whatever was saved.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playbackMode = radio.getPlaybackMode();
			
			// replace the current playlist with the one held by the
			// Radio56911_PlaylistManager
			Playlist playlist = Radio56911_PlaylistManager.getCurrentPlaylist();
			// Nothing below runs when the manager holds no playlist, so the activity keeps its
			// current list.
			if (playlist != null) {
				// The field is reassigned first, because syncWithServicePlaylist compares against
				// this field and the adapter reads it.
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackMode(playbackMode);
				
				// sync up with the service playlist as required
				radio.syncWithServicePlaylist(radio.playlist);

				radio.refreshListAdapter(radio.getListView());
				// The loaded playlist is written back right away, which renews the saved file.
				radio.savePlaylist();

				// syncProgress can only be true when audioService was non-null, so the calls below
				// skip that check.
				if (syncProgress) {
					// hand the updated list to the service
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}

				radio.updatePlaybackUi();

				// The blink ticker restarts only when the service is paused on this playlist,
				// mirroring the Paused case of the audio receiver.
				if (radio.audioService != null && radio.isPlaybackActive()
						&& radio.audioService.getState() == PlayerState.Paused) {
					radio.startProgressTicker();
				}

			}	        			
		} else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// the saved playlist was not loaded, so expand it again
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			
			// determine whether the new playlist should sync with the player
			boolean serviceUsesMyPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().hasSameSource(radio.playlist));
			boolean syncProgress = serviceUsesMyPlaylist;

			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playbackMode = radio.getPlaybackMode();

			// replace the current playlist with the one held by the
			// Radio56911_PlaylistManager
			Playlist playlist = Radio56911_PlaylistManager.getCurrentPlaylist();
			// A null result skips the sync and adapter refresh, but progress is still hidden
			// below.
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackMode(playbackMode);
			
				// sync the playlist with the current audio service
				radio.syncWithServicePlaylist(radio.playlist);

				// Unlike PLAYLIST_LOADED, this branch does not save the playlist or refresh the
				// playback UI and ticker. The expand request already asks the service to save
				// after expanding.
				radio.refreshListAdapter(radio.getListView());
				
				if (syncProgress) {
					// hand the updated list to the service
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}					
			}

        	// Progress is hidden even when the manager holds no playlist.
        	radio.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.mivorio.dev315366.app339320.Radio56911.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra is ignored, and the refresh progress stays visible.
			String status = intent.getStringExtra("com.mivorio.dev315366.app339320.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus name. Only
				// ERROR_EXPANDING changes the UI.
				PlaylistStatus currentState = PlaylistStatus.valueOf(status);
				switch(currentState) {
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
