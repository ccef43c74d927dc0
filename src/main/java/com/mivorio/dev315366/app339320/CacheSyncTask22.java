/*
 * Reconciles each playlist item's cache entry with the bound player on a background thread, then
 * redraws the list when anything changed. doInBackground reads radio's playlist, AudioCacheService
 * and AudioService. It clears stale saving flags, starts queued downloads, stops entries that no
 * longer play, and marks the current item as playing, streaming or paused. onPostExecute then
 * calls notifyDataSetChanged on the list adapter. Nothing here sets the radio field, so it has to
 * be assigned before execute.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the player; the result tells whether anything changed.
final class CacheSyncTask22 extends AsyncTask {
    /**
     * The caller sets this before execute; a null value fails at the first dereference in
     * doInBackground.
     */
    Radio56922 radio;

    @Override
    protected Object doInBackground(Object[] params) {
        // Becomes true on any state or saving-flag write; starting a download by itself leaves it
        // false.
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            boolean externalAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalMounted = FileUtils.isExternalStorageMounted();
            if (this.radio.audioService != null) {
                // When the player runs another playlist, same is false, so every PLAYING or
                // STREAMING entry is stopped and no entry is marked current.
                boolean same = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                AudioItem current = same ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int total = this.radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops part way and
                // returns whatever it changed so far.
                for (int i = 0; (i < total) && (!isCancelled()); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getKey();
                        boolean currentItem = item.isSameItem(current);
                        // get is called only after contains succeeds, and its result is used
                        // without a null check.
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.get(url);
                            // Example: a saving entry with external storage available but isCached
                            // false has its flag cleared; only both being true keeps the flag.
                            if (cacheItem.isSaving() && !(externalAvailable && this.radio.isCached(url))) {
                                this.radio.audioCacheService.setSaving(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is downloaded only when storage is mounted and the
                            // item is downloadable from a non-local source; this does not set
                            // changed.
                            if (externalMounted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.radio.audioCacheService.download(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if (!same || !currentItem) {
                                    this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Every pass that finds the current item playing or paused sets changed,
                        // even if the entry already had that state. A current item that is neither
                        // playing nor paused keeps its state.
                        if (same && currentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player only the saving flags are checked, and play states are
                // left as they are.
                int total = this.radio.playlist.size();
                for (int i = 0; (i < total) && (!isCancelled()); ++i) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getKey();
                        if (this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.get(url);
                            if (cacheItem.isSaving() && !(externalAvailable && this.radio.isCached(url))) {
                                this.radio.audioCacheService.setSaving(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }

        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask runs onPostExecute on the UI thread, so the adapter is refreshed here and not
        // in doInBackground.
        Boolean changed = (Boolean) result;
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
