/*
 * Shows item info on Radio56942 from the item alone. It closes dialog 3, clears the task and
 * pending item, and blanks artist, album, year and station text. It sets the title and
 * description, then opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev315366.app339320;

final class ResetInfoRunnable2 implements Runnable
{
    final Radio56942    radio;
    final AudioItem     item;

    ResetInfoRunnable2(Radio56942 r, AudioItem audioitem)
    {
        radio = r;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingItem = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingInfo = true;
        // Dialog 2 opens only after every info field and showingInfo are set.
        radio.showDialog(2);
    }
}
