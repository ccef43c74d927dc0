/*
 * Turns a stream metadata result into the Radio56878 screen's track info fields and opens dialog
 * 2. It first removes dialog 3 and clears pendingLookup, then builds the title and a details text
 * from the metadata. Artist, album and year are cleared, the description comes from the item, the
 * scroll offset resets to 0 and showingTrackInfo is set before the dialog is shown.
 */
package com.mivorio.dev315366.app339320;

final class ShoutcastInfoCallback implements MetadataListener {

   final AudioItem item;
   final Radio56878 radio;


   ShoutcastInfoCallback(Radio56878 radio, AudioItem item) {
	  this.radio = radio;
	  this.item = item;
   }


   @Override
   public final void onResult(StreamMetadata metadata) {
	  this.radio.removeDialog(3);
	  this.radio.pendingLookup = null;
	  // Both null and the shared empty instance count as "no metadata"; the dialog then shows only
	  // the title and description.
	  if(metadata != null && metadata != StreamMetadata.empty()) {
		 String separator = System.getProperty("line.separator");
		 // An empty stream name leaves the item title alone; otherwise, with a "\n" separator,
		 // title Jazz and stream name Live give Jazz, a blank line, then Live.
		 if(metadata.getStreamName().length() > 0) {
			Radio56878 target = this.radio;
			StringBuilder titleBuilder = new StringBuilder();
			String title = this.item.getTitle();
			StringBuilder withSeparators = titleBuilder.append(title).append(separator).append(separator);
			String streamName = metadata.getStreamName();
			String fullTitle = withSeparators.append(streamName).toString();
			target.trackInfoTitle = fullTitle;
		 } else {
			this.radio.trackInfoTitle = this.item.getTitle();
		 }

		 Radio56878 target = this.radio;
		 String status;
		 // Any nonzero online status counts as online.
		 if(metadata.getOnlineStatus() != 0) {
			status = this.radio.getString(R.string.metadata_status_online);
		 } else {
			status = this.radio.getString(R.string.metadata_status_offline);
		 }

		 // The details text holds one entry per line: status, current of total listeners, peak,
		 // max and bitrate, joined with the line separator.
		 StringBuilder listenersBuilder = (new StringBuilder()).append(status).append(separator).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())}));
		 StringBuilder peakBuilder = listenersBuilder.append(separator).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}));
		 StringBuilder maxBuilder = peakBuilder.append(separator).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}));
		 StringBuilder bitrateBuilder = maxBuilder.append(separator).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
		 String details = bitrateBuilder.toString();
		 target.trackInfoShoutcast = details;
	  } else {
		 this.radio.trackInfoTitle = this.item.getTitle();
		 this.radio.trackInfoShoutcast = "";
	  }

	  this.radio.trackInfoArtist = "";
	  this.radio.trackInfoAlbum = "";
	  this.radio.trackInfoYear = "";
	  this.radio.trackInfoDescription = this.item.getDescription();
	  this.radio.trackInfoScrollY = 0;
	  this.radio.showingTrackInfo = true;
	  // pendingTrack is cleared here too, so no item stays marked as awaiting info.
	  this.radio.pendingTrack = null;
	  this.radio.showDialog(2);
   }
}
