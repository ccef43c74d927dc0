/*
 * Turns loaded stream metadata into track-info text for Radio56933 and opens dialog 2 in place of
 * dialog 3. The title is the item title, with the stream title appended when there is one. The
 * shoutcast text lists status, listener counts and bitrate. Artist, album and year are always
 * blanked.
 */
package com.mivorio.dev315366.app339320;

final class MetadataDialogListener2 implements MetadataListener {
   final Radio56933 radio;
   final AudioItem item;

   MetadataDialogListener2(final Radio56933 radi, final AudioItem item) {
      radio = radi;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(final StreamMetadata metadata) {
      radio.removeDialog(3);
      radio.infoTask = null;

      // StreamMetadata.empty() is compared by reference, so only null or that exact instance takes
      // the title-only branch.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         StringBuilder builder = new StringBuilder();
         String LF = System.getProperty("line.separator");

         // Example: item title "Station" and stream title "Song" become "Station", a blank line,
         // then "Song", separated by the platform line separator.
         if (metadata.getStreamTitle().length() > 0) {
            builder.append(item.getTitle());
            builder.append(LF).append(LF);
            builder.append(metadata.getStreamTitle());
         } else {
            builder.append(item.getTitle());
         }

         radio.trackInfoTitle = builder.toString();

         // Five lines follow: online when getStatus() is non-zero and offline otherwise, then
         // current with unique listeners, peak, max, and bitrate. The last line has no trailing
         // separator.
         builder = new StringBuilder();

         // Populate Metadata
         builder.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(LF);
         builder.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
               metadata.getUniqueListeners())).append(LF);
         builder.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(LF);
         builder.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(LF);
         builder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

         radio.trackInfoShoutcast = builder.toString();
      } else {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      }

      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();

      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      // The pending item is cleared only after every field is filled, just before the dialog is
      // shown.
      radio.pendingTrackItem = null;
      radio.showDialog(2);
   }
}
