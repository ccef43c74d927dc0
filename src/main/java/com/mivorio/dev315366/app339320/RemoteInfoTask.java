package com.mivorio.dev315366.app339320;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads what is known about the item at a URI. Made with a MetadataListener it reads a live
 * station: the listener counts, status and bitrate from the station's status page, and the song
 * title from the stream's ICY metadata. Made with a TrackInfoListener5 it reads the tags of the
 * file at the URI.
 */
class RemoteInfoTask extends TrackInfoTask<String> {
    private static final int TIMEOUT_MS = 10000;
    /**
     * The status page sits beside the stream: for http://host/id/stream it is
     * http://host/id/7.html, and its body is "current,status,peak,max,unique,bitrate".
     */
    private static final String STATUS_PAGE = "7.html";

    RemoteInfoTask(MetadataListener listener) {
        super(listener);
    }

    RemoteInfoTask(TrackInfoListener5 listener) {
        super(listener);
    }

    @Override
    protected Object doInBackground(String... uris) {
        // Only the first URI is read. An empty array throws ArrayIndexOutOfBoundsException, since
        // it is outside any try.
        return readsStation() ? readStation(uris[0]) : readTags(uris[0]);
    }

    private StreamMetadata readStation(String url) {
        try {
            URLConnection conn = new URL(new URL(url), STATUS_PAGE).openConnection();
            // Both limits are set, because URLConnection otherwise waits without limit on a
            // connect or a read.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            // Lines are joined with no separator and tags are stripped. For example,
            // "<body>12,1,40,100,9,128</body>" gives six fields. Fewer fields, or a non-number,
            // throw into the catch; extra fields are ignored.
            String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",");
            // The title comes from a second request after the page is read. Its IOException or
            // runtime failure also gives empty().
            String title = new IcyMetadataTask(null, TIMEOUT_MS).fetchMetadata(url).title;
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), title);
        } catch (IOException | RuntimeException e) {
            // A station that does not answer, or answers with no status page in this form.
            return StreamMetadata.empty();
        }
    }
}
