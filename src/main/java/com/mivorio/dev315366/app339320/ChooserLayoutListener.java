package com.mivorio.dev315366.app339320;

import android.view.ViewTreeObserver;

/**
 * Keeps the chooser popup in step with the view: dismissed when the view is hidden, shown when it
 * is visible.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView view) { chooserView = view; }

    @Override
    public final void onGlobalLayout() {
        // Does nothing unless c() returns true.
        if (!chooserView.c()) return;
        if (!chooserView.isShown()) {
            chooserView.f().dismiss();
        } else {
            chooserView.f().show();
            // The sub-UI listener is optional and is told only when the popup is shown.
            if (chooserView.a != null) {
                chooserView.a.subUiVisibilityChanged(true);
            }
        }
    }
}
