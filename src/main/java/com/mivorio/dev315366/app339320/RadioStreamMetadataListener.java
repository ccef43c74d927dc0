/*
 * Receives stream metadata for an AudioItem and shows it in a Radio56910's track info dialog. It
 * removes dialog 3, resets the fields, and builds the title and a status block from the metadata.
 * It then blanks artist, album and year, prepares the view, sets showingTrackInfo, and shows
 * dialog 2. Null metadata, or the shared empty instance, gives just the item title with no status
 * block.
 */
package com.mivorio.dev315366.app339320;

final class RadioStreamMetadataListener implements MetadataListener {
   RadioStreamMetadataListener(Radio56910 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void onStreamMetadata(StreamMetadata streamMetadata) {
      radio.removeDialog(3);
      Radio56910.resetTrackInfo(radio);
      // Compared by identity with StreamMetadata.empty(), so only that exact instance, or null,
      // takes the short path.
      if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      } else {
         String lineSeparator = System.getProperty("line.separator");
         // The song title follows a blank line: item "News" with song "Intro" gives "News", an
         // empty line, then "Intro".
         if (streamMetadata.getSongTitle().length() > 0) {
            radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
         } else {
            radio.trackInfoTitle = item.getTitle();
         }
         // Any nonzero status counts as online.
         String status = streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
         String current = this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()));
         String peak = this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()));
         String max = this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()));
         String bitrate = this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
         // Five lines joined by the platform line separator: status, current and unique listeners,
         // peak, max, bitrate.
         radio.trackInfoShoutcast = status + lineSeparator + current + lineSeparator + peak + lineSeparator + max + lineSeparator + bitrate;
      }
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();
      Radio56910.prepareTrackInfoView(radio);
      radio.showingTrackInfo = true;
      Radio56910.updateTrackInfoState(radio);
      radio.showDialog(2);
   }

   private final Radio56910 radio;
   private final AudioItem item;
}
