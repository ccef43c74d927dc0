/*
 * Pulls each track URI out of XSPF text with one regex instead of an XML parser.
 */
package com.mivorio.dev315366.app339320;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An XSPF playlist: each track's URI is the text of its &lt;location&gt; element.
 */
final class XspfPlaylist {
    static final List<String> CONTENT_TYPES = Collections.unmodifiableList(Arrays.asList(
            "application/xspf+xml"));

    /**
     * (?is) ignores case and lets . span lines; the lazy group stops at the first closing tag and
     * leaves out the surrounding whitespace.
     */
    private static final Pattern LOCATION = Pattern.compile("(?is)<location>\\s*(.*?)\\s*</location>");

    private XspfPlaylist() {
    }

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        Matcher m = LOCATION.matcher(text);
        while (m.find()) {
            // Only &amp; is unescaped, so a?x=1&amp;y=2 becomes a?x=1&y=2. Text with no location
            // element gives an empty list.
            entries.add(m.group(1).replace("&amp;", "&"));
        }
        return entries;
    }
}
