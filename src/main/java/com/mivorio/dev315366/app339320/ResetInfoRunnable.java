/*
 * Shows basic track info: it removes dialog 3, clears the pending task and item, and keeps only
 * the item's title and description. It blanks the other fields, scrolls to the top, then calls
 * showDialog(2).
 */
package com.mivorio.dev315366.app339320;

final class ResetInfoRunnable implements Runnable {
    final Radio56939 owner;
    final AudioItem item;

    ResetInfoRunnable(Radio56939 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
