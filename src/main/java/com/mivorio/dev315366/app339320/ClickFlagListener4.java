package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Clears the track info flag when a dialog button is clicked
final class ClickFlagListener4 implements DialogInterface.OnClickListener {
  final Radio56897 radio;

  ClickFlagListener4(Radio56897 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Any button clears the flag; which button was pressed is not checked.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.radio.showingTrackInfo = false;
  }
}
