/*
 * Receives stream metadata for one AudioItem and turns it into Radio56893's track-info fields,
 * replacing dialog 3 with dialog 2. Usable metadata appends the current song to the title and
 * builds a multi-line status block. Otherwise the item's title is used alone and the block is
 * empty. Artist, album and year are always blanked, the description becomes the item's link, and
 * scrollY restarts at zero.
 */
package com.mivorio.dev315366.app339320;

final class MetadataResultHandler implements MetadataListener {

   MetadataResultHandler(Radio56893 radio, AudioItem item) {
      this.activity = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(StreamMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.trackItem = null;
      // The identity comparison with StreamMetadata.empty() treats that shared value the same as
      // null.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         // For example, title "Radio" and song "Tune" give "Radio", two line separators, then
         // "Tune"; an empty song leaves just the title.
         if(metadata.getCurrentSong().length() > 0) {
            Radio56893 radio = this.activity;
            StringBuilder title = (new StringBuilder()).append(this.item.getTitle()).append(separator).append(separator);
            String song = metadata.getCurrentSong();
            radio.trackTitle = title.append(song).toString();
         } else {
            this.activity.trackTitle = this.item.getTitle();
         }

         Radio56893 target = this.activity;
         String status;
         // Any nonzero status counts as online; only 0 is offline.
         if(metadata.getStatus() != 0) {
            status = this.activity.getString(R.string.metadata_status_online);
         } else {
            status = this.activity.getString(R.string.metadata_status_offline);
         }

         // The block's lines are, in order: status, current and unique listeners, peak, max, and
         // bitrate. Each is joined by the platform line separator.
         StringBuilder info = (new StringBuilder()).append(status).append(separator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}));
         String peak = separator + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())});
         StringBuilder withMax = info.append(peak).append(separator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}));
         String bitrate = separator + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
         target.trackShoutcast = withMax.append(bitrate).toString();
      } else {
         this.activity.trackTitle = this.item.getTitle();
         this.activity.trackShoutcast = "";
      }

      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
      this.activity.trackDescription = this.item.getLink();
      this.activity.scrollY = 0;
      this.activity.showingInfo = true;
      // The task reference is cleared only here, after the fields are filled, while trackItem was
      // already cleared at the start.
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }

   final AudioItem item;
   final Radio56893 activity;
}
