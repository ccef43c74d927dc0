package com.mivorio.dev315366.app339320;

/**
 * Fills the track info fields from what the station says about itself and opens the track info
 * dialog.
 */
final class RemoteTrackInfoCallback56883 implements MetadataListener
{
	RemoteTrackInfoCallback56883(Radio56883 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata)
	{
	    // Dialog 3 goes first. Dialog 2 opens only after the state is refreshed and saved.
	    radio.removeDialog(3);
	    radio.hideRefreshing();
	    // Plain defaults are set first and replaced only when the station's metadata is present.
	    radio.trackInfoTitle = item.getTitle();
	    radio.trackInfoShoutcast = "";
	    // Null and the shared empty instance both mean the station said nothing.
	    if ((metadata != null) && (metadata != StreamMetadata.empty()))
	    {
	      String separator = System.getProperty("line.separator");
	      // The song goes under the station's title after a blank line.
	      if (metadata.getSongTitle().length() > 0)
	        radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
	      // Five lines: status (any nonzero status is online), listeners, peak, max and bitrate.
	      radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
	    		  : radio.getString(R.string.metadata_status_offline))
	    		  + separator + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
	    		  + separator + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
	    		  + separator + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
	    		  + separator + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
	    }
	    // A stream has no artist, album or year.
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    // The description always comes from the item, even when metadata was present.
	    radio.trackInfoDescription = item.getDescription();
	    radio.refreshPlaybackState();
	    radio.showingTrackInfo = true;
	    // Saved before the dialog opens, after showingTrackInfo is already true.
	    radio.savePlaylist();
	    radio.showDialog(2);
	}

	private final Radio56883 radio;
	private final AudioItem item;
}
