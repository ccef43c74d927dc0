/*
 * Handles stream metadata fetched for an item. It closes dialog 3 and clears the task and the
 * pending item. It then sets the title and a multi-line stats text from the metadata, or falls
 * back to the item's title with no stats. Finally it blanks artist, album and year, copies the
 * description, resets the scroll, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class StreamInfoListener2 implements MetadataListener
{
    final Radio56928 radio;
    final AudioItem item;

    StreamInfoListener2(Radio56928 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.trackInfoTask = null;

        // == compares references, so this matches only null or the very object that empty()
        // returns.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            String s = System.getProperty("line.separator");

            // Example: an item titled "Jazz FM" with song "Blue" gives "Jazz FM", two line
            // separators, then "Blue", leaving a blank line between them.
            if (metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + metadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();

            StringBuilder sb = new StringBuilder();
            // A non-zero status reads as online and zero as offline. Each later line starts with a
            // separator, so the five lines end without a trailing break.
            sb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            // This format string takes two arguments: the current listener count, then the slot
            // count.
            sb.append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getListenerSlots())}));
            sb.append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(metadata.getPeakListeners())}));
            sb.append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(metadata.getMaxListeners())}));
            sb.append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())}));
            radio.trackInfoShoutcast = sb.toString();
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
