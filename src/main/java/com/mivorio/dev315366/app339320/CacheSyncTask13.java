/*
 * Walks the playlist off the main thread and reports whether it changed any cache entry, using the
 * fields of the Radio56879 assigned to it. With a playback service bound, it clears stale flags,
 * starts queued downloads and stops stale PLAYING or STREAMING entries. It also sets the player's
 * current item to STREAMING, PLAYING or PAUSED. Without a playback service it only clears stale
 * flags.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the storage and the player state.
final class CacheSyncTask13
extends AsyncTask<Void, Integer, Boolean> {
    /**
     * The constructor leaves this null, so the caller must assign it before execute or
     * doInBackground fails on its first read.
     */
    Radio56879 radio;

    CacheSyncTask13() {
    }

    @Override
    protected final Boolean doInBackground(Void ... params) {
        boolean changed;
        // Both the playlist and the cache service are required; if either is missing, nothing is
        // touched and false is returned.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean storageReadable = FileUtils.isStorageReadable();
            boolean storageWritable = FileUtils.isStorageWritable();
            if (this.radio.audioService != null) {
                // When the player holds another playlist, isCurrent no longer matters. Every
                // PLAYING or STREAMING entry here is stopped and no status is set further down.
                boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked on each step so a cancel ends the walk early; changes
                // already made to the cache stay.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String url = audioItem.getUrl();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    if (this.radio.audioCacheService.contains(url)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                        // The flag is kept only while storage is readable and the cached file is
                        // still there.
                        if (cacheItem.isFlagged() && !(storageReadable && this.radio.isCachedFile(url))) {
                            this.radio.audioCacheService.setFlag(url, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Writable storage plus a QUEUED state starts a download only for items
                        // that are cacheable and not local, and this branch leaves changed
                        // untouched.
                        if (storageWritable && cacheState == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.isLocal()) {
                                this.radio.audioCacheService.download(audioItem.getUrl(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the player's current item goes on past here, whether or not it is
                    // cached. Streaming wins over playing, and a player that is neither playing
                    // nor paused leaves its status as it was.
                    if (!samePlaylist || !isCurrent) continue;
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.radio.audioService.isPaused()) continue;
                    this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // With no playback service only the stale-flag test runs, the same one as above,
                // and statuses are not altered.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String url = audioItem.getUrl();
                    if (!this.radio.audioCacheService.contains(url)) continue;
                    CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                    if (!cacheItem.isFlagged() || storageReadable && this.radio.isCachedFile(url)) continue;
                    this.radio.audioCacheService.setFlag(url, false);
                    changed = true;
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The list is repainted only for an uncancelled run that returned true; onPostExecute runs
        // on the main thread, where the adapter may be touched.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
