package com.mivorio.dev315366.app339320;

/**
 * Turns loaded stream metadata into track-info text, then removes dialog 3 and shows dialog 2.
 * Artist, album and year are always blanked, and the description comes from the item.
 */
final class ShowMetadataCallback implements MetadataListener {
    final Radio56939 owner;
    final AudioItem item;

    ShowMetadataCallback(Radio56939 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Compared by reference, so only the shared empty instance counts as no metadata.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String nl = System.getProperty("line.separator");
            // A non-empty song title goes after a blank line, e.g. station "Jazz" and song "Blue"
            // give "Jazz", "", "Blue".
            if (metadata.getSongTitle().length() > 0)
                owner.trackInfoTitle = (item.getTitle() + nl + nl + metadata.getSongTitle());
            else
                owner.trackInfoTitle = item.getTitle();
            // Builds five lines: online when status is nonzero, otherwise offline, then current
            // and unique listeners, peak, max and bitrate.
            owner.trackInfoShoutcast = ((metadata.getStatus() != 0 ? owner.getString(R.string.metadata_status_online) :
                    owner.getString(R.string.metadata_status_offline)) +
                    nl +
                    owner.getString(R.string.metadata_current_listeners, metadata.getListeners(), metadata.getUniqueListeners()) +
                    nl +
                    owner.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                    nl +
                    owner.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                    nl +
                    owner.getString(R.string.metadata_bitrate, metadata.getBitrate()));
        } else {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        }
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
