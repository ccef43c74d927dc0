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
    // Dialog 3 is removed before dialog 2 opens, so the two are never up together.
    this.radio.removeDialog(3);
    Radio56898.clearTrackInfo(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null lookup result still opens the dialog, with artist, album and year left blank.
    if (paramTrackInfo != null) {
      this.radio.trackInfoArtist = paramTrackInfo
          .getArtist();
      this.radio.trackInfoAlbum = paramTrackInfo
          .getAlbum();
      this.radio.trackInfoYear = paramTrackInfo
          .getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoUrl = this.item
        .getUrl();
    Radio56898.applyTrackInfoViews(this.radio);
    // The flag is set before showing; the dialog's cancel and click listeners clear it.
    this.radio.showingTrackInfo = true;
    Radio56898.resetTrackInfoState(this.radio);
    this.radio.showDialog(2);
  }
}
