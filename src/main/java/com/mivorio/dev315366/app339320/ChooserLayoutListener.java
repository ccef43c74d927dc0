/*
 * Keeps ActivityChooserView's list popup in step with the view after each layout pass. While the
 * popup is showing, it is dismissed if the view is no longer shown. Otherwise it is shown again,
 * and the provider, if any, is told its sub-UI is visible.
 */
package com.mivorio.dev315366.app339320;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView view) { chooserView = view; }

    @Override
    public final void onGlobalLayout() {
        // Does nothing unless isShowingPopup() returns true.
        if (!chooserView.isShowingPopup()) return;
        if (!chooserView.isShown()) {
            chooserView.getListPopupWindow().dismiss();
        } else {
            chooserView.getListPopupWindow().show();
            if (chooserView.provider != null) {
                chooserView.provider.subUiVisibilityChanged(true);
            }
        }
    }
}
