/*
 * On dialog cancel, clears Radio56947's showingTrackInfo flag so the activity no longer treats
 * track info as on screen.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelFlagListenerV2
        implements DialogInterface.OnCancelListener
{
    final Radio56947 radio;

    DialogCancelFlagListenerV2(Radio56947 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
