/*
 * When the dialog is cancelled, for example with the back key, clears showingTrackInfo, as a
 * button click does in the dismiss listener.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class LoadingCancelListener56934 implements DialogInterface.OnCancelListener
{
    final Radio56934 radio;

    LoadingCancelListener56934(Radio56934 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

}
