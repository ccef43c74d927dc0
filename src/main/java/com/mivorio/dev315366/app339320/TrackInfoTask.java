package com.mivorio.dev315366.app339320;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parent of the track-info tasks the sections keep while the "Info..." progress dialog shows. It
 * reads in the background and hands the result to its listener on the main thread; a cancelled
 * task hands on nothing.
 */
abstract class TrackInfoTask<P> extends AsyncTask<P, Void, Object> {
    private final MetadataListener metadataListener;
    private final TrackInfoListener5 trackInfoListener;

    /**
     * Exactly one listener is set. The other stays null.
     */
    TrackInfoTask(MetadataListener listener) {
        metadataListener = listener;
        trackInfoListener = null;
    }

    TrackInfoTask(TrackInfoListener5 listener) {
        metadataListener = null;
        trackInfoListener = listener;
    }

    /** True when the task reports stream metadata rather than track tags. */
    final boolean readsStation() {
        return metadataListener != null;
    }

    /**
     * Reads the tags at a file path or URL (a String) or in an asset; null when the source cannot
     * be read.
     */
    static TrackInfo readTags(Object source) {
        // A new retriever is made for each call and released in finally on every path, failure
        // included.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source instanceof AssetFileDescriptor) {
                AssetFileDescriptor afd = (AssetFileDescriptor) source;
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                // This is a path or URL. The empty header map adds no request headers for network
                // sources.
                retriever.setDataSource((String) source, new HashMap<String, String>());
            }
            // A missing tag comes back as null, which TrackInfo stores as an empty string.
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (RuntimeException e) {
            // A source that cannot be opened, or that is neither a String nor an asset, ends up
            // here as null.
            return null;
        } finally {
            try {
                // release() declares IOException on newer API levels. A failed release does not
                // change the result.
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the main thread and is not called for a cancelled task, so no listener
        // hears from one.
        if (metadataListener != null) {
            metadataListener.onMetadataLoaded((StreamMetadata) result);
        } else if (trackInfoListener != null) {
            // A null result reaches the listener as null, meaning the tags could not be read.
            trackInfoListener.onTrackInfoLoaded((TrackInfo) result);
        }
    }
}
