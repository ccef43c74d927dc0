package com.mivorio.dev315366.app339320;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads playlist files from a station's server and tells playlist responses from streams.
 */
final class ConnectionUtils {
    /**
     * The 15 seconds apply to connecting and, separately, to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    private ConnectionUtils() {
    }

    /** True when the response's content type, without its parameters, is one of these. */
    static boolean hasContentType(URLConnection conn, List<String> contentTypes) {
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        // Parameters are dropped and case is ignored, so "Audio/X-MpegUrl; charset=utf-8" matches
        // "audio/x-mpegurl". A missing type never matches.
        int semicolon = type.indexOf(';');
        type = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim();
        for (String contentType : contentTypes) {
            if (contentType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** The body at url as text (UTF-8); an HTTP error status is an IOException. */
    static String readText(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // The status is checked first so that the error message carries the code rather than
            // whatever getInputStream would throw.
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
                throw new IOException(url + ": HTTP " + ((HttpURLConnection) conn).getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The bytes are decoded only after the whole body is in, so a multi-byte character
                // split across reads stays whole.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    /** The entries of a playlist read from base, relative ones resolved against it. */
    static List<String> resolve(String base, List<String> entries) throws IOException {
        List<String> uris = new ArrayList<String>(entries.size());
        // A malformed base throws MalformedURLException, an IOException, before any entry is
        // resolved.
        URL baseUrl = new URL(base);
        for (String entry : entries) {
            // A relative entry replaces the last path segment of base, and an absolute entry is
            // kept whole.
            uris.add(new URL(baseUrl, entry).toString());
        }
        return uris;
    }
}
