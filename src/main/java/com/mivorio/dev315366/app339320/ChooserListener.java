/*
 * Single listener that drives an ActivityChooserView's buttons and popup by reading and writing
 * the view's fields. A tap on the default button launches the default activity. A tap on the
 * overflow button opens the popup in launch mode. A long press opens the popup in
 * default-selection mode through isSelectingDefaultActivity. Row clicks then either set the
 * default or launch the chosen activity. Dismissal notifies the view's listener and provider. Any
 * view or row type it does not expect raises IllegalArgumentException.
 */
package com.mivorio.dev315366.app339320;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    /**
     * The byte argument is ignored; it only selects this package-visible entry point to the
     * private constructor.
     */
    ChooserListener(ActivityChooserView view, byte b) {
        this(view);
    }

    private ChooserListener(ActivityChooserView instance) {
        this.chooserView = instance;
    }

    @Override
    public final void onClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            // The popup is closed before launching. chooseActivity takes the default activity's
            // index in the data model and may return null, in which case nothing starts.
            this.chooserView.dismissPopup();
            Intent launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(this.chooserView.adapter.getDataModel().getActivityIndex(this.chooserView.adapter.getDefaultActivity()));
            if (launchIntent != null) {
                this.chooserView.context.startActivity(launchIntent);
            }
        } else if (view == this.chooserView.expandActivityOverflowButton) {
            // Clearing the flag makes the next row click launch an activity instead of setting the
            // default.
            this.chooserView.isSelectingDefaultActivity = false;
            this.chooserView.showPopup(this.chooserView.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        if (this.chooserView.onDismissListener != null) {
            this.chooserView.onDismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            // Passing false tells the provider that the popup is no longer visible.
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent launchIntent;
        // A type 0 row stands for an activity; a type 1 row reopens the popup with
        // Integer.MAX_VALUE as the count.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 0:
                this.chooserView.dismissPopup();
                if (this.chooserView.isSelectingDefaultActivity) {
                    // In default-selection mode, row 0 is ignored and any other position is passed
                    // unchanged to setDefaultActivity.
                    if (position > 0) {
                        this.chooserView.adapter.getDataModel().setDefaultActivity(position);
                        return;
                    }
                    return;
                }
                int historyIndex;
                // When the default item is not shown, rows are shifted by one: tapping row 0
                // chooses history index 1, row 2 chooses index 3.
                if (this.chooserView.adapter.isShowDefaultItem()) {
                    historyIndex = position;
                } else {
                    historyIndex = position + 1;
                }
                launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(historyIndex);
                if (launchIntent != null) {
                    this.chooserView.context.startActivity(launchIntent);
                    return;
                }
                return;
            case 1:
                this.chooserView.showPopup(Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != this.chooserView.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        // With an empty adapter, the long press is consumed but no popup opens.
        if (this.chooserView.adapter.getCount() <= 0) {
            return true;
        }
        // The flag is set before showPopup so that the following row click is handled as a default
        // selection.
        this.chooserView.isSelectingDefaultActivity = true;
        this.chooserView.showPopup(this.chooserView.initialActivityCount);
        return true;
    }
}
