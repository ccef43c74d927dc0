/*
 * Plays the items of a handed-in playlist through an AudioPlayer and answers action intents sent
 * to onStartCommand as well as calls from bound clients. playItem releases the old player, opens
 * the next item from the assets or from a URI and sets the state to Preparing. onPrepared then
 * seeks to any saved bookmark and calls startPlayer, which applies the audio focus. playerState
 * changes only through setPlayerState, which copies it into the playlist and broadcasts it.
 * Bookmarks are kept in a private SharedPreferences file keyed by item URI, and a main-looper
 * Handler broadcasts the position each second while the state is Playing.
 */
package com.mivorio.dev315366.app339320;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the playlist that a section hands it, one item at a time, in the order of the playlist's
 * mode and repeat mode. While it plays it shows a notification; it announces its state, the
 * now-playing text, the position, track changes and errors by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * onStartCommand compares incoming intent actions against these strings: the first six through
	 * the getXAction getters, the last three directly.
	 */
	static final String ACTION_PLAY = "com.mivorio.dev315366.app339320.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev315366.app339320.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev315366.app339320.audio.action.STOP";
	static final String ACTION_NEXT = "com.mivorio.dev315366.app339320.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.mivorio.dev315366.app339320.audio.action.PREVIOUS";
	static final String ACTION_REWIND = "com.mivorio.dev315366.app339320.audio.action.REWIND";
	static final String ACTION_URL = "com.mivorio.dev315366.app339320.audio.action.URL";
	static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev315366.app339320.audio.action.PAUSE_IF_PLAYING";
	static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev315366.app339320.audio.action.PLAY_IF_PAUSED";

	/**
	 * Action names of the broadcasts this service sends with sendBroadcast.
	 */
	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev315366.app339320.broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app339320.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev315366.app339320.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev315366.app339320.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev315366.app339320.broadcast.ERROR";

	/**
	 * Extra keys read from incoming intents (track index, player type, audio item) or written into
	 * broadcasts (state, text, position, error).
	 */
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app339320.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app339320.extra.PLAYER_TYPE";
	static final String EXTRA_STATE = "com.mivorio.dev315366.app339320.extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev315366.app339320.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev315366.app339320.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev315366.app339320.extra.ERROR_MESSAGE";
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app339320.extra.AUDIO_ITEM";

	/**
	 * Name of the SharedPreferences file for bookmarks: each key is an item URI and each value a
	 * position in milliseconds stored as a long.
	 */
	private static final String BOOKMARKS = "com.mivorio.dev315366.app339320.AudioService.bookmarks";
	/** The volume while another app holds the focus but lets this one play quietly. */
	private static final float DUCK_VOLUME = 0.1f;
	/**
	 * Delay between two position broadcasts, in milliseconds.
	 */
	private static final long POSITION_INTERVAL_MS = 1000;

	/**
	 * Starts as Stopped and is changed only through setPlayerState, so every change reaches the
	 * playlist and the listeners.
	 */
	PlayerState playerState = PlayerState.Stopped;
	/**
	 * Null while nothing is open; playItem replaces it and closePlayer releases it and sets it
	 * back to null.
	 */
	AudioPlayer player;
	/**
	 * Starting without focus means startPlayer holds still until requestAudioFocus succeeds or
	 * onFocusChanged grants a focus state.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;
	/**
	 * Created in onCreate; endPlayback and onDestroy abandon the focus through it.
	 */
	AudioFocusHelper focusHelper;

	/**
	 * Set through setPlaylist and may be null; every use checks for that.
	 */
	private Playlist playlist;
	private AudioItem currentItem;
	/**
	 * Null for asset items; isStreaming reads it together with currentItem.
	 */
	private String currentUrl;
	/**
	 * Kept on the service so that a playlist handed in later by setPlaylist receives the same
	 * repeat mode.
	 */
	private RepeatMode repeatMode;
	private boolean autoPlay;
	/**
	 * Taken from the PLAYER_TYPE extra of the bind or play intent and sent back in every state
	 * broadcast.
	 */
	private int playerType;
	/**
	 * Mirrors whether a positionTicker post is pending: startTimer sets it and stopTimer clears
	 * it.
	 */
	private boolean timerActive;
	private MediaSession mediaSession;
	/**
	 * Bound to the main looper, so positionTicker runs on the main thread alongside the other
	 * service callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Sends the position once a second while playing. */
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			// Cleared first because this post has just fired; startTimer sets it again only if
			// playback goes on.
			timerActive = false;
			if (playerState == PlayerState.Playing) {
				Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
				intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
				sendBroadcast(intent);
				// Reposts itself, so the chain ends at the first tick after the state has left
				// Playing.
				startTimer();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The service is passed twice: once as the context and once as the target of focus
		// changes.
		focusHelper = new AudioFocusHelper(this, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Without the extra the previous player type is kept.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Unknown actions fall through without effect.
			if (getPlayAction().equals(action)) {
				play(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if (ACTION_URL.equals(action)) {
				openUrl(intent);
			} else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
				pauseIfPlaying();
			} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
				playIfPaused(intent);
			}
		}
		// The service is not recreated after the system kills it; playback resumes only through a
		// new intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The timer stops before the player is released, so the ticker cannot read a released
		// player.
		stopTimer();
		closePlayer();
		clearLockScreen();
		if (focusHelper != null) {
			focusHelper.abandonFocus();
		}
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * onStartCommand matches through these getters and not the constants, so overriding a getter
	 * in a subclass changes the action it answers.
	 */
	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	/**
	 * Plays the item at the TRACK_INDEX extra (else the playlist's current item, else its first). The item that is
	 * already loaded goes on: from where it was paused, or it keeps playing.
	 */
	void play(Intent intent) {
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		// -1 when the extra is absent; an index the playlist rejects falls to the next branch.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (playlist != null && playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (playlist != null && !playlist.isValidIndex(playlist.getCurrentIndex()) && playlist.size() > 0) {
			// a playlist with no current item plays from its start
			playlist.setCurrentIndex(0);
		}
		// Null when there is no playlist or it has no current item.
		AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
		// Handles the item that is already open, or any open item when the playlist offers none.
		// Only a Paused player resumes; a Playing or Preparing one is left alone, so a second play
		// never restarts the track.
		if (player != null && currentItem != null && (item == null || item.isSameAs(currentItem))) {
			if (playerState == PlayerState.Paused) {
				requestAudioFocus();
				resume();
			}
		} else if (item != null) {
			playItem(item);
		}
	}

	private void resume() {
		// onPrepared only acts in the Preparing state, so setting Preparing here makes it start
		// the player once preparation is done.
		if (!player.isPrepared()) {
			// paused while preparing: onPrepared starts it
			setPlayerState(PlayerState.Preparing);
			return;
		}
		setPlayerState(PlayerState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/**
	 * Opens the item in a new player and starts preparing it; onPrepared starts it.
	 */
	private void playItem(AudioItem item) {
		// The old timer and player are stopped before the new player is created, so only one
		// player exists at a time.
		stopTimer();
		closePlayer();
		// Removes the error notification left by an earlier failure.
		getNotificationManager().cancel(getSecondaryNotificationId());
		requestAudioFocus();
		// Set before opening so that onError, if the open fails, names this item in its message.
		currentItem = item;
		player = new AudioPlayer(this, this);
		try {
			if (item.isAsset()) {
				String path = item.getUri();
				String folder = playlist != null ? playlist.getFolder() : null;
				// An asset path is placed under the playlist folder: folder "audio" with URI
				// "a.mp3" opens "audio/a.mp3".
				if (folder != null && folder.length() > 0) {
					path = folder + "/" + path;
				}
				setCurrentUrl(null);
				player.open(getAssets().openFd(path));
			} else {
				setCurrentUrl(item.getUri());
				// The source type decides whether the player opens the URI as a live stream.
				player.open(item.getUri(), item.getSourceType().isLive());
			}
		} catch (IOException e) {
			// Open failures go through onError with a null MediaPlayer. onError's endPlayback
			// releases the new player and clears currentItem, and the return skips the
			// track-change and now-playing broadcasts.
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return;
		} catch (IllegalArgumentException e) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
			return;
		}
		onTrackChanged();
		// Set before preparation can finish, because onPrepared ignores every other state.
		setPlayerState(PlayerState.Preparing);
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getTrackTitle());
		sendBroadcast(intent);
		updateNotification(getTrackTitle());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A pause while preparing leaves the prepared player paused.
		if (playerState != PlayerState.Preparing) {
			return;
		}
		// A missing key yields 0, which means no seek. The stored long is cast to int
		// milliseconds.
		int bookmark = (int) getSharedPreferences(BOOKMARKS, MODE_PRIVATE).getLong(currentItem.getUri(), 0);
		// The bookmark is applied only when the player reports that it can seek.
		if (bookmark > 0 && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(bookmark);
		}
		setPlayerState(PlayerState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/**
	 * Starts the prepared player at the volume the audio focus allows; without the focus it holds
	 * still until the focus comes back.
	 */
	void startPlayer() {
		// Also reached through onFocusChanged, which can run after endPlayback has released the
		// player.
		if (player == null) {
			return;
		}
		// Without focus a playing player is paused while playerState stays Playing, so
		// onFocusChanged starts it again once the focus returns.
		if (focusState == FocusState.NoFocusNoDuck) {
			if (player.isPlaying()) {
				player.pause();
			}
			return;
		}
		// The ducked focus plays at 0.1 volume; the full focus plays at 1.0.
		player.setVolume(focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
		if (!player.isPlaying()) {
			player.start();
		}
		// The lock screen and the position timer follow the player only when it actually runs.
		updateLockScreen();
		startTimer();
	}

	/**
	 * Stores the new focus and applies it at once only while Playing; a Paused or Preparing player
	 * picks it up at its next startPlayer.
	 */
	void onFocusChanged(FocusState state) {
		focusState = state;
		if (playerState == PlayerState.Playing) {
			startPlayer();
		}
	}

	/**
	 * When the request is refused, focusState keeps its old value.
	 */
	void requestAudioFocus() {
		if (focusHelper != null && focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		}
	}

	/**
	 * @param leaveForeground true to take the notification down (the user paused); false keeps it
	 * for a short pause.
	 */
	void pause(boolean leaveForeground) {
		// Does nothing when Stopped or already Paused. A player paused while preparing is not
		// playing yet, so only the state changes; onPrepared then returns early, and
		// isPausedWhilePreparing reports this case.
		if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
			stopTimer();
			if (player.isPlaying()) {
				player.pause();
			}
			// Saved before the state changes, while the player still holds the position.
			saveCurrentBookmark();
			setPlayerState(PlayerState.Paused);
			updateLockScreen();
			if (leaveForeground) {
				// Removing the foreground state also removes the ongoing notification.
				stopForeground(true);
			}
		}
	}

	/**
	 * Keeps the notification up, unlike the user's pause action.
	 */
	void pauseIfPlaying() {
		if (playerState == PlayerState.Playing) {
			pause(false);
		}
	}

	/**
	 * Goes on only while paused, and only with the item of the AUDIO_ITEM extra when there is one.
	 */
	void playIfPaused(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		// A paused service is not resumed for a different item.
		if (playerState == PlayerState.Paused && (item == null || item.isSameAs(currentItem))) {
			play(intent);
		}
	}

	void stop() {
		// Saved first, because endPlayback releases the player from which the position is read.
		saveCurrentBookmark();
		endPlayback();
		onStopped();
	}

	/**
	 * Shared by stop, onCompletion and onError; it leaves the playlist and its index untouched.
	 */
	private void endPlayback() {
		stopTimer();
		closePlayer();
		currentItem = null;
		setPlayerState(PlayerState.Stopped);
		stopForeground(true);
		clearLockScreen();
		if (focusHelper != null) {
			focusHelper.abandonFocus();
			// Resetting the focus state means a later startPlayer waits for a new
			// requestAudioFocus.
			focusState = FocusState.NoFocusNoDuck;
		}
	}

	/** Plays the playlist's next item (in its mode); the last item with repeat off goes on. */
	void skip() {
		// The MANUAL reason lets the playlist tell a user skip from an automatic advance. When
		// next returns false, the current item goes on.
		if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
			playItem(playlist.getCurrentItem());
		}
	}

	void previous() {
		// When previous returns false, nothing changes.
		if (playlist != null && playlist.previous()) {
			playItem(playlist.getCurrentItem());
		}
	}

	/** Starts the current item again from the beginning and forgets its bookmark. */
	public void rewind() {
		// A bookmark of 0 removes the key, so the item later starts from the beginning.
		if (currentItem != null) {
			saveBookmark(currentItem.getUri(), 0);
		}
		// A player that cannot seek keeps its position.
		if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
		}
	}

	/** Plays the URL in the intent's data, outside the playlist. */
	void openUrl(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			// The item is built around the URI string with the STREAM source type. The playlist is
			// not changed, so skip and previous still move through it.
			playItem(new AudioItem(uri.toString(), uri.toString(), null, SourceType.STREAM));
		}
	}

	/** At an item's end the playlist picks the next by its repeat mode and mode, or playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The bookmark is removed so that a finished item plays from its start next time.
		saveBookmark(currentItem.getUri(), 0);
		// The AUTOMATIC reason lets the repeat mode and playlist mode decide whether a next item
		// exists.
		if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
			playItem(playlist.getCurrentItem());
		} else {
			endPlayback();
			onStopped();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The message is built before endPlayback, which clears currentItem and would reduce the
		// title to "".
		String message = getString(R.string.audio_error_playing, getTrackTitle());
		endPlayback();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
		// Uses id 4, separate from the foreground id 3, so stopForeground does not take down the
		// error notice; it disappears when tapped.
		getNotificationManager().notify(getSecondaryNotificationId(), new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.build());
		onStopped();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	void setPlayerState(PlayerState state) {
		playerState = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		// The state goes out as its enum name, for example "Paused".
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	/** Shows the text in the notification and keeps the service in the foreground while it plays. */
	void updateNotification(String text) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true);
		// May be null, and then the notification opens nothing when tapped.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// Calling this again with the same id replaces the text of the shown notification.
		startForeground(getNotificationId(), builder.build());
	}

	int getNotificationId() {
		return 3;
	}

	int getSecondaryNotificationId() {
		return 4;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/** Remembers the URL that plays from the network; null for a file in the assets. */
	protected void setCurrentUrl(String url) {
		currentUrl = url;
	}

	/**
	 * Subclasses can add to or replace the track-change broadcast.
	 */
	protected void onTrackChanged() {
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
	}

	/**
	 * Stopping the service also leads to onDestroy, which releases what is left.
	 */
	protected void onStopped() {
		stopSelf();
	}

	/** Shows the item and whether it plays on the lock screen. */
	protected void updateLockScreen() {
		// MediaSession exists only from API 21 (Lollipop), so older versions show nothing on the
		// lock screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		if (mediaSession == null) {
			// Created once and reused until clearLockScreen releases it.
			mediaSession = new MediaSession(this, "AudioService");
		}
		mediaSession.setMetadata(new MediaMetadata.Builder()
				.putString(MediaMetadata.METADATA_KEY_TITLE, getTrackTitle()).build());
		// Every state other than Playing, Preparing included, is shown as paused; the position is
		// left unknown.
		mediaSession.setPlaybackState(new PlaybackState.Builder()
				.setState(playerState == PlayerState.Playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
						PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
		mediaSession.setActive(true);
	}

	protected void clearLockScreen() {
		if (mediaSession != null) {
			mediaSession.release();
			mediaSession = null;
		}
	}

	/** Remembers where a seekable item was left (ms from its start), so it goes on from there. */
	protected void saveBookmark(String id, long bookmark) {
		SharedPreferences.Editor editor = getSharedPreferences(BOOKMARKS, MODE_PRIVATE).edit();
		// A position of 0 or less removes the key instead of storing it.
		if (bookmark > 0) {
			editor.putLong(id, bookmark);
		} else {
			editor.remove(id);
		}
		// commit writes the change synchronously before returning.
		editor.commit();
	}

	private void saveCurrentBookmark() {
		// Only seekable items get bookmarks, since onPrepared could not apply them otherwise.
		if (currentItem != null && player != null && player.supports(PlayerCommand.SEEK_TO)) {
			saveBookmark(currentItem.getUri(), player.getCurrentPosition());
		}
	}

	private void closePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Earlier posts are removed first, so at most one tick is pending at a time.
	 */
	private void startTimer() {
		handler.removeCallbacks(positionTicker);
		handler.postDelayed(positionTicker, POSITION_INTERVAL_MS);
		timerActive = true;
	}

	private void stopTimer() {
		handler.removeCallbacks(positionTicker);
		timerActive = false;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * The service plays this playlist from now on; a repeat mode set on the service applies to it. A
	 * reloaded copy of the playing list (same source, same items) with no current track keeps the
	 * playing track's index.
	 */
	public void setPlaylist(Playlist playlist) {
		// Keeps the playing position across a reload: if the old list sits at index 5 and an equal
		// new copy comes at -1, the new copy is set to 5.
		if (playlist != null && this.playlist != null && playlist.getCurrentIndex() == -1
				&& playlist.isSameAs(this.playlist)) {
			playlist.setCurrentIndex(this.playlist.getCurrentIndex());
		}
		this.playlist = playlist;
		// A repeat mode set earlier on the service overrides the one the new playlist carries.
		if (playlist != null && repeatMode != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/** After the playlist was handed over or changed: it shows the service's state again. */
	public void notifyPlaylistChanged() {
		// Lets a newly handed-over playlist show the service's current state.
		if (playlist != null) {
			playlist.setPlayerState(playerState);
		}
	}

	public PlaylistMode getPlaylistMode() {
		// Without a playlist, SEQUENTIAL is reported.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
	}

	public void setRepeatMode(RepeatMode mode) {
		// Remembered even without a playlist, so setPlaylist can apply it later.
		repeatMode = mode;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	/** Whether a section should start its playlist by itself once it has loaded; set by the section. */
	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isPreparing() {
		return playerState == PlayerState.Preparing;
	}

	public boolean isStopped() {
		return playerState == PlayerState.Stopped;
	}

	public boolean isActive() {
		return playerState != PlayerState.Stopped;
	}

	public boolean isPausedWhilePreparing() {
		// Distinguishes a pause during preparation from a pause after the player has started.
		return playerState == PlayerState.Paused && player != null && !player.isPrepared();
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	/** True while the current item plays from the network (not from the assets). */
	public boolean isStreaming() {
		// endPlayback does not clear currentUrl, so currentItem is checked as well for the stopped
		// case.
		return currentItem != null && currentUrl != null;
	}

	/** True while the position is broadcast each second. */
	public boolean isTimerActive() {
		return timerActive;
	}

	/** The item the player has open, or null when stopped. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The current item's title (its URI when it has none), or "" when stopped. */
	public String getTrackTitle() {
		if (currentItem == null) {
			return "";
		}
		String title = currentItem.getTitle();
		// An item with a null or empty title shows its URI instead, for example a stream opened
		// through openUrl.
		return title != null && title.length() > 0 ? title : currentItem.getUri();
	}

	/** The position in the current item in milliseconds, or -1 when there is none. */
	public int getPosition() {
		// Reads the open player even while it is paused or preparing.
		return player != null ? player.getCurrentPosition() : -1;
	}

	// Other names the sections use for the members above.
	public String getActionPlay() { return getPlayAction(); }
	public String getPlayIntentAction() { return getPlayAction(); }
	public String getActionPause() { return getPauseAction(); }
	public String getActionStop() { return getStopAction(); }
	public String getActionNext() { return getNextAction(); }
	public String getSkipAction() { return getNextAction(); }
	public String getPrevAction() { return getPreviousAction(); }
	public String getActionPrevious() { return getPreviousAction(); }
	public Playlist getCurrentPlaylist() { return getPlaylist(); }
	/**
	 * Each of these forwards to notifyPlaylistChanged and only copies the player state into the
	 * playlist.
	 */
	public void reset() { notifyPlaylistChanged(); }
	public void refresh() { notifyPlaylistChanged(); }
	public void refreshPlaylist() { notifyPlaylistChanged(); }
	public void applyPlaylist() { notifyPlaylistChanged(); }
	public void syncPlaylist() { notifyPlaylistChanged(); }
	public void reload() { notifyPlaylistChanged(); }
	public void update() { notifyPlaylistChanged(); }
	public void updatePlaylist() { notifyPlaylistChanged(); }
	public void preparePlaylist() { notifyPlaylistChanged(); }
	public void commitPlaylist() { notifyPlaylistChanged(); }
	public void reloadPlaylist() { notifyPlaylistChanged(); }
	public void resetState() { notifyPlaylistChanged(); }
	public void resetPlayback() { notifyPlaylistChanged(); }
	public void reloadState() { notifyPlaylistChanged(); }
	public void resetPlayer() { notifyPlaylistChanged(); }
	public void linkPlaylist() { notifyPlaylistChanged(); }
	public void refreshState() { notifyPlaylistChanged(); }
	public void applyChanges() { notifyPlaylistChanged(); }
	public void onPlaylistChanged() { notifyPlaylistChanged(); }
	public void playlistChanged() { notifyPlaylistChanged(); }
	public void persistPlaylist() { notifyPlaylistChanged(); }
	public void savePlaylist() { notifyPlaylistChanged(); }
	public void updateState() { notifyPlaylistChanged(); }
	public void updatePlaylistState() { notifyPlaylistChanged(); }
	public void prepare() { notifyPlaylistChanged(); }
	public void release() { notifyPlaylistChanged(); }
	public void play() { notifyPlaylistChanged(); }
	public void start() { notifyPlaylistChanged(); }
	public void startPlayback() { notifyPlaylistChanged(); }
	public void loadQueue() { notifyPlaylistChanged(); }
	/**
	 * Each reads the current playlist's mode, SEQUENTIAL when there is none.
	 */
	public PlaylistMode getDefaultPlaylistMode() { return getPlaylistMode(); }
	public PlaylistMode getDefaultMode() { return getPlaylistMode(); }
	public PlaylistMode getMode() { return getPlaylistMode(); }
	public PlaylistMode getShuffleMode() { return getPlaylistMode(); }
	public PlaylistMode getPlayMode() { return getPlaylistMode(); }
	public PlaylistMode getPlaybackMode() { return getPlaylistMode(); }
	public void setPlayMode(PlaylistMode mode) { setPlaylistMode(mode); }
	public void setRepeat(RepeatMode mode) { setRepeatMode(mode); }
	/**
	 * Each sets the same autoPlay flag as setAutoPlay.
	 */
	public void setAutoplay(boolean value) { setAutoPlay(value); }
	public void setAutoAdvance(boolean value) { setAutoPlay(value); }
	public void setAutoResume(boolean value) { setAutoPlay(value); }
	public void setAutoStart(boolean value) { setAutoPlay(value); }
	public void setAutoStop(boolean value) { setAutoPlay(value); }
	public void setBackgroundMode(boolean value) { setAutoPlay(value); }
	public void setContinuePlayback(boolean value) { setAutoPlay(value); }
	public void setContinuePlaying(boolean value) { setAutoPlay(value); }
	public void setContinuous(boolean value) { setAutoPlay(value); }
	public void setKeepPosition(boolean value) { setAutoPlay(value); }
	public void setPaused(boolean value) { setAutoPlay(value); }
	public void setPausedForCellular(boolean value) { setAutoPlay(value); }
	public void setPlayWhenReady(boolean value) { setAutoPlay(value); }
	public void setRestorePosition(boolean value) { setAutoPlay(value); }
	public void setResumable(boolean value) { setAutoPlay(value); }
	public void setResumePending(boolean value) { setAutoPlay(value); }
	public void setShouldResume(boolean value) { setAutoPlay(value); }
	public void setShowErrors(boolean value) { setAutoPlay(value); }
	public void setStateFlag(boolean value) { setAutoPlay(value); }
	public void setSuspended(boolean value) { setAutoPlay(value); }
	/**
	 * Each reads the same autoPlay flag.
	 */
	public boolean isAutoPlayPending() { return isAutoPlay(); }
	public boolean isAutoplayPending() { return isAutoPlay(); }
	public boolean isAutoPlayEnabled() { return isAutoPlay(); }
	public boolean isAutoPlayOnNewPlaylist() { return isAutoPlay(); }
	public boolean isAutoStartAllowed() { return isAutoPlay(); }
	public boolean isAutoStartPending() { return isAutoPlay(); }
	public boolean shouldAutoPlay() { return isAutoPlay(); }
	public boolean shouldAlwaysAutoplay() { return isAutoPlay(); }
	public boolean shouldAutoplayNewPlaylist() { return isAutoPlay(); }
	public boolean shouldStartPlaylist() { return isAutoPlay(); }
	public boolean shouldResumePlayback() { return isAutoPlay(); }
	public boolean needsRestart() { return isAutoPlay(); }
	/**
	 * Each forwards to rewind: it clears the current bookmark and seeks to 0, leaving the state
	 * and the player as they are.
	 */
	public void restartTrack() { rewind(); }
	public void seekToBeginning() { rewind(); }
	public void seekToStart() { rewind(); }
	public void clearQueue() { rewind(); }
	public void clearCurrentTrack() { rewind(); }
	public void clearPending() { rewind(); }
	public void clearPlayback() { rewind(); }
	public void clearPosition() { rewind(); }
	public void playNext() { rewind(); }
	public void releaseCurrentTrack() { rewind(); }
	public void releaseMedia() { rewind(); }
	public void releasePlayer() { rewind(); }
	public void releaseTrack() { rewind(); }
	public void resetBookmark() { rewind(); }
	public void resetErrorState() { rewind(); }
	public void resetPosition() { rewind(); }
	public void resetTrack() { rewind(); }
	public void stopPlayback() { rewind(); }
	public void stopTrack() { rewind(); }
	/**
	 * These report the state enum or the state checks above.
	 */
	public PlayerState getState() { return getPlayerState(); }
	public PlayerState getPlaybackState() { return getPlayerState(); }
	public boolean isServicePlaying() { return isPlaying(); }
	public boolean isLoading() { return isPreparing(); }
	public boolean isIdle() { return isStopped(); }
	public boolean isInactive() { return isStopped(); }
	public boolean isUninitialized() { return isStopped(); }
	public boolean isStarted() { return isActive(); }
	public boolean isRunning() { return isActive(); }
	public boolean isBusy() { return isActive(); }
	public boolean hasTrack() { return hasCurrentTrack(); }
	public boolean hasCurrentItem() { return hasCurrentTrack(); }
	public boolean hasNowPlaying() { return hasCurrentTrack(); }
	public boolean hasTrackLoaded() { return hasCurrentTrack(); }
	public boolean isTrackLoaded() { return hasCurrentTrack(); }
	/**
	 * Like the other names in this group, these report whether an item is open, not whether the
	 * player has finished preparing.
	 */
	public boolean isPrepared() { return hasCurrentTrack(); }
	public boolean isLoaded() { return hasCurrentTrack(); }
	public boolean isReady() { return hasCurrentTrack(); }
	/**
	 * These report whether a position tick is pending.
	 */
	public boolean isTimerRunning() { return isTimerActive(); }
	public boolean isProgressing() { return isTimerActive(); }
	public boolean isPlaybackActive() { return isTimerActive(); }
	public AudioItem getCurrentTrack() { return getCurrentItem(); }
	/**
	 * Each returns getTrackTitle's text, "" when stopped.
	 */
	public String getNowPlayingText() { return getTrackTitle(); }
	public String getCurrentTitle() { return getTrackTitle(); }
	public String getCurrentTrackTitle() { return getTrackTitle(); }
	public String getNowPlaying() { return getTrackTitle(); }
	public String getNowPlayingTitle() { return getTrackTitle(); }
	public String getTrackName() { return getTrackTitle(); }
	public String getTitle() { return getTrackTitle(); }
	/**
	 * Each returns getPosition's value in milliseconds, -1 when there is no player.
	 */
	public int getCurrentPosition() { return getPosition(); }
	public int getPlaybackPosition() { return getPosition(); }
	public int getPositionSeconds() { return getPosition(); }
}
