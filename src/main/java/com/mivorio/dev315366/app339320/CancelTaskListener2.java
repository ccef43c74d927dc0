package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

// Cancels the pending track info task when its progress dialog is cancelled
final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
  final Radio56897 radio;

  CancelTaskListener2(Radio56897 paramRadio) {
    this.radio = paramRadio;
  }

  /**
   * Nothing is cleaned up when no task is pending; otherwise the task is cancelled with
   * interruption before the state is reset and dialog 3 removed.
   */
  public final void onCancel(DialogInterface paramDialogInterface) {
    if (this.radio.pendingTask != null) {
      this.radio.pendingTask.cancel(true);
      this.radio.pendingTrackItem = null;
      this.radio.pendingTask = null;
      this.radio.removeDialog(3);
    }
  }
}
