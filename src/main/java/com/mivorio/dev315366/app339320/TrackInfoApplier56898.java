/*
 * Opens track info dialog 2 on Radio56898 using only the item's title and description. It first
 * closes progress dialog 3 and forgets the pending task and item, then blanks artist, album, year
 * and status, resets the scroll position and marks the info as showing.
 */
package com.mivorio.dev315366.app339320;

// Shows the track info dialog with only the item's title and description
final class TrackInfoApplier56898 implements Runnable {
  final Radio56898 radio;
  final AudioItem item;

  TrackInfoApplier56898(Radio56898 paramRadio, AudioItem paramAudioItem) {
    this.radio = paramRadio;
    this.item = paramAudioItem;
  }

  public void run() {
    this.radio.removeDialog(3);
    this.radio.trackInfoTask = null;
    this.radio.currentItem = null;
    this.radio.trackTitleText = this.item
        .getTitle();
    this.radio.trackArtist = "";
    this.radio.trackAlbum = "";
    this.radio.trackYear = "";
    this.radio.trackShoutcast = "";
    this.radio.trackDescription = this.item
        .getDescription();
    this.radio.scrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
