/*
 * Clears Radio56942's showingInfo flag when the attached dialog is cancelled, undoing the true set
 * by the callbacks that open dialog 2.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements android.content.DialogInterface.OnCancelListener
{
    final Radio56942    radio;

    ResetFlagOnCancelListener2(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingInfo = false;
    }
}
