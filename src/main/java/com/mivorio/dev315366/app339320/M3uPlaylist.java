/*
 * Splits M3U text into its entries, dropping blank and '#' lines, and lists the content types
 * under which such playlists are served.
 */
package com.mivorio.dev315366.app339320;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An M3U playlist: one URI a line; lines starting with '#' (#EXTM3U, #EXTINF) are comments.
 */
final class M3uPlaylist {
    static final List<String> CONTENT_TYPES = Collections.unmodifiableList(Arrays.asList(
            "audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    private M3uPlaylist() {
    }

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        for (String line : text.split("\r?\n|\r")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                entries.add(line);
            }
        }
        return entries;
    }
}
