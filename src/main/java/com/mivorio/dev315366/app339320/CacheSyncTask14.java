/*
 * Runs in the background to bring the cache entry of each playlist item in line with storage and
 * the player, then refreshes the list if anything changed. An entry marked cached is unmarked
 * unless media is available and the file check on Radio56891 passes. When an audio service exists,
 * entries left PLAYING or STREAMING are set to STOPPED unless they are the service's current item
 * on this playlist. QUEUED entries are handed to cache() when external is true, and the current
 * item's state follows the player. The Boolean result tells onPostExecute whether to notify the
 * adapter.
 */
package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask14 extends AsyncTask {
    /**
     * Must be set before execute; doInBackground dereferences it without a null check.
     */
    Radio56891 activity;

    @Override
    protected final void onCancelled() {}

    @Override
    protected final Object doInBackground(Object[] objArr) {
        if (activity.playlist == null || activity.cacheService == null) {
            // This always yields false, since reaching here means one of the two is null.
            return new Boolean(activity.playlist != null && activity.cacheService != null);
        }

        boolean mediaMounted = FileUtils.isExternalStorageAvailable();
        boolean external = FileUtils.isExternalStorageMounted();
        boolean changed = false;

        if (activity.audioService != null) {
            // playing is true only when the service holds this same playlist; otherwise current is
            // AudioItem.empty() and the state updates further down are skipped because they also
            // require playing.
            boolean playing = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem current = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();
            // isCancelled() is checked on each pass, so a cancel stops the scan between items
            // while changes already made stay in place.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.get(i);
                if (item == null) continue;
                String key = item.getKey();
                boolean isCurrent = item.isSameAs(current);
                if (activity.cacheService.contains(key)) {
                    CacheItem ci = activity.cacheService.getItem(key);
                    // Example: an entry marked cached while mediaMounted is false is always
                    // unmarked, and isCached is never called because of the short-circuit.
                    if (ci.isCached() && !(mediaMounted && Radio56891.isCached(activity, key))) {
                        activity.cacheService.setCached(key, false);
                        changed = true;
                    }
                    CacheState cs = ci.getState();
                    // The split on QUEUED happens only while external is true; with external false
                    // every state goes to the stop check.
                    if (!external || cs != CacheState.QUEUED) {
                        if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                            if (!playing || !isCurrent) {
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    } else if (item.isCacheable() && !item.getSource().isLocal()) {
                        activity.cacheService.cache(item.getKey(), false, false);
                    }
                }
                // This applies to the current item whether or not contains(key) was true. Playing
                // takes precedence over paused, and if the player is neither, the entry keeps
                // whatever the loop above set.
                if (playing && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setState(key, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setState(key, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setState(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without an audio service only the cached flag is checked; states are left unchanged.
            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.get(i);
                if (item == null) continue;
                String key = item.getKey();
                if (activity.cacheService.contains(key)) {
                    CacheItem ci = activity.cacheService.getItem(key);
                    if (ci.isCached() && !(mediaMounted && Radio56891.isCached(activity, key))) {
                        activity.cacheService.setCached(key, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean b = (Boolean) obj;
        // A cancelled task or a false result leaves the list untouched.
        if (isCancelled() || !b.booleanValue()) return;
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
