package com.mivorio.dev315366.app339320;

/**
 * Fills Radio56940's track-info fields from stream metadata and replaces dialog 3 with dialog 2.
 * Missing metadata leaves only the item's title, and the shoutcast text is blank.
 */
final class ShowMetadataCallbackAlt implements MetadataListener {
    final Radio56940 owner;
    final AudioItem item;

    ShowMetadataCallbackAlt(Radio56940 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        // Only the exact StreamMetadata.empty() instance is rejected; any other object is
        // formatted.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String nl = System.getProperty("line.separator");
            // The song title is appended after two line separators only when it is non-empty.
            if (metadata.getSongTitle().length() > 0)
                owner.trackInfoTitle = (item.getTitle() + nl + nl + metadata.getSongTitle());
            else
                owner.trackInfoTitle = item.getTitle();
            // The status line reads online for any nonzero status. Current and unique listeners,
            // peak, max and bitrate follow, one per line.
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
