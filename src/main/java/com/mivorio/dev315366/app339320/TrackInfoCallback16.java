/*
 * Handles the track info lookup result for one item on Radio56897. It closes progress dialog 3,
 * clears the pending task and item, and opens dialog 2 with the result. Title and description
 * always come from the item, and the status text is always cleared.
 */
package com.mivorio.dev315366.app339320;

// Shows the track info dialog once the track info lookup has finished
final class TrackInfoCallback16 implements TrackInfoListener5 {
  final Radio56897 radio;
  final AudioItem item;

  TrackInfoCallback16(Radio56897 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    this.radio.removeDialog(3);
    this.radio.pendingTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result blanks artist, album and year, so values from an earlier lookup are not shown
    // for this item.
    if (paramTrackInfo != null) {
      this.radio.trackInfoArtist = paramTrackInfo.getArtist();
      this.radio.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.radio.trackInfoYear = paramTrackInfo.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    // The saved scroll position is reset so the new dialog opens at the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.pendingTrackItem = null;
    this.radio.showDialog(2);
  }
}
