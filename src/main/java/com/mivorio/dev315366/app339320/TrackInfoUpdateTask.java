/*
 * Shows the track info dialog for an item using only its title and art, clearing every other info
 * field. Before that, it removes dialog 3 and drops both the pending item and the info task.
 */
package com.mivorio.dev315366.app339320;

final class TrackInfoUpdateTask implements Runnable {
	final Radio56911 radio;
	final AudioItem item;
	TrackInfoUpdateTask(Radio56911 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
        radio.infoTask = null;

        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArt();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
}
