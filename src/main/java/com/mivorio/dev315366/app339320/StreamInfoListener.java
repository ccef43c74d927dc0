/*
 * Handles a stream-metadata result for one item on Radio56914. It removes dialog 3 and clears the
 * task, then fills the track-info fields and opens dialog 2. Usable metadata adds the server name
 * to the title and builds a stream text of five lines: status, listeners, peak, maximum and
 * bitrate. A missing or empty result leaves only the title and description.
 */
package com.mivorio.dev315366.app339320;

final class StreamInfoListener implements MetadataListener {
	final Radio56914 radio;

	final AudioItem item;

	StreamInfoListener(Radio56914 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onStreamInfo(StreamMetadata metadata) {
		radio.removeDialog(3);
		Radio56914.clearTrackInfoTask(radio);

		 // Both null and the shared StreamMetadata.empty() instance, matched by reference, fall
		 // through to the plain title.
		 if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			 String newLine = System.getProperty("line.separator");

			 if (metadata.getServerName().length() > 0) {
				// The server name goes below the title after one blank line.
				radio.trackInfoTitle = (item.getTitle() + (newLine + newLine) + metadata.getServerName());
			 } else {
				 radio.trackInfoTitle = item.getTitle();
			 }

			 // Zero means offline; any other status value means online.
			 String status = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
			 String listeners = radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()));
			 String listenersPeak = radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()));
			 String listenersMax = radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()));
			 String bitrate = radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));

			 StringBuilder sb = new StringBuilder();
			 sb.append(status);
			 sb.append(newLine);
			 sb.append(listeners);
			 sb.append(newLine);
			 sb.append(listenersPeak);
			 sb.append(newLine);
			 sb.append(listenersMax);
			 sb.append(newLine);
			 sb.append(bitrate);
			 radio.trackInfoShoutcast = sb.toString();
		 } else {
			 radio.trackInfoTitle = item.getTitle();
			 radio.trackInfoShoutcast = "";
		 }

		 // These fields have no source in stream metadata, so they are always blank.
		 radio.trackInfoArtist = "";
		 radio.trackInfoAlbum = "";
		 radio.trackInfoYear = "";
		 radio.trackInfoDescription = item.getDescription();

		 // The fields are refreshed and the flag is set before the display reset and the dialog.
		 Radio56914.refreshTrackInfoFields(radio);
		 radio.showingTrackInfo = true;
		 Radio56914.resetTrackInfoDisplay(radio);
		 radio.showDialog(2);
	}
}
