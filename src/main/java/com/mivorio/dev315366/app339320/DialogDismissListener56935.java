/*
 * Any button click in the dialog resets showingTrackInfo, the flag the result handlers raise when
 * they show dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogDismissListener56935 implements DialogInterface.OnClickListener
{
    final Radio56935 radio;

    DialogDismissListener56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
