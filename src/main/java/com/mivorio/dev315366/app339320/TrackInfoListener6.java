/*
 * Handles the track info lookup result for one item on Radio56898. It closes progress dialog 3,
 * drops the pending task and current item, and opens dialog 2. Title and description come from the
 * item, and the status text is always cleared.
 */
package com.mivorio.dev315366.app339320;

// Shows the track info dialog once the track info lookup has finished
final class TrackInfoListener6 implements TrackInfoListener5 {
  final Radio56898 radio;
  final AudioItem item;

  TrackInfoListener6(Radio56898 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  public void onTrackInfo(TrackInfo paramTrackInfo) {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.trackTitleText = this.item.getTitle();
    // A null result blanks artist, album and year rather than keeping text from a previous lookup.
    if (paramTrackInfo != null) {
      this.radio.trackArtist = paramTrackInfo
          .getArtist();
      this.radio.trackAlbum = paramTrackInfo
          .getAlbum();
      this.radio.trackYear = paramTrackInfo
          .getYear();
    } else {
      this.radio.trackArtist = "";
      this.radio.trackAlbum = "";
      this.radio.trackYear = "";
    }
    this.radio.trackShoutcast = "";
    this.radio.trackDescription = this.item
        .getDescription();
    // The scroll position is reset to 0 so the dialog opens at the top.
    this.radio.scrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.currentItem = null;
    this.radio.showDialog(2);
  }
}
