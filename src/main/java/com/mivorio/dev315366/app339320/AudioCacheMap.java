/*
 * Keeps a cache record per source URI (cached flag, state, progress, local path) in a HashMap
 * guarded by this object's monitor. Readers fall back to CacheItem.empty() for a null or unknown
 * URI, and writers create the record on first use. setStatus tells the registered CacheListener
 * only when a status really changes. writeTo/readFrom and the Parcelable pair write and read the
 * same fields in the same order, so the two formats must change together. makePath turns a URI
 * into a file name under a folder on external storage.
 */
package com.mivorio.dev315366.app339320;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by source uri. It travels to the saver and from the loader as a parcel, and
 * is stored in the cache file by writeTo and readFrom.
 */
public class AudioCacheMap implements PendingTask, Parcelable {

    /**
     * A shared map that starts with no records.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by source URI and guarded by this object's monitor. Only readFrom and CREATOR touch it
     * without the lock, on a new map no other thread has yet.
     */
    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Told by setStatus about status changes; null means nobody is told.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** Gives the entry for uri, adding an empty one when there is none. */
    private CacheItem entry(String uri) {
        // Callers must hold the lock or own the map alone. Because a lookup through here creates
        // the record, even a check adds the URI.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public final synchronized boolean hasItem(String uri) {
        return uri != null && items.containsKey(uri);
    }

    @Override
    public final synchronized CacheItem getItem(String uri) {
        // A null or unknown URI yields CacheItem.empty(), so isCached, getStatus and getPath read
        // its values instead of failing on a missing record.
        CacheItem item = uri != null ? items.get(uri) : null;
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public final synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public final synchronized String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public final synchronized String getUri(String path) {
        if (path != null) {
            // Linear scan by value. If two URIs share a path, the one that HashMap iteration meets
            // first wins; no match or a null path gives the empty string.
            for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                if (path.equals(e.getValue().path)) {
                    return e.getKey();
                }
            }
        }
        return "";
    }

    /** The cache file for uri: a hash of the whole uri, then its last path segment. */
    @Override
    public final String makePath(String uri) {
        // Takes the text after the last '/', or the whole uri when there is none (-1 plus 1 is 0),
        // and turns every character outside letters, digits, '.', '_' and '-' into '_', so "a
        // b?.mp3" becomes "a_b_.mp3".
        String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // Keeps the last 64 characters, so an extension at the end survives.
        if (name.length() > 64) {
            name = name.substring(name.length() - 64);
        }
        // %08x pads the hash to eight hex digits and prints a negative hash in two's complement,
        // so -1 gives ffffffff. The prefix keeps same-named files from different URIs apart unless
        // their hashes collide.
        return getCacheFolder() + "/" + String.format("%08x", uri.hashCode()) + "_" + name;
    }

    @Override
    public final String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev315366.app339320/cache/audio").getPath();
    }

    @Override
    public final synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized void setFlag(String uri, boolean isCached) {
        if (uri != null) {
            // A null URI is dropped; any other URI gets a record.
            entry(uri).cached = isCached;
        }
    }

    @Override
    public final synchronized void setProgress(String uri, int value) {
        if (uri != null) {
            entry(uri).progress = value;
        }
    }

    @Override
    public final void setProgressStatus(String uri, int value, CacheState status) {
        // Progress is stored before setStatus, so a listener told of the new status already finds
        // the matching progress.
        setProgress(uri, value);
        setStatus(uri, status);
    }

    @Override
    public final synchronized void setPath(String uri, String path) {
        if (uri != null) {
            // A null path is stored as "", so a record set here never holds a null path.
            entry(uri).path = path != null ? path : "";
        }
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        CacheListener told;
        synchronized (this) {
            // A null URI or status, or an unchanged status, returns without telling anyone; the
            // check itself creates the record.
            if (uri == null || status == null || entry(uri).state == status) {
                return;
            }
            entry(uri).state = status;
            // The listener is read under the lock but called after leaving it, so the callback
            // runs without this map's monitor held.
            told = listener;
        }
        if (told != null) {
            told.onStatusChanged(uri, status);
        }
    }

    final synchronized void writeTo(DataOutputStream out) throws IOException {
        // Format: entry count, then for each entry the key, cached flag, state name, progress and
        // path. readFrom must read the same fields in this order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeUTF(item.path);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or below gives an empty map. A repeated key updates the same record, and
        // the later values win.
        for (int i = in.readInt(); i > 0; i--) {
            CacheItem item = map.entry(in.readUTF());
            item.cached = in.readBoolean();
            // Enum.valueOf throws IllegalArgumentException for a name that no CacheState has, and
            // it propagates from here.
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.path = in.readUTF();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Same field order as writeTo, but the flag goes as an int, 1 or 0, which createFromParcel
        // reads back as nonzero.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeString(item.state.name());
            dest.writeInt(item.progress);
            dest.writeString(item.path);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Mirrors readFrom field for field.
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = map.entry(in.readString());
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.path = in.readString();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
