package com.mivorio.dev315366.app339320;

import android.app.Activity;
import android.view.View;

/**
 * What an ad network hands over to when it fails: the manager that picks the next fallback network.
 */
public interface ActivityViewBinder {
    /**
     * Starts the search for a fallback network again from the first one.
     */
    void resetFallbackIndex();

    /**
     * rootView is the view tree the next fallback network's container is looked up in.
     */
    void loadNextFallbackNetwork(Activity activity, View rootView);
}
