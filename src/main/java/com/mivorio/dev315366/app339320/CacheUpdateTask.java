package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache state into line with the current storage and playback state
 * off the UI thread. Returns whether anything changed, so the list is redrawn only when needed.
 * The radio field must be set before execute.
 */
final class CacheUpdateTask extends AsyncTask {
    Radio56873 radio;

    CacheUpdateTask() {
        super();
    }

    protected final Object doInBackground(Object[] param) {
        boolean changed;
        if(this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both storage checks are read once up front, so the whole pass uses the same values.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            if(this.radio.audioService != null) {
                boolean playlistLoaded = this.radio.playlist.b(this.radio.audioService.t());
                AudioItem currentTrack;
                if(!playlistLoaded) {
                    // If the service holds a different playlist, a placeholder item is used so no
                    // entry matches as the current track.
                    currentTrack = AudioItem.a();
                }
                else {
                    currentTrack = this.radio.audioService.z();
                }

                int index = this.radio.playlist.c();
                int count = index;
                changed = false;
                int i = 0;
                while(i < count) {
                    // Checked on each item so a cancel stops the pass part way. Changes already
                    // made stay, and onPostExecute skips the redraw.
                    if(this.isCancelled()) {
                        break;
                    }

                    AudioItem item = this.radio.playlist.b(i);
                    if(item != null) {
                        String url = item.b();
                        boolean lastPlayed = item.a(currentTrack);
                        if(this.radio.audioCacheService.b(url)) {
                            CacheItem cacheItem = this.radio.audioCacheService.a(url);
                            // A flagged entry is cleared when storage is gone or the URL is not
                            // protected.
                            if(cacheItem.c() && (!storageAvailable || !Radio56873.isProtected(this.radio, url))) {
                                this.radio.audioCacheService.a(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.b();
                            // Items still queued while storage is mounted are handed back to the
                            // service and do not have their play state reset.
                            if(!storageMounted || state != CacheState.QUEUED) {
                                // Only the current track may keep a PLAYING or STREAMING mark. All
                                // others drop to STOPPED.
                                if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistLoaded || !lastPlayed)) {
                                    this.radio.audioCacheService.a(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            else if(item.l() && !item.e().b()) {
                                this.radio.audioCacheService.a(item.b(), false, false);
                            }
                        }

                        // Play state is written only for the current track of the playlist the
                        // service holds.
                        if(!playlistLoaded || !lastPlayed) {
                            ++i;
                            continue;
                        }

                        // B() is checked before C(), so an item gets at most one of STREAMING,
                        // PLAYING or PAUSED.
                        if(this.radio.audioService.B()) {
                            if(this.radio.audioService.F()) {
                                this.radio.audioCacheService.a(url, CacheState.STREAMING);
                                changed = true;
                                ++i;
                                continue;
                            }

                            this.radio.audioCacheService.a(url, CacheState.PLAYING);
                            changed = true;



                            ++i;
                            continue;
                        }
                        else if(this.radio.audioService.C()) {
                            this.radio.audioCacheService.a(url, CacheState.PAUSED);
                            changed = true;

                            ++i;
                            continue;
                        }
                    }

                    ++i;
                }
            }
            else {
                // With no playback service there is no current track, so only the storage-related
                // flags are cleared.
                changed = false;
                int trackCount = this.radio.playlist.c();
                int count = trackCount;
                for(int i = 0; i < count; ++i) {
                    if(this.isCancelled()) {
                        break;
                    }

                    AudioItem item = this.radio.playlist.b(i);
                    if(item != null) {
                        String urlString = item.b();
                        if(this.radio.audioCacheService.b(urlString) && this.radio.audioCacheService.a(urlString).c()) {
                            if(!storageAvailable || !Radio56873.isProtected(this.radio, urlString)) {
                                this.radio.audioCacheService.a(urlString, false);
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
