/*
 * Runs off the UI thread to reconcile the cache service's records with radio.playlist, external
 * storage and the audio service, then refreshes the list on the UI thread if anything changed.
 * doInBackground visits each playlist item. It drops cached flags that no longer hold, starts
 * queued downloads on mounted storage, and sets STOPPED, STREAMING, PLAYING or PAUSED to mirror
 * audioService. It returns whether any record changed, and onPostExecute uses that to decide on
 * notifyDataSetChanged. radio must be assigned before the task is executed.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16 extends AsyncTask {
    Radio56896 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true by any cached-flag or state change; a startCaching call alone leaves it
        // false.
        boolean madeAction;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Storage availability and mount state are sampled once and used for every item in the
            // pass.
            boolean canCache = FileUtils.isExternalStorageAvailable();
            boolean isMounted = FileUtils.isExternalStorageMounted();
            if (this.radio.audioService != null) {
                // An item is only ever treated as current when the service's playlist is this same
                // playlist.
                boolean isInPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // When the playlists differ, AudioItem.empty() fills in for the current item;
                // isItemPlaying is never used without isInPlaylist.
                AudioItem currentItem = isInPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int totalItems = this.radio.playlist.getCount();
                madeAction = false;
                // The cancel check runs before each item, so a cancelled pass ends early and
                // reports only the changes made so far.
                for (int i = 0; i < totalItems && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemAddress = item.getAddress();
                        boolean isItemPlaying = item.isSameItem(currentItem);
                        if (this.radio.cacheService.contains(itemAddress)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(itemAddress);
                            // Drop the cached flag when the cached file can no longer be used
                            if (cacheItem.isCached() && !(canCache && this.radio.isCached(itemAddress))) {
                                this.radio.cacheService.setCached(itemAddress, false);
                                madeAction = true;
                            }
                            // The state comes from the record fetched before setCached, so
                            // clearing the cached flag does not change which branch runs.
                            CacheState state = cacheItem.getState();
                            // A QUEUED record starts caching only for a cacheable, non-local item;
                            // any other QUEUED item is left waiting.
                            if (isMounted && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.radio.cacheService.startCaching(item.getAddress(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isInPlaylist || !isItemPlaying)) {
                                this.radio.cacheService.setState(itemAddress, CacheState.STOPPED);
                                madeAction = true;
                            }
                        }
                        // This block does not depend on contains(), so the current item's state is
                        // written even without an existing record. If the service is neither
                        // playing nor paused, nothing is written.
                        if (isInPlaylist && isItemPlaying) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setState(itemAddress, CacheState.STREAMING);
                                    madeAction = true;
                                } else {
                                    this.radio.cacheService.setState(itemAddress, CacheState.PLAYING);
                                    madeAction = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setState(itemAddress, CacheState.PAUSED);
                                madeAction = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached-flag check runs; states and
                // downloads are left untouched.
                int totalItems = this.radio.playlist.getCount();
                madeAction = false;
                for (int i = 0; i < totalItems && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String itemAddress = item.getAddress();
                        if (this.radio.cacheService.contains(itemAddress) && this.radio.cacheService.getItem(itemAddress).isCached()
                                && !(canCache && this.radio.isCached(itemAddress))) {
                            this.radio.cacheService.setCached(itemAddress, false);
                            madeAction = true;
                        }
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService audioCacheService = this.radio.cacheService;
            }
            // Missing playlist or cache service means no work and a false result.
            madeAction = false;
        }
        return new Boolean(madeAction);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        // A cancelled task never refreshes the list, even if some records were already changed.
        if (!isCancelled() && status.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter; a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
