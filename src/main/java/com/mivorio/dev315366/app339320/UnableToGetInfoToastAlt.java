package com.mivorio.dev315366.app339320;

import android.widget.Toast;

// Closes the progress dialog and tells the user that no track info could be fetched
final class UnableToGetInfoToastAlt implements Runnable {
  final Radio56898 radio;

  UnableToGetInfoToastAlt(Radio56898 paramRadio) {
    this.radio = paramRadio;
  }

  public void run() {
    // Dialog 3 is dropped before the toast.
    this.radio.removeDialog(3);
    Toast
        .makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }
}
