/*
 * Clears Radio56942's showingInfo flag when any button of the attached dialog is clicked; the
 * button index is ignored.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements android.content.DialogInterface.OnClickListener
{
    final Radio56942    radio;

    ResetFlagOnClickListener2(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingInfo = false;
    }
}
