package com.mivorio.dev315366.app339320;

import android.content.res.AssetFileDescriptor;

/**
 * Reads the tags of an asset that the section has opened.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    AssetInfoTask(TrackInfoListener5 listener) {
        super(listener);
    }

    @Override
    protected Object doInBackground(AssetFileDescriptor... assets) {
        // Only the first descriptor is read, so execute must be given at least one or this throws.
        return readTags(assets[0]);
    }
}
