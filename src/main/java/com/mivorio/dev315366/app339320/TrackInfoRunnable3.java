package com.mivorio.dev315366.app339320;

// Shows the track info dialog with only the item's title and URL
final class TrackInfoRunnable3 implements Runnable {
  final Radio56897 radio;
  final AudioItem item;

  TrackInfoRunnable3(Radio56897 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  /**
   * Unlike the lookup callback, this resets the track info state before filling the fields, and
   * leaves every field but title and URL blank.
   */
  public final void run() {
    this.radio.removeDialog(3);
    Radio56897.clearTrackInfo(this.radio);
    Radio56897.resetTrackInfoState(this.radio);
    this.radio.trackInfoTitle = this.item
        .getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoUrl = this.item
        .getUrl();
    Radio56897.applyTrackInfoViews(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
