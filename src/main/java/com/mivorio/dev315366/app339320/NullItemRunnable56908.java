package com.mivorio.dev315366.app339320;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and says the track info could not be fetched, when there was no
 * item to look up.
 */
final class NullItemRunnable56908 implements Runnable
{
	final Radio56908 radio;

	NullItemRunnable56908 (final Radio56908 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run ()
	{
		// Dialog 3 is the progress dialog; it is removed entirely, not just dismissed.
		radio.removeDialog (3);
		Toast.makeText (radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}
}
