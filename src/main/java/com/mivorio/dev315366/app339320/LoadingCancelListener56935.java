/*
 * Resets showingTrackInfo on dialog cancellation, for example by the back key, matching the
 * button-click handling of the dismiss listener.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class LoadingCancelListener56935 implements DialogInterface.OnCancelListener
{
    final Radio56935 radio;

    LoadingCancelListener56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

}
