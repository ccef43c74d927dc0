package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Cancels the pending track info task when its progress dialog is cancelled
final class CancelTaskDialogListener3 implements DialogInterface.OnCancelListener {
  final Radio56898 radio;

  CancelTaskDialogListener3(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Nothing happens without a pending task; otherwise it is cancelled with interruption, then the
   * state is reset and dialog 3 removed.
   */
  public void onCancel(DialogInterface paramDialogInterface) {
    if (this.radio.trackInfoTask != null) {
      this.radio.trackInfoTask.cancel(true);
      this.radio.currentItem = null;
      this.radio.trackInfoTask = null;
      this.radio.removeDialog(3);
    }
  }
}
