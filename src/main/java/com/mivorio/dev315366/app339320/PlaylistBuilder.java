/*
 * Collects a playlist's id, texts, items, modes and current index through chained setters, and
 * build() turns them into a Playlist. Items come from three places, in call order: setTracks
 * replaces the list, setResources appends resource-array entries unchanged, and expand appends
 * entries with each playlist-file entry swapped for the streams it lists. The volatile state links
 * expand, cancel and build: expand moves PENDING to RUNNING and RUNNING to FINISHED, a cancel or
 * failure stops it, and build returns null in either of those states. The long tail of methods
 * only forwards to these members under other names.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a section's playlist from its four string arrays (files, titles, descriptions, track
 * types), either as they stand (setResources) or expanded (expand): an entry whose track type names
 * a playlist file (M3U, PLS, ASX, XSPF) is fetched and replaced by the streams it lists. Expanding
 * runs on the caller's thread and can be cancelled from another one; a cancelled or failed builder
 * builds nothing.
 */
public class PlaylistBuilder {

    /**
     * The six texts go to the Playlist constructor in this order in build(); any left unset stays
     * null.
     */
    private String id;
    private String title;
    private String description;
    private String website;
    private String facebook;
    private String twitter;
    /**
     * Shared by setTracks, setResources and expand: setTracks clears it and the other two append,
     * so setTracks must come first or it discards entries already added.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Stays -1 unless setCurrentIndex is called; build passes it to the playlist as it stands.
     */
    private int currentIndex = -1;
    /** How many of the website, facebook and twitter texts with() has filled. */
    private int carried;
    /**
     * Volatile because cancel() may run on another thread while expand loops; the loop rereads it
     * before each entry.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * The context is not kept; id and title stay null until set.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** Sets the playlist's id, which also names the folder of its asset files. */
    public PlaylistBuilder setName(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setWebsite(String website) {
        this.website = website;
        return this;
    }

    public PlaylistBuilder setFacebook(String facebook) {
        this.facebook = facebook;
        return this;
    }

    public PlaylistBuilder setTwitter(String twitter) {
        this.twitter = twitter;
        return this;
    }

    /** Carries a text under the next of website, facebook and twitter that with() has not filled. */
    public PlaylistBuilder with(String text) {
        // The post-increment picks the slot and then advances it: the first call fills website
        // (0), the second facebook (1), and every later call lands in twitter, replacing the text
        // before it. Direct setWebsite, setFacebook or setTwitter calls do not move the counter.
        switch (carried++) {
        case 0:
            return setWebsite(text);
        case 1:
            return setFacebook(text);
        default:
            return setTwitter(text);
        }
    }

    /** Starts the items with these, before any that are added. */
    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        // Clearing drops entries already added by setResources or expand; a null list leaves the
        // items empty.
        items.clear();
        if (tracks != null) {
            items.addAll(tracks);
        }
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    /** The playlist keeps no load mode: its items are read when it is built or expanded. */
    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        return this;
    }

    /** The playlist keeps no owner: each section's playlist manager and file name tell them apart. */
    public PlaylistBuilder setOwner(String owner) {
        return this;
    }

    /** Adds the entries of the section's arrays as they stand. */
    public PlaylistBuilder setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        // Runs whatever the state is and adds playlist-file entries unexpanded, each keeping its
        // playlist type; getStringArray throws Resources.NotFoundException for an id that names no
        // array.
        Resources r = context.getResources();
        String[] files = r.getStringArray(filesId);
        String[] titles = r.getStringArray(titlesId);
        String[] descriptions = r.getStringArray(descriptionsId);
        String[] types = r.getStringArray(typesId);
        // The files array sets the count: a shorter titles, descriptions or types array gives null
        // in the missing slots through at(), and extra values in a longer one are ignored.
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(at(titles, i), files[i], at(descriptions, i), typeOf(at(types, i), files[i])));
        }
        return this;
    }

    /**
     * Adds the entries of the arrays, each playlist file replaced by the streams it lists. A file
     * that cannot be read or lists no stream fails the builder; a cancel stops it between entries.
     */
    public PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only a fresh builder starts running. If it was cancelled beforehand the loop never runs,
        // and after a finished or failed call another expand adds nothing, since the state is no
        // longer RUNNING.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // The state check runs before each entry, so a cancel or fail() stops the loop at the next
        // entry; entries already added stay in the list, though build() then returns null.
        for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
            String title = at(titles, i);
            String description = at(descriptions, i);
            SourceType type = typeOf(at(types, i), files[i]);
            // An entry that is not a playlist file is kept with the type typeOf chose.
            if (!type.isPlaylist()) {
                items.add(new AudioItem(title, files[i], description, type));
                continue;
            }
            try {
                List<String> streams = readPlaylist(type, files[i]);
                // An empty list fails the builder; the for loop below then adds nothing and the
                // outer loop ends on its next check.
                if (streams.isEmpty()) {
                    fail();
                }
                // Every stream gets the playlist entry's title and description and the STREAM
                // type, so one PLS entry listing three streams becomes three items.
                for (String stream : streams) {
                    items.add(new AudioItem(title, stream, description, SourceType.STREAM));
                }
            } catch (IOException e) {
                // The entry is not retried; fail() ends the expansion at the next loop check.
                e.printStackTrace();
                fail();
            }
        }
        // Only a run that was neither cancelled nor failed becomes FINISHED.
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return this;
    }

    private void fail() {
        // Only a running builder fails: a cancel that came first keeps CANCELLED.
        if (state == TaskState.RUNNING) {
            state = TaskState.FAILED;
        }
    }

    private static List<String> readPlaylist(SourceType type, String url) throws IOException {
        // Fetches the whole playlist text at the URL; an IOException here goes back to expand.
        String text = ConnectionUtils.readText(url);
        List<String> entries;
        // PLS, ASX and XSPF get their own parsers; any other type, M3U included, is parsed as M3U.
        switch (type) {
        case PLS:
            entries = PlsPlaylist.parse(text);
            break;
        case ASX:
            entries = AsxPlaylist.parse(text);
            break;
        case XSPF:
            entries = XspfPlaylist.parse(text);
            break;
        default:
            entries = M3uPlaylist.parse(text);
            break;
        }
        // The parsed entries are handed to ConnectionUtils.resolve together with the playlist's
        // URL, and the list it returns is what expand adds.
        return ConnectionUtils.resolve(url, entries);
    }

    private static String at(String[] values, int i) {
        // A null array and an index past its end both give null, which lets the arrays differ in
        // length.
        return values != null && i < values.length ? values[i] : null;
    }

    /** The track type's SourceType; without one, a URL is a remote FILE and a path an ASSET. */
    private static SourceType typeOf(String type, String file) {
        SourceType sourceType = SourceType.fromName(type);
        if (sourceType != null) {
            return sourceType;
        }
        return file != null && file.contains("://") ? SourceType.FILE : SourceType.ASSET;
    }

    /** The playlist, or null when building was cancelled or failed. */
    public Playlist build() {
        // A builder still PENDING, filled only by setters and setResources, builds normally.
        if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
            return null;
        }
        // The item list goes to the constructor as this field; modes and index are applied after
        // the playlist exists.
        Playlist playlist = new Playlist(id, title, description, website, facebook, twitter, items);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        playlist.setCurrentIndex(currentIndex);
        return playlist;
    }

    /** Builds the playlist whose entries withTracks has already expanded. */
    public Playlist expand() {
        // Behaves exactly like build(): nothing is fetched here, so it returns null after a cancel
        // or failure.
        return build();
    }

    public void cancel() {
        // Overwrites any state, FINISHED included, so a cancel after expand still makes build()
        // return null.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    // Other names the sections use for the members above.
    public PlaylistBuilder setId(String id) { return setName(id); }
    /**
     * Each of these forwards straight to the member called in its body with the same argument; the
     * callee, not the name, decides the field, so setImage and url both set website and setDate
     * sets facebook.
     */
    public PlaylistBuilder setPath(String id) { return setName(id); }
    public PlaylistBuilder setFolder(String id) { return setName(id); }
    public PlaylistBuilder setFileName(String id) { return setName(id); }
    public PlaylistBuilder setKey(String id) { return setName(id); }
    public PlaylistBuilder setAudioFolder(String id) { return setName(id); }
    public PlaylistBuilder setSavePath(String id) { return setName(id); }
    public PlaylistBuilder setFilePath(String id) { return setName(id); }
    public PlaylistBuilder setDirectory(String id) { return setName(id); }
    public PlaylistBuilder withFolder(String id) { return setName(id); }
    public PlaylistBuilder withName(String id) { return setName(id); }
    public PlaylistBuilder withKey(String id) { return setName(id); }
    public PlaylistBuilder withId(String id) { return setName(id); }
    public PlaylistBuilder withTitle(String title) { return setTitle(title); }
    public PlaylistBuilder withDescription(String text) { return setDescription(text); }
    public PlaylistBuilder description(String text) { return setDescription(text); }
    public PlaylistBuilder setImage(String text) { return setWebsite(text); }
    public PlaylistBuilder setImageUrl(String text) { return setWebsite(text); }
    public PlaylistBuilder setArtwork(String text) { return setWebsite(text); }
    public PlaylistBuilder setArtworkUrl(String text) { return setWebsite(text); }
    public PlaylistBuilder setLink(String text) { return setWebsite(text); }
    public PlaylistBuilder setBaseUrl(String text) { return setWebsite(text); }
    public PlaylistBuilder setFileUrl(String text) { return setWebsite(text); }
    public PlaylistBuilder withImage(String text) { return setWebsite(text); }
    public PlaylistBuilder imageUrl(String text) { return setWebsite(text); }
    public PlaylistBuilder url(String text) { return setWebsite(text); }
    public PlaylistBuilder setCategory(String text) { return setFacebook(text); }
    public PlaylistBuilder setCreator(String text) { return setFacebook(text); }
    public PlaylistBuilder setAuthor(String text) { return setFacebook(text); }
    public PlaylistBuilder setGenre(String text) { return setFacebook(text); }
    public PlaylistBuilder setDate(String text) { return setFacebook(text); }
    public PlaylistBuilder setType(String text) { return setFacebook(text); }
    public PlaylistBuilder setTrackType(String text) { return setFacebook(text); }
    public PlaylistBuilder setOptions(String text) { return setFacebook(text); }
    public PlaylistBuilder withOptions(String text) { return setFacebook(text); }
    public PlaylistBuilder withTrackType(String text) { return setFacebook(text); }
    public PlaylistBuilder type(String text) { return setFacebook(text); }
    public PlaylistBuilder setTimestamp(String text) { return setTwitter(text); }
    public PlaylistBuilder setLastModified(String text) { return setTwitter(text); }
    public PlaylistBuilder setStartPosition(String text) { return setTwitter(text); }
    public PlaylistBuilder setSource(String text) { return setTwitter(text); }
    public PlaylistBuilder setSettings(String text) { return setTwitter(text); }
    public PlaylistBuilder setStyle(String text) { return setTwitter(text); }
    public PlaylistBuilder withLastPlayed(String text) { return setTwitter(text); }
    public PlaylistBuilder withPosition(String text) { return setTwitter(text); }
    /**
     * Goes through with(), so it advances the same counter as with().
     */
    public PlaylistBuilder add(String text) { return with(text); }
    /**
     * The List overloads all call setTracks and so clear the items first; add(List) replaces
     * rather than appends.
     */
    public PlaylistBuilder with(List<AudioItem> tracks) { return setTracks(tracks); }
    public PlaylistBuilder withTracks(List<AudioItem> tracks) { return setTracks(tracks); }
    public PlaylistBuilder tracks(List<AudioItem> tracks) { return setTracks(tracks); }
    public PlaylistBuilder add(List<AudioItem> tracks) { return setTracks(tracks); }
    public PlaylistBuilder setMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder setPlayMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder setPlaybackMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder setShuffleMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder withMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder withPlaylistMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder withShuffleMode(PlaylistMode mode) { return setPlaylistMode(mode); }
    public PlaylistBuilder setRepeat(RepeatMode mode) { return setRepeatMode(mode); }
    public PlaylistBuilder withRepeatMode(RepeatMode mode) { return setRepeatMode(mode); }
    public PlaylistBuilder withRepeat(RepeatMode mode) { return setRepeatMode(mode); }
    public PlaylistBuilder withCurrentIndex(int index) { return setCurrentIndex(index); }
    public PlaylistBuilder withLoadMode(PlaylistLoadMode mode) { return setLoadMode(mode); }
    public PlaylistBuilder loadMode(PlaylistLoadMode mode) { return setLoadMode(mode); }
    public PlaylistBuilder setOwnerClass(String owner) { return setOwner(owner); }
    public PlaylistBuilder setContext(String owner) { return setOwner(owner); }
    public PlaylistBuilder setOwnerClassName(String owner) { return setOwner(owner); }
    public PlaylistBuilder setOwnerName(String owner) { return setOwner(owner); }
    public PlaylistBuilder setActivityClassName(String owner) { return setOwner(owner); }
    public PlaylistBuilder setClassName(String owner) { return setOwner(owner); }
    public PlaylistBuilder setTag(String owner) { return setOwner(owner); }
    public PlaylistBuilder withOwner(String owner) { return setOwner(owner); }
    public PlaylistBuilder withClassName(String owner) { return setOwner(owner); }
    /**
     * These resource-id overloads all append through setResources, without expansion.
     */
    public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder setTrackResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder loadTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder loadResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder loadFromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder withResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder addResourceArrays(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    public PlaylistBuilder withTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { return setResources(context, filesId, titlesId, descriptionsId, typesId); }
    /**
     * These array overloads all run expand, with its fetching, state changes and cancellation.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    public PlaylistBuilder setItems(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    public PlaylistBuilder withResources(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    public PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    public PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    public PlaylistBuilder addTrackResources(String[] files, String[] titles, String[] descriptions, String[] types) { return expand(files, titles, descriptions, types); }
    /**
     * True only while expand is looping.
     */
    public boolean isWorking() { return isRunning(); }
}
