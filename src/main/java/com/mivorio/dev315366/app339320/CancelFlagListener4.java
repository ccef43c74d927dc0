package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class CancelFlagListener4 implements DialogInterface.OnCancelListener {
  final Radio56897 radio;

  CancelFlagListener4(Radio56897 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Cancelling by back or outside touch does not hit the click listener, so the flag is cleared
   * here too.
   */
  public final void onCancel(DialogInterface paramDialogInterface) {
    this.radio.showingTrackInfo = false;
  }
}
