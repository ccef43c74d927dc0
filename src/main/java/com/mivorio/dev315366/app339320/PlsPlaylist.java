/*
 * Extracts the entry URIs from PLS text by matching each line against the FileN pattern and
 * ordering the non-empty values by N.
 */
package com.mivorio.dev315366.app339320;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PLS playlist: a [playlist] section whose FileN=URI lines name the entries, in the order of N.
 */
final class PlsPlaylist {
    static final List<String> CONTENT_TYPES = Collections.unmodifiableList(Arrays.asList(
            "audio/x-scpls", "audio/scpls", "application/pls+xml"));

    private static final Pattern FILE_LINE = Pattern.compile("(?i)^\\s*File(\\d+)\\s*=\\s*(.*?)\\s*$");

    private PlsPlaylist() {
    }

    static List<String> parse(String text) {
        // TreeMap orders entries by number, so File2 listed before File1 still comes out second,
        // and a repeated number keeps its last value.
        Map<Integer, String> files = new TreeMap<Integer, String>();
        for (String line : text.split("\r?\n|\r")) {
            Matcher m = FILE_LINE.matcher(line);
            if (m.matches() && m.group(2).length() > 0) {
                // A digit run beyond int range makes Integer.valueOf throw NumberFormatException.
                files.put(Integer.valueOf(m.group(1)), m.group(2));
            }
        }
        return new ArrayList<String>(files.values());
    }
}
