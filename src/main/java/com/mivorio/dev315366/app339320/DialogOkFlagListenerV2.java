/*
 * Clears Radio56947's showingTrackInfo flag when a dialog button is clicked; which is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogOkFlagListenerV2
        implements DialogInterface.OnClickListener
{
    final Radio56947 radio;

    DialogOkFlagListenerV2(Radio56947 radio)
    {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
