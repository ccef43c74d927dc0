/*
 * Turns stream metadata for one item into the text of track info dialog 2 on Radio56898, after
 * closing progress dialog 3 and dropping the pending task. Usable metadata adds the song title and
 * builds a multi-line status block; otherwise only the item title is used and the status is blank.
 * Artist, album and year are always cleared, and the scroll position is reset so the dialog opens
 * at the top.
 */
package com.mivorio.dev315366.app339320;

// Shows the track info dialog with the stream's metadata
final class MetadataResponseCallback implements MetadataListener {
  final Radio56898 radio;
  final AudioItem item;

  MetadataResponseCallback(Radio56898 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  public final void onMetadata(StreamMetadata paramStreamMetadata) {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    // The empty check uses != on the object, so only the exact instance returned by
    // StreamMetadata.empty() counts as empty.
    if ((paramStreamMetadata != null)
        && (paramStreamMetadata != StreamMetadata.empty())) {
      String str = System
          .getProperty("line.separator");
      // For example, item "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then "Blue".
      // An empty song title leaves just the item title.
      if (paramStreamMetadata.getSongTitle().length() > 0) {
        this.radio.trackTitleText = (this.item
            .getTitle()
            + str
            + str + paramStreamMetadata.getSongTitle());
      } else {
        this.radio.trackTitleText = this.item
            .getTitle();
      }
      // Status 0 selects the offline text, and any other value selects online. After it come
      // current and unique listeners, peak listeners, max listeners and bitrate, one line each,
      // joined by the platform line separator.
      this.radio.trackShoutcast = (paramStreamMetadata
          .getStatus() == 0 ? this.radio
          .getString(R.string.metadata_status_offline)
          : this.radio
              .getString(R.string.metadata_status_online))
          + str
          + this.radio.getString(
              R.string.metadata_current_listeners,
              Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
              Integer.valueOf(paramStreamMetadata.getUniqueListeners()))
          + str
          + this.radio
              .getString(
                  R.string.metadata_peak_listeners,
                  Integer.valueOf(paramStreamMetadata.getPeakListeners()))
          + str
          + this.radio.getString(
              R.string.metadata_max_listeners,
              Integer.valueOf(paramStreamMetadata.getMaxListeners()))
          + str
          + this.radio.getString(
              R.string.metadata_bitrate,
              Integer.valueOf(paramStreamMetadata.getBitrate()));
    } else {
      this.radio.trackTitleText = this.item
          .getTitle();
      this.radio.trackShoutcast = "";
    }
    this.radio.trackArtist = "";
    this.radio.trackAlbum = "";
    this.radio.trackYear = "";
    this.radio.trackDescription = this.item
        .getDescription();
    this.radio.scrollY = 0;
    // The cancel and click listeners for Radio56898 reset this flag when the dialog is dismissed.
    this.radio.showingTrackInfo = true;
    this.radio.currentItem = null;
    this.radio.showDialog(2);
  }
}
