/*
 * Holds one playlist entry's four immutable values and answers questions from them: whether it can
 * be cached, whether it is an asset, whether it has a live stream URI to show, and whether two
 * entries are the same by URI and title. A null source type becomes FILE, so later checks and the
 * parcel form can rely on it. writeToParcel and CREATOR use the same order: title, URI,
 * description, source type name. The long list of other names at the end only forwards to these
 * members, several to values unlike their names.
 */
package com.mivorio.dev315366.app339320;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: a title, the URI it plays from, a description and its source type. It is
 * saved in an activity's state and passed in intents as a Parcelable.
 */
public class AudioItem implements Parcelable {

    /** Stands in where there is no item; it matches no item, itself included. */
    private static final AudioItem EMPTY = new AudioItem(null, null, null, SourceType.FILE);

    private final String title;
    private final String uri;
    private final String description;
    private final SourceType sourceType;

    public AudioItem(String title, String uri, String description, SourceType sourceType) {
        this.title = title;
        this.uri = uri;
        this.description = description;
        // A null type defaults to FILE. An item built without a type is therefore cacheable, and
        // name() in writeToParcel always has a value.
        this.sourceType = sourceType != null ? sourceType : SourceType.FILE;
    }

    public static AudioItem empty() {
        // Always the same shared instance.
        return EMPTY;
    }

    /** True when both items play the same URI under the same title. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // A null first item gives false; otherwise isSameAs decides.
        return a != null && a.isSameAs(b);
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getDescription() {
        return description;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** Items built from a section's arrays carry no tags, so artist, album and year are null. */
    public String getArtist() {
        return null;
    }

    public String getAlbum() {
        return null;
    }

    public String getYear() {
        return null;
    }

    /** A remote file, which the cache can download; streams and assets are not. */
    public boolean isCacheable() {
        return sourceType == SourceType.FILE;
    }

    /** A file in the app's assets, its URI relative to the playlist's folder. */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** A live stream with a URI, which the now-playing and share texts add. */
    public boolean hasStreamUrl() {
        // Depends on SourceType.isLive; a null or empty URI gives false even for a live source.
        return sourceType.isLive() && uri != null && uri.length() > 0;
    }

    public boolean isSameAs(AudioItem other) {
        // Needs a non-null URI on this item, equal URIs, and titles that are equal or both null;
        // description and source type are ignored. For example, ("News", "u", "a", FILE) and
        // ("News", "u", "b", ASSET) match.
        return other != null && uri != null && uri.equals(other.uri)
                && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public String toString() {
        // The title may be null, so this can return null.
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(description);
        // Written as the enum name; createFromParcel rebuilds the type with valueOf.
        out.writeString(sourceType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order of
            // title, URI, description and type.
            return new AudioItem(in.readString(), in.readString(), in.readString(), SourceType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    // Other names the sections use for the members above.
    public static AudioItem none() { return empty(); }
    /**
     * Each static alias calls isSame, so a null first argument gives false.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) { return isSame(a, b); }
    public static boolean isSameTrack(AudioItem a, AudioItem b) { return isSame(a, b); }
    public static boolean areEqual(AudioItem a, AudioItem b) { return isSame(a, b); }
    public static boolean areSame(AudioItem a, AudioItem b) { return isSame(a, b); }
    public static boolean matches(AudioItem a, AudioItem b) { return isSame(a, b); }
    /**
     * Instance aliases of isSameAs.
     */
    public boolean isSame(AudioItem other) { return isSameAs(other); }
    public boolean isSameItem(AudioItem other) { return isSameAs(other); }
    public boolean isSameTrack(AudioItem other) { return isSameAs(other); }
    public boolean matches(AudioItem other) { return isSameAs(other); }
    public boolean matchesCurrent(AudioItem other) { return isSameAs(other); }
    /**
     * Returns the title.
     */
    public String getDisplayName() { return getTitle(); }
    /**
     * These eight return the URI, getPath and getFileName included, not a cache file path.
     */
    public String getUrl() { return getUri(); }
    public String getKey() { return getUri(); }
    public String getId() { return getUri(); }
    public String getAddress() { return getUri(); }
    public String getPath() { return getUri(); }
    public String getFileName() { return getUri(); }
    public String getName() { return getUri(); }
    public String getLocation() { return getUri(); }
    /**
     * These ten return the description, getArtUrl, getImage and getDuration included.
     */
    public String getInfoUrl() { return getDescription(); }
    public String getArtUrl() { return getDescription(); }
    public String getArt() { return getDescription(); }
    public String getArtwork() { return getDescription(); }
    public String getImage() { return getDescription(); }
    public String getLink() { return getDescription(); }
    public String getDetail() { return getDescription(); }
    public String getExtraInfo() { return getDescription(); }
    public String getStation() { return getDescription(); }
    public String getDuration() { return getDescription(); }
    /**
     * Each returns the source type whatever its name, so getCacheMode, getLocalCopy and getMedia
     * give a SourceType, not a cache record or file.
     */
    public SourceType getSource() { return getSourceType(); }
    public SourceType getTrackType() { return getSourceType(); }
    public SourceType getType() { return getSourceType(); }
    public SourceType getFormat() { return getSourceType(); }
    public SourceType getFileType() { return getSourceType(); }
    public SourceType getMediaType() { return getSourceType(); }
    public SourceType getMediaPlayerType() { return getSourceType(); }
    public SourceType getCacheMode() { return getSourceType(); }
    public SourceType getCacheEntry() { return getSourceType(); }
    public SourceType getCacheInfo() { return getSourceType(); }
    public SourceType getCacheSettings() { return getSourceType(); }
    public SourceType getDownloadInfo() { return getSourceType(); }
    public SourceType getLocalCopy() { return getSourceType(); }
    public SourceType getMedia() { return getSourceType(); }
    /**
     * These forward to getArtist and so always return null; getSongTitle does not return the
     * title.
     */
    public String getAuthor() { return getArtist(); }
    public String getComposer() { return getArtist(); }
    public String getProgram() { return getArtist(); }
    public String getFirstExtra() { return getArtist(); }
    public String getSongTitle() { return getArtist(); }
    /**
     * Forward to getAlbum, so always null.
     */
    public String getAlbumArtist() { return getAlbum(); }
    public String getLyricist() { return getAlbum(); }
    public String getCompany() { return getAlbum(); }
    public String getHost() { return getAlbum(); }
    public String getSecondExtra() { return getAlbum(); }
    /**
     * Forward to getYear, so always null, getShoutcast and getTrackNumber included.
     */
    public String getComment() { return getYear(); }
    public String getArranger() { return getYear(); }
    public String getPublisher() { return getYear(); }
    public String getThirdExtra() { return getYear(); }
    public String getGenre() { return getYear(); }
    public String getShoutcast() { return getYear(); }
    public String getTrackNumber() { return getYear(); }
    public String getTrack() { return getYear(); }
    /**
     * Forward to isCacheable, so true only for FILE items.
     */
    public boolean isDownloadable() { return isCacheable(); }
    public boolean canCache() { return isCacheable(); }
    public boolean isRemote() { return isCacheable(); }
    public boolean needsDownload() { return isCacheable(); }
    public boolean isQueueable() { return isCacheable(); }
    /**
     * Forward to isAsset, so true only for ASSET items.
     */
    public boolean isLocalAsset() { return isAsset(); }
    public boolean isAssetFile() { return isAsset(); }
    public boolean isLocal() { return isAsset(); }
    /**
     * Every name from here to the end forwards to hasStreamUrl. Each is true only for a live
     * source with a non-empty URI, including hasName and hasDisplayName, which do not look at the
     * title.
     */
    public boolean showsUri() { return hasStreamUrl(); }
    public boolean showsUrl() { return hasStreamUrl(); }
    public boolean showsSource() { return hasStreamUrl(); }
    public boolean showsName() { return hasStreamUrl(); }
    public boolean shouldShowUri() { return hasStreamUrl(); }
    public boolean shouldShareUri() { return hasStreamUrl(); }
    public boolean shouldAppendUri() { return hasStreamUrl(); }
    public boolean shareIncludesUri() { return hasStreamUrl(); }
    public boolean shareWithUri() { return hasStreamUrl(); }
    public boolean sharesUri() { return hasStreamUrl(); }
    public boolean includesUri() { return hasStreamUrl(); }
    public boolean includeUriInLabel() { return hasStreamUrl(); }
    public boolean includeUriInShare() { return hasStreamUrl(); }
    public boolean includeUriInText() { return hasStreamUrl(); }
    public boolean isUriShown() { return hasStreamUrl(); }
    public boolean isUriShared() { return hasStreamUrl(); }
    public boolean isUriShareable() { return hasStreamUrl(); }
    public boolean isPathShown() { return hasStreamUrl(); }
    public boolean isNamed() { return hasStreamUrl(); }
    public boolean isUrl() { return hasStreamUrl(); }
    public boolean isWebLink() { return hasStreamUrl(); }
    public boolean hasLink() { return hasStreamUrl(); }
    public boolean hasWebUri() { return hasStreamUrl(); }
    public boolean hasPublicUri() { return hasStreamUrl(); }
    public boolean hasShareableUri() { return hasStreamUrl(); }
    public boolean hasShareableLink() { return hasStreamUrl(); }
    public boolean hasDisplayName() { return hasStreamUrl(); }
    public boolean hasName() { return hasStreamUrl(); }
    public boolean hasFileName() { return hasStreamUrl(); }
    public boolean hasSubtitle() { return hasStreamUrl(); }
    public boolean hasNowPlayingTitle() { return hasStreamUrl(); }
}
