package com.mivorio.dev315366.app339320;

// Shows the track info dialog with only the item's title and description
final class TrackInfoRunnable3 implements Runnable {
  final Radio56897 radio;
  final AudioItem item;

  TrackInfoRunnable3(Radio56897 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  /**
   * Unlike the lookup callback, this resets the track info state before filling the fields, and
   * leaves every field but title and description blank.
   */
  public final void run() {
    this.radio.removeDialog(3);
    this.radio.pendingTask = null;
    this.radio.pendingTrackItem = null;
    this.radio.trackInfoTitle = this.item
        .getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item
        .getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
