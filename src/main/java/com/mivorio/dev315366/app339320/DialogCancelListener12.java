/*
 * Clears the radio screen's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

final class DialogCancelListener12 implements DialogInterface.OnCancelListener
{
	final Radio56907 radio;

	DialogCancelListener12(final Radio56907 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(final DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
