/*
 * Cancelling the dialog this listens to stops Radio56929's running info task, forgets the pending
 * track item, hides the refresh progress and removes dialog 3.
 */
package com.mivorio.dev315366.app339320;

final class CancelPendingTaskListener56929 implements android.content.DialogInterface.OnCancelListener {
	final Radio56929 radio;

	CancelPendingTaskListener56929(Radio56929 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		// With no info task, cancelling changes nothing.
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.hideRefreshProgress();
			radio.removeDialog(3);
		}
	}
}
