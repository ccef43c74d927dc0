/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast. Because it works
 * on dialogs and toasts, it is meant for the main thread.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorToast56935 implements Runnable
{
    final Radio56935 radio;

    TrackInfoErrorToast56935(Radio56935 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
