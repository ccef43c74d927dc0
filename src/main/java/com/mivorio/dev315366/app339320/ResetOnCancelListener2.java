package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, such as by the back key, rather than
 * dismissed by a button.
 */
final class ResetOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio56939 owner;

    ResetOnCancelListener2(Radio56939 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
