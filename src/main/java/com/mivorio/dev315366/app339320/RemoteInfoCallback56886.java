/*
 * Defaults are set first, the bare item title and no station lines, and are overwritten only when
 * metadata is present and is not the shared empty instance. Around this it drops trackInfoTask and
 * pendingTrackItem, zeroes the scroll offset and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app339320;

/**
 * Builds the track-info text from what a live station says about itself and shows dialog 2;
 * dialog 3 is removed first so the two never show together.
 */
final class RemoteInfoCallback56886 implements MetadataListener {
   final Radio56886 radio;
   final AudioItem item;

   RemoteInfoCallback56886(Radio56886 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataReady(StreamMetadata metadata) {
      radio.removeDialog(3);
      // The task has delivered its result, so the activity's reference to it is dropped.
      radio.trackInfoTask = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
      // Null or the instance from StreamMetadata.empty() skips this block, which keeps the item
      // title alone and an empty station text.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
         }
         // A status of 0 gives the offline string, and any other value gives the online one.
         String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
         radio.trackInfoShoutcast = status + separator
               + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator
               + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator
               + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator
               + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
      }
      // Stream metadata holds no artist, album or year.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getArt();
      // Each new lookup starts the track info at the top.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingTrackItem = null;
      radio.showDialog(2);
   }
}
