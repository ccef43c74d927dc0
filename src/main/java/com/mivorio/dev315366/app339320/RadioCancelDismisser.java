/*
 * When its dialog is cancelled, clears showingTrackInfo on the Radio56888, so the activity no
 * longer records track info as being shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioCancelDismisser
    implements android.content.DialogInterface.OnCancelListener
{

    RadioCancelDismisser(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio56888 radio;
}
