/*
 * When the dialog is cancelled, clears showingTrackInfo so the activity no longer treats the info
 * dialog as showing.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
    final Radio56928 radio;

    DialogCancelListener3(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
