/*
 * Runs in the background to bring the cache service's per-track flags and states into line with
 * the playlist, the storage state and the player. If any entry changed, it then refreshes the list
 * adapter on the UI thread. The radio field must be set before execute. With no player service it
 * only clears cached flags whose files are gone. With a player service it also stops stale playing
 * entries, starts downloads for queued tracks and marks the current track as streaming, playing or
 * paused.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
    Radio56873 radio;

    CacheUpdateTask() {
        super();
    }

    /**
     * Returns whether any entry changed. Cancellation is checked before each item, so a cancelled
     * run stops early and returns what it changed so far.
     */
    protected final Object doInBackground(Object[] param) {
        boolean changed;
        if(this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            if(this.radio.audioService != null) {
                // When the service holds a different playlist, no item counts as current, because
                // every check on lastPlayed also requires playlistLoaded.
                boolean playlistLoaded = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentTrack;
                if(!playlistLoaded) {
                    currentTrack = AudioItem.empty();
                }
                else {
                    currentTrack = this.radio.audioService.getCurrentItem();
                }

                int index = this.radio.playlist.size();
                int count = index;
                changed = false;
                int i = 0;
                while(i < count) {
                    if(this.isCancelled()) {
                        break;
                    }

                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        boolean lastPlayed = item.isSameItem(currentTrack);
                        if(this.radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // The cached flag is cleared when external storage is unavailable or
                            // Radio56873.isCached reports false for this URL.
                            if(cacheItem.isCached() && (!storageAvailable || !Radio56873.isCached(this.radio, url))) {
                                this.radio.audioCacheService.setFlag(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Downloads start only for QUEUED entries while storage is mounted.
                            // Every other entry goes to the stop check, where a QUEUED entry on
                            // unmounted storage is left as it is.
                            if(!storageMounted || state != CacheState.QUEUED) {
                                // A PLAYING or STREAMING entry is stopped unless it is the current
                                // track of the loaded playlist.
                                if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistLoaded || !lastPlayed)) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            else if(item.isCacheable() && !item.getSourceType().isLive()) {
                                this.radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        }

                        // Only the current track of the loaded playlist reaches the status update;
                        // if the player is neither playing nor paused, its state is left as is.
                        if(!playlistLoaded || !lastPlayed) {
                            ++i;
                            continue;
                        }

                        // isPlaying() is checked before isPaused(), so an item gets at most one of STREAMING,
                        // PLAYING or PAUSED.
                        if(this.radio.audioService.isPlaying()) {
                            if(this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                                ++i;
                                continue;
                            }

                            this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                            changed = true;



                            ++i;
                            continue;
                        }
                        else if(this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;

                            ++i;
                            continue;
                        }
                    }

                    ++i;
                }
            }
            else {
                changed = false;
                int trackCount = this.radio.playlist.size();
                int count = trackCount;
                for(int i = 0; i < count; ++i) {
                    if(this.isCancelled()) {
                        break;
                    }

                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String urlString = item.getUri();
                        if(this.radio.audioCacheService.hasItem(urlString) && this.radio.audioCacheService.getItem(urlString).isCached()) {
                            if(!storageAvailable || !Radio56873.isCached(this.radio, urlString)) {
                                this.radio.audioCacheService.setFlag(urlString, false);
                                changed = true;
                                continue;
                            }
                        }
                    }
                }
            }
        }
        else {
            changed = false;
            if(this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
        }

        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    /**
     * A cancelled task, or a run that changed nothing, leaves the adapter alone.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        if(!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
