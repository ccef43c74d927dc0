/*
 * On dialog cancel, sets showingTrackInfo to false, the flag the show listeners set to true before
 * showDialog(2).
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DismissCancelListenerB
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListenerB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio56876 radio;
}
