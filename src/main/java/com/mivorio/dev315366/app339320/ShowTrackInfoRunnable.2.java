package com.mivorio.dev315366.app339320;

/**
 * Opens the track info dialog with only the item's title and description. All tag and status
 * fields are left empty.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Radio56945 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio56945 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    /**
     * The loading dialog is removed and the task finished before the fields are reset and dialog 2
     * is shown.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio56945.finishTrackInfoTask(this.radio);
        Radio56945.updateControls(this.radio);
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoGenre = "";
        this.radio.infoStatus = "";
        this.radio.infoDescription = this.item.getDescription();
        Radio56945.updateTrackInfoViews(this.radio);
        this.radio.trackInfoShowing = true;
        this.radio.showDialog(2);
    }
}
