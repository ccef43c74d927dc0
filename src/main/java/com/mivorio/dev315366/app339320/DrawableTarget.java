package com.mivorio.dev315366.app339320;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable once it has been loaded.
 */
public interface DrawableTarget {
    /**
     * This is the only callback, so a failed load gets no separate notice here.
     */
    void onDrawableLoaded(Drawable drawable);
}
