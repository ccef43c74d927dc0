package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class CancelFlagDialogListener implements DialogInterface.OnCancelListener {
  final Radio56898 radio;

  CancelFlagDialogListener(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Cancelling by back or outside touch skips the click listener, so the flag is cleared here as
   * well.
   */
  public void onCancel(DialogInterface paramDialogInterface) {
    this.radio.showingTrackInfo = false;
  }
}
