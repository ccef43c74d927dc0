/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * Radio56888 as the Context.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class RadioTrackInfoErrorToast2
    implements Runnable
{

    RadioTrackInfoErrorToast2(Radio56888 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio56888 radio;
}
