/*
 * Closes dialog 3 on Radio56942 and shows a long toast from the unable_to_get_track_info string.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable
{
    final Radio56942    radio;

    TrackInfoErrorRunnable5(Radio56942 r)
    {
        radio = r;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
