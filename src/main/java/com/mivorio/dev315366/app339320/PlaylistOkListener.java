package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks track info as no longer shown.
 */
final class PlaylistOkListener implements DialogInterface.OnClickListener {
	final Radio56916 radio;

	PlaylistOkListener(Radio56916 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only the flag is cleared; nothing in this listener dismisses the dialog.
		radio.showingTrackInfo = false;
	}
}
