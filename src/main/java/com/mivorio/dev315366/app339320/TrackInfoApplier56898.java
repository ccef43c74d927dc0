package com.mivorio.dev315366.app339320;

// Shows the track info dialog with only the item's title and URL
final class TrackInfoApplier implements Runnable {
  final Radio56898 radio;
  final AudioItem item;

  TrackInfoApplier(Radio56898 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  /**
   * This resets the track info state before filling the fields, and leaves everything but title
   * and URL blank.
   */
  public void run() {
    this.radio.removeDialog(3);
    Radio56898.clearTrackInfo(this.radio);
    Radio56898.resetTrackInfoState(this.radio);
    this.radio.trackInfoTitle = this.item
        .getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoUrl = this.item
        .getUrl();
    Radio56898.applyTrackInfoViews(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
