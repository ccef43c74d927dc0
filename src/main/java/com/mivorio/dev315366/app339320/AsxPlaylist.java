package com.mivorio.dev315366.app339320;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ASX playlist: each entry's URI is the href of a &lt;ref&gt; element (tag and attribute in any case).
 */
final class AsxPlaylist {
    static final List<String> CONTENT_TYPES = Collections.unmodifiableList(Arrays.asList(
            "video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "audio/x-ms-wax"));

    /**
     * Either quote kind may delimit href, a quote of either kind inside the value ends it, and
     * (?s) lets the tag span lines.
     */
    private static final Pattern REF = Pattern.compile("(?is)<ref\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"']");

    private AsxPlaylist() {
    }

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        Matcher m = REF.matcher(text);
        while (m.find()) {
            // Only &amp; is unescaped: <Ref href="a?x=1&amp;y=2"> gives a?x=1&y=2.
            entries.add(m.group(1).trim().replace("&amp;", "&"));
        }
        return entries;
    }
}
