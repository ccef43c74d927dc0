/*
 * Runnable that removes dialog 3 from Radio56891 and shows the unable_to_get_track_info string as
 * a long toast.
 */
package com.mivorio.dev315366.app339320;

import android.widget.Toast;

final class ErrorToastTask implements Runnable {
    final Radio56891 activity;

    ErrorToastTask(Radio56891 act) { activity = act; }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
