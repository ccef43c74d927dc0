/*
 * Removes the dialog with id 3, which also discards its saved state, and shows a long toast saying
 * track info could not be fetched.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
{
    final Radio56928 radio;

    ErrorToastRunnable(Radio56928 radio)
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
