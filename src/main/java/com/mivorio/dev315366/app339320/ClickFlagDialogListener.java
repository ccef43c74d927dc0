package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Clears the track info flag when a dialog button is clicked
final class ClickFlagDialogListener implements DialogInterface.OnClickListener {
  final Radio56898 radio;

  ClickFlagDialogListener(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Any button clears the flag; which button was pressed is ignored.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.radio.showingTrackInfo = false;
  }
}
