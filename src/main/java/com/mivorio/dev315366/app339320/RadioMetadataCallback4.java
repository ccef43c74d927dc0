/*
 * Receives stream metadata for the item fixed at construction, fills the activity's track-info
 * fields from it and shows dialog 2. The title always starts with that item's own title, and the
 * status text is built only from metadata.
 */
package com.mivorio.dev315366.app339320;

final class RadioMetadataCallback4 implements MetadataListener {
   final Radio56887 radio;
   final AudioItem item;

   RadioMetadataCallback4(Radio56887 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      // Dialog 3 is removed and the task reference cleared before any field changes, for both the
      // success and the empty case.
      radio.removeDialog(3);
      Radio56887.clearTrackInfoTask(radio);
      // Null and the shared StreamMetadata.empty() instance both take the plain branch. The test
      // is by reference, so any other metadata object takes the full branch.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // With a stream title, for example item "A" and stream "B", the text is A, two line
         // separators, then B. An empty stream title leaves just A.
         if (metadata.getTitle().length() > 0) {
            radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getTitle();
         } else {
            radio.trackInfoTitle = item.getTitle();
         }

         // A nonzero online status reads as online. The lines come in this order: status, current
         // and unique listeners, peak, max, then bitrate, each joined by the platform line
         // separator.
         radio.trackInfoShoutcast = (metadata.getOnlineStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSeparator + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + lineSeparator + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + lineSeparator + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + lineSeparator + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
      } else {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      }

      // Artist, album and year are blanked so values from an earlier lookup do not carry over.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getArt();
      Radio56887.resetTrackInfoScroll(radio);
      radio.showingTrackInfo = true;
      Radio56887.clearTrackInfoItem(radio);
      radio.showDialog(2);
   }
}
