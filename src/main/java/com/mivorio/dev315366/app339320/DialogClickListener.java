/*
 * On any button click, whichever button it is, clears showingTrackInfo so the activity stops
 * treating the info dialog as shown.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final Radio56928 radio;

    DialogClickListener(Radio56928 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
