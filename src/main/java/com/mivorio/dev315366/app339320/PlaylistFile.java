/*
 * Writes a playlist's texts, modes and items as one JSON object to a private app file, together
 * with the save time, and reads such a file back into a new Playlist. load and save both drive the
 * shared volatile state from PENDING to RUNNING and then to FINISHED or FAILED, and a load checks
 * for CANCELLED before reading and again before keeping its result. Every failure reaches the
 * caller as an IOException, with JSON and enum errors wrapped under the file name.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON in the app's files, with the time it was saved, and loads it back. A
 * load can be cancelled from another thread by setting state to CANCELLED; it then keeps no
 * playlist. A file missing is a FileNotFoundException, an unreadable one an IOException.
 */
public class PlaylistFile {

    /** The task's state; a playlist manager sets CANCELLED from another thread. */
    public volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch; set by save and load. */
    public volatile long timestamp;
    /**
     * Set by the constructor for save, and replaced by load only when a load succeeds.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String fileName) throws IOException {
        // A cancel before the call skips the read entirely and leaves state CANCELLED.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        String text;
        try {
            // openFileInput throws FileNotFoundException, itself an IOException, when the file is
            // absent, so that case takes the same FAILED path below.
            FileInputStream in = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads in 4096-byte chunks until end of stream and decodes the whole buffer as
                // UTF-8 at once, so a multibyte character split across two chunks still decodes
                // correctly.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                text = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A missing items array, mode or timestamp key throws JSONException, and a type or
            // mode name that matches no enum constant makes valueOf throw
            // IllegalArgumentException; both are caught below.
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(optString(item, "title"), optString(item, "uri"),
                        optString(item, "description"), SourceType.valueOf(item.getString("type"))));
            }
            Playlist loaded = new Playlist(optString(json, "id"), optString(json, "title"),
                    optString(json, "description"), optString(json, "website"), optString(json, "facebook"),
                    optString(json, "twitter"), items);
            loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            long savedAt = json.getLong("timestamp");
            // The result is kept only if no cancel came during the read or parse; otherwise
            // playlist and timestamp keep their earlier values and state stays CANCELLED.
            if (state == TaskState.RUNNING) {
                timestamp = savedAt;
                playlist = loaded;
                state = TaskState.FINISHED;
            }
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
            throw new IOException(fileName + ": " + e.getMessage(), e);
        }
    }

    public void save(Context context, String fileName) throws IOException {
        // Unlike load, save checks for no cancel and sets RUNNING over any state.
        state = TaskState.RUNNING;
        try {
            // The same time goes into the file and, once the write succeeds, into timestamp.
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            json.put("id", playlist.getId());
            json.put("title", playlist.getTitle());
            json.put("description", playlist.getDescription());
            json.put("website", playlist.getWebsite());
            json.put("facebook", playlist.getFacebook());
            json.put("twitter", playlist.getTwitter());
            // Modes are stored by enum name, which load turns back with valueOf; the current index
            // is not written, and load sets none.
            json.put("playlistMode", playlist.getPlaylistMode().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                JSONObject entry = new JSONObject();
                entry.put("title", item.getTitle());
                entry.put("uri", item.getUri());
                entry.put("description", item.getDescription());
                entry.put("type", item.getSourceType().name());
                items.put(entry);
            }
            json.put("items", items);
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Reached only after the bytes are written and the stream is closed.
            timestamp = now;
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(fileName + ": " + e.getMessage(), e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    private static String optString(JSONObject json, String name) {
        // A missing key and a JSON null both read as null; any other value comes back as its
        // string form, so 5 becomes "5".
        return json.isNull(name) ? null : json.optString(name);
    }

    /** The playlist saved or loaded; null when a load was cancelled or failed. */
    public Playlist getPlaylist(Context context) {
        // The context is unused.
        return playlist;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    // Other names the playlist managers use for the members above.
    public void open(Context context, String fileName) throws IOException { load(context, fileName); }
    /**
     * Each of these forwards to the member called in its body with the same arguments.
     */
    public void read(Context context, String fileName) throws IOException { load(context, fileName); }
    public void readFrom(Context context, String fileName) throws IOException { load(context, fileName); }
    public void readFromFile(Context context, String fileName) throws IOException { load(context, fileName); }
    public void write(Context context, String fileName) throws IOException { save(context, fileName); }
    public void writeTo(Context context, String fileName) throws IOException { save(context, fileName); }
    public void writeToFile(Context context, String fileName) throws IOException { save(context, fileName); }
    public Playlist read(Context context) { return getPlaylist(context); }
    public Playlist readPlaylist(Context context) { return getPlaylist(context); }
    public Playlist createPlaylist(Context context) { return getPlaylist(context); }
    public Playlist toPlaylist(Context context) { return getPlaylist(context); }
    public boolean hasFailed() { return isFailed(); }
    public boolean hasError() { return isFailed(); }
    public boolean hasErrors() { return isFailed(); }
    public boolean isBusy() { return isCancelled(); }
    public boolean isLoading() { return isPending(); }
    public boolean isReading() { return isPending(); }
    public boolean isSaving() { return isRunning(); }
    public boolean isWriting() { return isRunning(); }
}
