/*
 * Builds the track-info dialog for a stream: it closes dialog 3, clears the task and item, and
 * opens dialog 2. With usable metadata, the title gains the current song after a blank line, and
 * the shoutcast text lists status, current and total listeners, peak, maximum and bitrate, one per
 * line. Otherwise the title is the item's own and the shoutcast text is blank. Artist, album and
 * year are always blank.
 */
package com.mivorio.dev315366.app339320;

final class StreamInfoCallback2 implements MetadataListener {

	final Radio56895 radio;
	final AudioItem item;

	StreamInfoCallback2(Radio56895 paramRadio56895, AudioItem paramAudioItem) {
		radio = paramRadio56895;
		item = paramAudioItem;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata streamInfo) {
		this.radio.removeDialog(3);
		this.radio.trackInfoTask = null;
		// The result is compared by reference with StreamMetadata.empty().
		if( streamInfo != null && streamInfo != StreamMetadata.empty() ) {
			String crlf = System.getProperty("line.separator");
			// Example: an item titled Jazz playing the song Blue gives Jazz, a blank line, then
			// Blue.
			if( streamInfo.getSongTitle().length() > 0 ) {
				this.radio.trackInfoTitle = (this.item.getTitle() + crlf + crlf + streamInfo.getSongTitle());
			} else { 
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			String status;
			// Any nonzero status counts as online.
			if( streamInfo.getStatus() != 0 ) {
				status = this.radio.getString(R.string.metadata_status_online);
			} else {
				status = this.radio.getString(R.string.metadata_status_offline);
			}

			this.radio.trackInfoShoutcast = status + crlf +
				this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getTotalListeners()) }) + crlf +
				this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) + crlf +
				this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) + crlf +
				this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) });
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
		this.radio.trackItem = null;
		this.radio.showDialog(2);
	}
}
