/*
 * Builds the text for a stream information view from delivered metadata, stores it in Radio56937
 * fields and then shows the dialog with id 2. It first removes dialog 3 and clears trackInfoTask,
 * so those are reset on every delivery, whether or not the metadata is usable. With no usable
 * metadata, only the item title and description are kept.
 */
package com.mivorio.dev315366.app339320;

final class AlternateRadioMetadataHandler implements MetadataListener {
   final Radio56937 radio;
   final AudioItem item;

   AlternateRadioMetadataHandler(Radio56937 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataReceived(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      // The empty check compares by reference with the object StreamMetadata.empty() returns, not
      // with equals.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String lineBreak = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            // A blank line separates the two titles: item "Station" and song "Song" give
            // "Station", two line separators, then "Song".
            this.radio.trackInfoTitle = this.item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any nonzero status reads as online, and zero reads as offline.
         if(metadata.getStreamStatus() != 0) {
            status = this.radio.getString(R.string.metadata_status_online);
         } else {
            status = this.radio.getString(R.string.metadata_status_offline);
         }

         this.radio.trackInfoShoutcast = new StringBuilder().append(status).append(lineBreak).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lineBreak).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(lineBreak).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(lineBreak).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Stream metadata has no artist, album or year, so these are blanked on both paths and
      // values from an earlier track cannot remain.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.trackInfoItem = null;
      this.radio.showDialog(2);
   }
}
