/*
 * When the dialog button is clicked, clears showingTrackInfo on the stored Radio56876, whichever
 * button index arrives.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogOkListenerB
    implements android.content.DialogInterface.OnClickListener
{

    DialogOkListenerB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio56876 radio;
}
