/*
 * When the dialog it is attached to is cancelled, marks Radio56945 as no longer showing track
 * info.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class ShowingCancelListener implements DialogInterface.OnCancelListener {

    final Radio56945 radio;

    ShowingCancelListener(Radio56945 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
