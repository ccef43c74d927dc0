/*
 * Receives stream metadata for a Radio56892 item. It removes dialog 3, clears trackInfoItem and
 * trackInfoTask, fills the activity's track info fields and opens dialog 2. With no metadata, only
 * the title and description are filled.
 */
package com.mivorio.dev315366.app339320;

final class MetadataCallback5 implements MetadataListener {
    final Radio56892 activity;
    final AudioItem item;

    MetadataCallback5(Radio56892 act, AudioItem audioItem) { activity = act; item = audioItem; }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // Null and the shared empty instance are handled alike; the identity check matches only
        // StreamMetadata.empty() itself, not another object with blank fields.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            if (metadata.getName().length() > 0) {
                // Example: title Alpha and name Beta give Alpha, two line separators, then Beta,
                // so a blank line sits between them.
                activity.trackInfoTitle = item.getTitle() + nl + nl + metadata.getName();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines are joined by the platform separator: online or offline (any nonzero
            // status counts as online), current and total listeners, peak, max and bitrate. Each
            // is formatted from a string resource with the integers as arguments.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl +
                                activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())}) + nl +
                                activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + nl +
                                activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + nl +
                                activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        // Stream metadata supplies no artist, album or year, so these are always blanked.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens scrolled to the top, not at a previous item's position.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
