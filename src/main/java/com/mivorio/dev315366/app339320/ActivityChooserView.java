package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * A button that starts the most used activity of its ActivityHistoryModel at once, and one that
 * opens a list of the others. A long click on the first opens the whole list to pick another
 * default. The list shows up to initialActivityCount activities, then a "see all" row.
 */
public class ActivityChooserView extends FrameLayout {

    static final boolean activatedSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ActivityChooserAdapter adapter;
    final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ChooserListener listener;
    /** The default activity button. */
    final FrameLayout defaultActivityButton;
    private final ImageView defaultImage;
    /** The button that opens the list. */
    final FrameLayout expandActivityOverflowButton;
    private final ImageView expandImage;
    private IcsListPopupWindow popup;
    /** Told when the list opens and closes. */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /** True while the list is open to pick a new default. */
    boolean isSelectingDefaultActivity;
    /** How many activities the list shows before its "see all" row. */
    int initialActivityCount = 4;

    public ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        // attachToRoot is true, so the layout's buttons become children of this frame and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        listener = new ChooserListener(this, (byte) 0);
        defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(listener);
        defaultActivityButton.setOnLongClickListener(listener);
        defaultImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        expandActivityOverflowButton.setOnClickListener(listener);
        expandImage = (ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image);
        adapter = new ActivityChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ChooserDataObserver2(this));
        // This runs once before any model is set, so the list button starts disabled and the
        // default button starts gone.
        handleDataSetChanged(this);
    }

    public final void setActivityChooserModel(ActivityHistoryModel model) {
        adapter.setDataModel(model);
        // An open list is closed and reopened so it shows the new model, always with
        // initialActivityCount rows, however it was opened before.
        if (isShowingPopup()) {
            dismissPopup();
            showPopup(initialActivityCount);
        }
    }

    public final void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandImage.setImageDrawable(drawable);
    }

    public final void setExpandActivityOverflowButtonContentDescription(int resId) {
        expandImage.setContentDescription(context.getString(resId));
    }

    /** Opens the list with up to maxActivityCount activities. */
    void showPopup(int maxActivityCount) {
        if (adapter.getDataModel() == null) {
            // A model must be set before the list can open.
            throw new IllegalStateException("No data model");
        }
        // The listener is added on every show and removed in dismissPopup.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        // Picking a default lists every activity, the current default first and marked.
        adapter.setDefaultItemFlags(isSelectingDefaultActivity || !defaultShown, isSelectingDefaultActivity);
        // Example: 6 activities with the default not listed gives 5. With maxActivityCount 4 that
        // needs a footer, so 3 activities plus the "see all" row make 4 rows. Integer.MAX_VALUE
        // lists every activity with no footer.
        int listed = adapter.getActivityCount() - (adapter.isShowDefaultItem() ? 0 : 1);
        boolean footer = maxActivityCount != Integer.MAX_VALUE && listed > maxActivityCount;
        adapter.setShowFooter(footer);
        adapter.setMaxActivityCount(footer ? maxActivityCount - 1 : maxActivityCount);
        IcsListPopupWindow window = getListPopupWindow();
        // An open list is not measured or shown again, and the provider is told only when the list
        // opens.
        if (!window.isShowing()) {
            window.setContentWidth(adapter.measureContentWidth());
            window.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    /** Closes the list. */
    final boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        // Returns true whether or not a list was open.
        return true;
    }

    /** Whether the list is open. */
    final boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    /** The list's popup window. */
    final IcsListPopupWindow getListPopupWindow() {
        // The window is made on first use and kept. Its item clicks and dismissal go to the same
        // listener as the buttons.
        if (popup == null) {
            popup = new IcsListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(listener);
            popup.setOnDismissListener(listener);
        }
        return popup;
    }

    /** Shows the default activity on its button, and enables the list button while it has rows. */
    static void handleDataSetChanged(ActivityChooserView view) {
        // The list button is enabled only when there is a model with at least one row.
        view.expandActivityOverflowButton.setEnabled(view.adapter.getDataModel() != null && view.adapter.getCount() > 0);
        ResolveInfo info = view.adapter.getDataModel() != null ? view.adapter.getDefaultActivity() : null;
        if (info != null) {
            view.defaultActivityButton.setVisibility(VISIBLE);
            view.defaultImage.setImageDrawable(info.loadIcon(view.context.getPackageManager()));
            view.defaultActivityButton.setContentDescription(view.context.getString(
                    R.string.abs__shareactionprovider_share_with_application, info.loadLabel(view.context.getPackageManager())));
        } else {
            view.defaultActivityButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The model observer is registered only if a model is set at attach time.
        if (adapter.getDataModel() != null) {
            adapter.getDataModel().registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter.getDataModel() != null) {
            try {
                // An IllegalStateException here is ignored so that detaching still goes on to
                // close the list.
                adapter.getDataModel().unregisterObserver(modelDataSetObserver);
            } catch (IllegalStateException e) {
            }
        }
        dismissPopup();
    }
}
