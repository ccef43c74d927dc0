/*
 * On dialog cancel, clears Radio56946's showingTrackInfo flag so the activity no longer treats
 * track info as on screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelFlagListener
        implements DialogInterface.OnCancelListener
{
    final Radio56946 radio;

    DialogCancelFlagListener(Radio56946 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
