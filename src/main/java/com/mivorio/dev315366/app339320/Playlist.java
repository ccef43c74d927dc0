/*
 * Holds a section's stations as an ordered item list with a current index, a play order, a repeat
 * rule and the player's state, and moves through the list with next and previous. Playlists are
 * compared at two strengths: containsPlaylist matches on source id alone, while isSameAs also
 * needs equal item content. That content check uses a per-instance signature kept in a shared weak
 * map until clearCache is called. canExpand tells from a section's resources whether any of its
 * tracks is a playlist file. Most public methods at the end forward to these under other names,
 * and same-named overloads can forward to different checks.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * A section's list of stations with the item that is current, the order it plays in (PlaylistMode),
 * what happens at an item's or the list's end (RepeatMode) and the player's state. Its id names the
 * section's playlist (and the asset folder its relative files live in); the description, website,
 * facebook and twitter texts are carried from a playlist to its expanded copy.
 */
public class Playlist {

    /** Content signatures of the playlists compared since the last clearCache(). */
    private static final Map<Playlist, String> signatures = new WeakHashMap<Playlist, String>();

    /**
     * Compared by containsPlaylist; a null id makes a playlist match only itself.
     */
    private final String id;
    private final String title;
    private final String description;
    private final String website;
    private final String facebook;
    private final String twitter;
    private final List<AudioItem> items;
    /**
     * A per-playlist generator, used only for SHUFFLE picks in next.
     */
    private final Random random = new Random();
    /**
     * -1 means no current item; setCurrentIndex only stores -1 or an index in range.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String title, String description, String website, String facebook, String twitter,
            List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.website = website;
        this.facebook = facebook;
        this.twitter = twitter;
        // Copied so that later changes to the caller's list do not reach this playlist or its
        // cached signature.
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * True when the section's track types name a playlist file (M3U, PLS, ASX, XSPF) that expands
     * into streams; the files array must be as long as the types array.
     */
    public static boolean canExpand(Context context, int trackTypesId, int filesId) {
        // Differing lengths return false before any type is read. Otherwise the first type that
        // names a playlist source returns true, and a name that fromName maps to null is skipped.
        Resources r = context.getResources();
        String[] types = r.getStringArray(trackTypesId);
        String[] files = r.getStringArray(filesId);
        if (types.length != files.length) {
            return false;
        }
        for (String type : types) {
            SourceType sourceType = SourceType.fromName(type);
            if (sourceType != null && sourceType.isPlaylist()) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the content signatures, so the next comparison reads the items again. */
    public static void clearCache() {
        // Locks the same map that signature() locks, so a clear cannot interleave with a
        // lookup-and-store.
        synchronized (signatures) {
            signatures.clear();
        }
    }

    /**
     * Built on first use and stored per instance until clearCache, or until the playlist is
     * garbage collected, since the map's keys are weak. Playlist does not override equals or
     * hashCode, so each instance has its own entry.
     */
    private String signature() {
        synchronized (signatures) {
            String signature = signatures.get(this);
            if (signature == null) {
                StringBuilder sb = new StringBuilder();
                for (AudioItem item : items) {
                    // Each item adds its URI and its title, each followed by a newline: items (u1,
                    // A) and (u2, B) give u1, A, u2, B on four lines. A null URI or title is
                    // appended as the text null.
                    sb.append(item.getUri()).append('\n').append(item.getTitle()).append('\n');
                }
                signature = sb.toString();
                signatures.put(this, signature);
            }
            return signature;
        }
    }

    /** True when the other playlist comes from the same source, whatever its items. */
    public boolean containsPlaylist(Playlist other) {
        // Null never matches and the same instance always does; otherwise both ids must be
        // non-null and equal.
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /** True when the other playlist comes from the same source and holds the same items. */
    public boolean isSameAs(Playlist other) {
        // Identity skips the signature build. Otherwise the same id is required first, so
        // signatures are only built for playlists from one source.
        return other == this || (containsPlaylist(other) && signature().equals(other.signature()));
    }

    /**
     * An argument that is not a Playlist, null included, gives false.
     */
    public boolean isSameAs(Object other) {
        return other instanceof Playlist && isSameAs((Playlist) other);
    }

    /** True when the other playlist comes from the same source but its items have changed. */
    public boolean differsFrom(Playlist other) {
        // Example: same id with one extra item gives different signatures and so true; a different
        // id gives false even though the items differ.
        return containsPlaylist(other) && !isSameAs(other);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    /** The folder that holds the playlist's asset files: its id. */
    public String getFolder() {
        // Same value as getId, so a null id gives a null folder.
        return id;
    }

    public List<AudioItem> getTracks() {
        // A read-only view: callers can read the items, but any change through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    /**
     * Every index-taking read goes through this check, so an out-of-range index or -1 gives null
     * or false instead of throwing.
     */
    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the item at index, or null when there is none. */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matching here uses AudioItem.isSameAs, not equals; the first match wins.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        // A null uri finds nothing and gives -1; otherwise the first item with that exact URI
        // wins.
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Makes index current; -1 clears it and an index out of range is ignored. */
    public void setCurrentIndex(int index) {
        // Example: with 3 items, 5 leaves the old index in place and -1 clears it.
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // False whenever nothing is current, since -1 is never a valid index.
        return isValidIndex(index) && index == currentIndex;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        // Null falls back to the default here and in the two setters below, so the modes and the
        // state are never null.
        playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }

    /**
     * Moves to the next item: the same one again when an item ends under ONE_TRACK, a random other
     * one in SHUFFLE, else the following one. Past the end it wraps unless repeat is OFF.
     * @return false when there is no next item, and the current index stays.
     */
    public boolean next(AdvanceReason reason) {
        int size = items.size();
        if (size == 0) {
            return false;
        }
        // Only an automatic advance repeats the track. Any other reason under ONE_TRACK moves on
        // and, since ONE_TRACK is not OFF, wraps at the end.
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.AUTOMATIC && isValidIndex(currentIndex)) {
            return true;
        }
        int index;
        // The pick skips the current item: nextInt(size - 1) gives 0 to size-2, and values at or
        // above currentIndex shift up by one. Example: size 4 with current 1 turns 0, 1, 2 into 0,
        // 2, 3. With nothing current the pick stays in 0 to size-2. Every pick is below size, so
        // the end check below never fires in SHUFFLE.
        if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
            index = random.nextInt(size - 1);
            if (index >= currentIndex && currentIndex >= 0) {
                index++;
            }
        } else {
            // From -1 this gives 0, so the first next starts at the top.
            index = currentIndex + 1;
        }
        // Example: with 3 items and current 2 the index is 3. OFF returns false and keeps 2;
        // ONE_TRACK or ALL_TRACKS wraps to 0.
        if (index >= size) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            index = 0;
        }
        currentIndex = index;
        return true;
    }

    /**
     * Moves to the item before the current one, wrapping to the last unless repeat is OFF.
     * @return false when there is no previous item, and the current index stays.
     */
    public boolean previous() {
        int size = items.size();
        if (size == 0) {
            return false;
        }
        // With nothing current (-1) this is -2, so previous acts as at the start: false under OFF,
        // otherwise the last item.
        int index = currentIndex - 1;
        if (index < 0) {
            if (repeatMode == RepeatMode.OFF) {
                return false;
            }
            index = size - 1;
        }
        currentIndex = index;
        return true;
    }

    @Override
    public String toString() {
        // Prints as the id, which may be null.
        return id;
    }

    // Other names the sections use for the members above.
    public static boolean isExpandable(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    /**
     * Each of these boolean helpers forwards to canExpand with the same arguments.
     */
    public static boolean hasTracks(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    public static boolean hasTrackResources(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    public static boolean hasExpandableResources(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    public static boolean hasExpandableTracks(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    public static boolean loadFromResources(Context context, int trackTypesId, int filesId) { return canExpand(context, trackTypesId, filesId); }
    /**
     * Each void method from here through getActive forwards to clearCache and does nothing else,
     * so any of them drops every cached signature.
     */
    public static void resetCache() { clearCache(); }
    public static void checkState() { clearCache(); }
    public static void prepare() { clearCache(); }
    public static void sync() { clearCache(); }
    public static void prepareSync() { clearCache(); }
    public static void beginComparison() { clearCache(); }
    public static void prepareCompare() { clearCache(); }
    public static void prepareComparison() { clearCache(); }
    public static void beginSync() { clearCache(); }
    public static void beginUpdate() { clearCache(); }
    public static void checkConsistency() { clearCache(); }
    public static void checkForUpdate() { clearCache(); }
    public static void checkQueue() { clearCache(); }
    public static void debugDump() { clearCache(); }
    public static void ensureInitialized() { clearCache(); }
    public static void ensureLoaded() { clearCache(); }
    public static void ensureReady() { clearCache(); }
    public static void init() { clearCache(); }
    public static void initialize() { clearCache(); }
    public static void isDebugEnabled() { clearCache(); }
    public static void isDebugMode() { clearCache(); }
    public static void isLoggingEnabled() { clearCache(); }
    public static void isReloadForced() { clearCache(); }
    public static void refresh() { clearCache(); }
    public static void refreshState() { clearCache(); }
    public static void reset() { clearCache(); }
    public static void resetPending() { clearCache(); }
    public static void resetPosition() { clearCache(); }
    public static void resetSharedState() { clearCache(); }
    public static void syncState() { clearCache(); }
    public static void usesContentComparison() { clearCache(); }
    public static void usesStrictMatching() { clearCache(); }
    public static void validate() { clearCache(); }
    public static void validateState() { clearCache(); }
    public static void verify() { clearCache(); }
    public static void getActive() { clearCache(); }
    /**
     * These forward to isSameAs, so they need the same id and the same item content.
     */
    public boolean sameAs(Playlist other) { return isSameAs(other); }
    public boolean sameAs(Object other) { return isSameAs(other); }
    public boolean isEqualTo(Playlist other) { return isSameAs(other); }
    public boolean isEqualTo(Object other) { return isSameAs(other); }
    public boolean isIdentical(Playlist other) { return isSameAs(other); }
    public boolean isIdentical(Object other) { return isSameAs(other); }
    public boolean isIdenticalTo(Playlist other) { return isSameAs(other); }
    public boolean isEquivalent(Playlist other) { return isSameAs(other); }
    public boolean isEquivalent(Object other) { return isSameAs(other); }
    public boolean contentEquals(Playlist other) { return isSameAs(other); }
    public boolean equalsPlaylist(Playlist other) { return isSameAs(other); }
    public boolean isSameInstance(Playlist other) { return isSameAs(other); }
    public boolean hasSameContent(Playlist other) { return isSameAs(other); }
    public boolean hasSameContents(Playlist other) { return isSameAs(other); }
    public boolean hasSameItems(Playlist other) { return isSameAs(other); }
    public boolean hasSameTracks(Playlist other) { return isSameAs(other); }
    /**
     * The overloads split here. matches and isSamePlaylist with an Object-typed argument compare
     * content, while the Playlist-typed overloads below check only the id. Java picks the overload
     * from the argument's declared type, so a Playlist variable always takes the id-only form.
     */
    public boolean matches(Object other) { return isSameAs(other); }
    public boolean isSamePlaylist(Object other) { return isSameAs(other); }
    /**
     * These forward to containsPlaylist: same source id, with the items not compared.
     */
    public boolean matches(Playlist other) { return containsPlaylist(other); }
    public boolean contains(Playlist other) { return containsPlaylist(other); }
    public boolean isSame(Playlist other) { return containsPlaylist(other); }
    public boolean isSamePlaylist(Playlist other) { return containsPlaylist(other); }
    public boolean isSameList(Playlist other) { return containsPlaylist(other); }
    public boolean isSameSource(Playlist other) { return containsPlaylist(other); }
    public boolean hasSameSource(Playlist other) { return containsPlaylist(other); }
    public boolean isCompatibleWith(Playlist other) { return containsPlaylist(other); }
    public boolean matchesPlaylist(Playlist other) { return containsPlaylist(other); }
    /**
     * True for the same id with different content.
     */
    public boolean isDifferentFrom(Playlist other) { return differsFrom(other); }
    public boolean isDifferent(Playlist other) { return differsFrom(other); }
    public boolean hasChangedFrom(Playlist other) { return differsFrom(other); }
    /**
     * getName returns the title and getSourceId the id; the three folder getters below also return
     * the id.
     */
    public String getName() { return getTitle(); }
    public String getSourceId() { return getId(); }
    public String getAudioFolder() { return getFolder(); }
    public String getAssetFolder() { return getFolder(); }
    public String getDirectory() { return getFolder(); }
    /**
     * These names return the website text as it is.
     */
    public String getImage() { return getWebsite(); }
    public String getImageUrl() { return getWebsite(); }
    public String getArtwork() { return getWebsite(); }
    public String getArtworkUrl() { return getWebsite(); }
    public String getUrl() { return getWebsite(); }
    public String getLink() { return getWebsite(); }
    public String getBaseUrl() { return getWebsite(); }
    public String getFileUrl() { return getWebsite(); }
    /**
     * These return the facebook text.
     */
    public String getCategory() { return getFacebook(); }
    public String getCreator() { return getFacebook(); }
    public String getAuthor() { return getFacebook(); }
    public String getGenre() { return getFacebook(); }
    public String getDate() { return getFacebook(); }
    public String getType() { return getFacebook(); }
    public String getTrackType() { return getFacebook(); }
    public String getOptions() { return getFacebook(); }
    public String getAttributes() { return getFacebook(); }
    public String getFlags() { return getFacebook(); }
    public String getOrder() { return getFacebook(); }
    /**
     * These return the twitter text.
     */
    public String getTimestamp() { return getTwitter(); }
    public String getLastModified() { return getTwitter(); }
    public String getLastPlayed() { return getTwitter(); }
    public String getPosition() { return getTwitter(); }
    public String getStartPosition() { return getTwitter(); }
    public String getSource() { return getTwitter(); }
    public String getSettings() { return getTwitter(); }
    public String getStyle() { return getTwitter(); }
    public String getExtras() { return getTwitter(); }
    /**
     * The read-only view and the item count, as getTracks and size give them.
     */
    public List<AudioItem> getItems() { return getTracks(); }
    public int getCount() { return size(); }
    /**
     * The item at index, or null when out of range.
     */
    public AudioItem get(int index) { return getItem(index); }
    public AudioItem getTrack(int index) { return getItem(index); }
    public AudioItem getItemAt(int index) { return getItem(index); }
    /**
     * Whatever the name, each of these returns the URI of the item at index, or null when out of
     * range.
     */
    public String getEntry(int index) { return getUri(index); }
    public String getUriAt(int index) { return getUri(index); }
    public String getItemUri(int index) { return getUri(index); }
    public String getTrackUri(int index) { return getUri(index); }
    public String getSourceUri(int index) { return getUri(index); }
    public String getItemUrl(int index) { return getUri(index); }
    public String getItemKey(int index) { return getUri(index); }
    public String getCacheKey(int index) { return getUri(index); }
    public String getCacheId(int index) { return getUri(index); }
    public String getTrackKey(int index) { return getUri(index); }
    public String getTrackId(int index) { return getUri(index); }
    public String getPath(int index) { return getUri(index); }
    public String getFileName(int index) { return getUri(index); }
    public String getFileAt(int index) { return getUri(index); }
    public String getItemName(int index) { return getUri(index); }
    public String getItemSource(int index) { return getUri(index); }
    public String getSourceAt(int index) { return getUri(index); }
    /**
     * hasIndex checks the range only; the others below, isPlayable included, are true only for the
     * current index.
     */
    public boolean hasIndex(int index) { return isValidIndex(index); }
    public boolean isCurrent(int index) { return isCurrentIndex(index); }
    public boolean isCurrentTrack(int index) { return isCurrentIndex(index); }
    public boolean isAtIndex(int index) { return isCurrentIndex(index); }
    public boolean isPlayingIndex(int index) { return isCurrentIndex(index); }
    public boolean matchesIndex(int index) { return isCurrentIndex(index); }
    public boolean isPlayable(int index) { return isCurrentIndex(index); }
    /**
     * indexOf(String) and the rest search by exact URI, while indexOfItem compares items with
     * isSameAs.
     */
    public int indexOfItem(AudioItem item) { return indexOf(item); }
    public int indexOf(String uri) { return indexOfUri(uri); }
    public int indexOfUrl(String uri) { return indexOfUri(uri); }
    public int indexOfPath(String uri) { return indexOfUri(uri); }
    public int indexOfName(String uri) { return indexOfUri(uri); }
    public int indexOfLocation(String uri) { return indexOfUri(uri); }
    /**
     * The current index, -1 when none; the setters ignore out-of-range values as setCurrentIndex
     * does.
     */
    public int getCurrentTrack() { return getCurrentIndex(); }
    public int getCurrentTrackIndex() { return getCurrentIndex(); }
    public int getIndex() { return getCurrentIndex(); }
    public void setCurrentTrack(int index) { setCurrentIndex(index); }
    public void setCurrentTrackIndex(int index) { setCurrentIndex(index); }
    public void setIndex(int index) { setCurrentIndex(index); }
    public AudioItem getCurrent() { return getCurrentItem(); }
    public AudioItem currentItem() { return getCurrentItem(); }
    /**
     * getMode, getShuffleMode and getPlaybackMode return the play order, not the repeat rule;
     * setRepeat is the only repeat setter among these.
     */
    public PlaylistMode getMode() { return getPlaylistMode(); }
    public PlaylistMode getShuffleMode() { return getPlaylistMode(); }
    public PlaylistMode getPlaybackMode() { return getPlaylistMode(); }
    public void setMode(PlaylistMode mode) { setPlaylistMode(mode); }
    public void setPlaybackMode(PlaylistMode mode) { setPlaylistMode(mode); }
    public void setRepeat(RepeatMode mode) { setRepeatMode(mode); }
    /**
     * Never null, since setPlayerState substitutes Stopped.
     */
    public PlayerState getState() { return getPlayerState(); }
    public void setState(PlayerState state) { setPlayerState(state); }
    public PlayerState getPlaybackState() { return getPlayerState(); }
    /**
     * These advance as next does, with the same ONE_TRACK and wrap rules.
     */
    public boolean advance(AdvanceReason reason) { return next(reason); }
    public boolean moveToNext(AdvanceReason reason) { return next(reason); }
    public boolean moveNext(AdvanceReason reason) { return next(reason); }
    /**
     * All of these step back as previous does, rewind included: each moves the index one item
     * back.
     */
    public boolean moveToPrevious() { return previous(); }
    public boolean movePrevious() { return previous(); }
    public boolean goToPrevious() { return previous(); }
    public boolean skipPrevious() { return previous(); }
    public boolean rewind() { return previous(); }
}
