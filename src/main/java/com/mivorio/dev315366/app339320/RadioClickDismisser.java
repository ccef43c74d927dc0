/*
 * A click on any button of its dialog clears showingTrackInfo on the Radio56888, whatever index i
 * is passed.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class RadioClickDismisser
    implements android.content.DialogInterface.OnClickListener
{

    RadioClickDismisser(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio56888 radio;
}
