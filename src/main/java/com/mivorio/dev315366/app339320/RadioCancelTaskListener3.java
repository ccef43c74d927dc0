/*
 * On dialog cancel, if infoTask is set, cancels it with interruption, saves the playlist, hides
 * the refresh progress and removes dialog 3. When infoTask is null, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelTaskListener3
    implements android.content.DialogInterface.OnCancelListener
{

    RadioCancelTaskListener3(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.infoTask != null)
        {
            radio.infoTask.cancel(true);
            radio.savePlaylist();
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }

    final Radio56888 radio;
}
