package com.mivorio.dev315366.app339320;

/**
 * Tags read from a track; a tag the track does not carry is an empty string.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo(String artist, String album, String year, String genre) {
        // Each null tag is stored as an empty string, so no getter ever returns null and callers
        // need no null check.
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }
}
