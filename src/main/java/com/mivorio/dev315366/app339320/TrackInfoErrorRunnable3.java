package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * This class is used to tell the user that the track info could not be loaded.
 *
 */
final class TrackInfoErrorRunnable3 implements Runnable {
    final Radio56926 radio;

    /**
     * Instantiates this callback with a reference to the radio activity.
     *
     * @param radio a reference to the radio activity
     */
    TrackInfoErrorRunnable3(Radio56926 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Remove the loading dialog
        radio.removeDialog(3);
        // A long toast is the only feedback, because no dialog is shown on failure.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
} // TrackInfoErrorRunnable3
