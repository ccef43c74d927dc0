/*
 * On any dialog button click, clears the showingTrackInfo flag that the result handlers set before
 * showing dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogDismissListener56934 implements DialogInterface.OnClickListener
{
    final Radio56934 radio;

    DialogDismissListener56934(Radio56934 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
