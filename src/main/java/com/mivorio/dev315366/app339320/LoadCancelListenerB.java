/*
 * Handles cancelling the dialog while trackInfoLoader is set. It cancels the loader with
 * interruption, clears the pending item and loader references, and removes dialog 3. With no
 * loader, nothing happens.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class LoadCancelListenerB
    implements android.content.DialogInterface.OnCancelListener
{

    LoadCancelListenerB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            Radio56876.clearPendingTrackItem(radio);
            Radio56876.clearTrackInfoLoader(radio);
            radio.removeDialog(3);
        }
    }

    final Radio56876 radio;
}
