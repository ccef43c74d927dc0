/*
 * Runs in the background to bring the cached flag and playback state of each playlist entry in the
 * radio's audio cache service in line with storage and the audio service, then refreshes the list
 * on the main thread. doInBackground calls refreshCacheStates, and its Boolean result reaches
 * onPostExecute, which redraws the list adapter only when something changed and the task was not
 * cancelled. The radio field must be set before execute, since the background work reads it
 * without a null check.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    /**
     * Assigned from outside after construction; the constructor leaves it null.
     */
    Radio56945 radio;

    CacheRefreshTask() {
        super();
    }

    // Brings the cache states of the playlist items in line with the files and the player; true if any changed
    private Boolean refreshCacheStates() {
        boolean changed = false;
        if((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            boolean storageReadable = StorageState.isReadable();
            boolean storageWritable = StorageState.isWritable();
            if(this.radio.audioService != null) {
                boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // When the service holds a different playlist, entries are compared against
                // AudioItem.empty() instead, and the current-item branches below also require
                // samePlaylist.
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // Cancellation is checked before each entry, so a cancelled task stops between
                // items and returns whatever it changed so far.
                for(int i = 0; (i < count) && (!this.isCancelled()); i++) {
                    AudioItem audioItem = this.radio.playlist.get(i);
                    if(audioItem != null) {
                        String url = audioItem.getUrl();
                        boolean isCurrent = audioItem.isSameItem(currentItem);
                        if(this.radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.get(url);
                            // An entry marked cached stays cached only if storage is readable and
                            // the radio still reports the file as cached; otherwise the flag is
                            // cleared.
                            if((cacheItem.isCached()) && !(storageReadable && this.radio.isCached(url))) {
                                this.radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries start caching only when storage is writable, the item
                            // allows caching and its format is not a stream; starting does not set
                            // changed.
                            if((storageWritable) && (state == CacheState.QUEUED)) {
                                if((audioItem.isCacheable()) && (!audioItem.getFormat().isStream())) {
                                    this.radio.audioCacheService.startCaching(audioItem.getUrl(), false, false);
                                }
                            }
                            else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent))) {
                                this.radio.audioCacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's state follows the player: STREAMING or PLAYING while
                        // playing, PAUSED when paused. changed is set even if the state already
                        // matched, so while playing this branch alone causes a list refresh.
                        if((samePlaylist) && (isCurrent)) {
                            if(this.radio.audioService.isPlaying()) {
                                if(this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.radio.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a bound audio service only the cached flags are checked; playback states
                // are left as they are.
                int count = this.radio.playlist.size();
                for(int i = 0; (i < count) && (!this.isCancelled()); i++) {
                    AudioItem audioItem = this.radio.playlist.get(i);
                    if(audioItem != null) {
                        String url = audioItem.getUrl();
                        if((this.radio.audioCacheService.contains(url)) && (this.radio.audioCacheService.get(url).isCached()) && !(storageReadable && this.radio.isCached(url))) {
                            this.radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.refreshCacheStates();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A task cancelled after its work has finished leaves the list untouched.
        if(!this.isCancelled()) {
            if(((Boolean)result).booleanValue()) {
                BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
