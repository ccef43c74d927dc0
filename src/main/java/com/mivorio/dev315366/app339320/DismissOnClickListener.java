package com.mivorio.dev315366.app339320;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever any button of the dialog is clicked, whichever button it is.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Radio56939 owner;

	DismissOnClickListener(Radio56939 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}
}
