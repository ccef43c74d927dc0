/*
 * Handles stream metadata fetched for an item. It closes dialog 3 and clears infoTask and the
 * pending info item. It builds the title and a multi-line stats text from the metadata, or uses
 * the item's title alone with no stats. It then blanks artist, album and year, sets the
 * description, resets the scroll, marks the info as showing and opens dialog 2.
 */
package com.mivorio.dev315366.app339320;

final class StreamInfoListenerAlt implements MetadataListener
{
    final Radio56929 radio;
    final AudioItem item;

    StreamInfoListenerAlt(Radio56929 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.infoTask = null;

        // Reference equality: only null or the exact object returned by empty() takes this branch.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            String s = System.getProperty("line.separator");

            // Example: title "Jazz FM" and song "Blue" yield "Jazz FM", two separators, "Blue",
            // which puts a blank line between them.
            if (metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + metadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();

            StringBuilder sb = new StringBuilder();
            // Status 0 means offline and any other value online. Later lines are prefixed with the
            // separator, so five lines result with no trailing break.
            sb.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            // Two format arguments are used here: the current listeners, then the listener slots.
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
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
