package com.mivorio.dev315366.app339320;

/**
 * Fills the track info of a live station from what the station says about itself, then swaps the
 * progress dialog (id 3) for the track-info dialog (id 2).
 */
final class RemoteInfoCallback56909 implements MetadataListener {
   RemoteInfoCallback56909(Radio56909 radio, AudioItem audioItem) {
      this.radio = radio;
      this.item = audioItem;
   }

   @Override
   public void onStreamMetadata(StreamMetadata metadata) {
      radio.removeDialog(3);
      // The finished task is dropped before the text is built.
      radio.loadTask = null;
      // Null or empty metadata gives only the item title and no station lines.
      if (metadata == null || metadata == StreamMetadata.empty()) {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      } else {
         String nl = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            // For example, title "Station" and song "Song" give "Station", a blank line, then
            // "Song". An empty song keeps just the title.
            radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
         } else {
            radio.trackInfoTitle = item.getTitle();
         }
         // Any non-zero status counts as online. Five lines are joined with no trailing separator.
         radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
               + nl + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))
               + nl + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))
               + nl + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))
               + nl + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
      }
      // Cleared on every call, so nothing from an earlier item remains.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();
      // Scroll goes back to 0 and the pending item is cleared before dialog 2 opens.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingTrackItem = null;
      radio.showDialog(2);
   }

   private final Radio56909 radio;
   private final AudioItem item;
}
