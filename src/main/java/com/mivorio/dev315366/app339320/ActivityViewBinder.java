package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;

/**
 * Callback interface for binding views to an activity.
 */
public interface ActivityViewBinder {
    /**
     * Called to release the views bound by bind.
     */
    void unbind();

    /**
     * rootView is the view tree the binder reads its views from.
     */
    void bind(Activity activity, View rootView);
}
