/*
 * Sets a loaded drawable on an ImageView only while the view is still reachable and its tag is
 * still the Integer given at construction. A view whose tag has since changed is left untouched.
 */
package com.mivorio.dev315366.app339320;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableTarget {

    public ImageViewTarget(ImageView imageview, int i) {
        // Through the soft reference the view can still be collected; get() then returns null and
        // the drawable is dropped.
        imageViewRef = new SoftReference(imageview);
        imageViewHashCode = i;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageview = (ImageView) imageViewRef.get();
        if (imageview != null) {
            Object obj = imageview.getTag();
            if (obj != null) {
                if ((obj instanceof Integer) && ((Integer) obj).intValue() == imageViewHashCode) {
                    // Clearing the tag first means any later delivery for the same number is
                    // ignored.
                    imageview.setTag(null);
                    imageview.setImageDrawable(drawable);
                }
            }
        }
    }

    private final SoftReference imageViewRef;
    private final int imageViewHashCode;
}
