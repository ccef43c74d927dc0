/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on the stored
 * Radio56876.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ShowErrorToastRunnableB
    implements Runnable
{

    ShowErrorToastRunnableB(Radio56876 radio56876)
    {
        radio = radio56876;
    }

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio56876 radio;
}
