/*
 * When the loading dialog is cancelled, cancels Radio56947's running track info loader, forgets
 * both the loader and the pending track item, and removes the dialog. With no loader set, nothing
 * happens at all.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelTaskListenerV2
        implements DialogInterface.OnCancelListener
{
    final Radio56947 radio;

    DialogCancelTaskListenerV2(Radio56947 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoLoader = null;
            // 3 is the loading dialog
            radio.removeDialog(3);
        }
    }
}
