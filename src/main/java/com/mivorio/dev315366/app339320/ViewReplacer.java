/*
 * Swaps a view for a freshly inflated layout at the same spot in its parent. It returns the new
 * view, or null when toReplace is null, has no parent, or no inflater is found, and in those cases
 * the tree is left unchanged.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    public static View replaceWithLayout(final View toReplace, final int replacementLayout) {
        View view = null;

        if (toReplace != null) {
            final LayoutInflater inflater = (LayoutInflater)toReplace.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup parent = (ViewGroup)toReplace.getParent();
                if (parent != null) {
                    // The index is read before removal, so a view at index 2 is replaced at index
                    // 2.
                    int childIndex = parent.indexOfChild(toReplace);
                    parent.removeView(toReplace);
                    view = inflater.inflate(replacementLayout, parent, false);
                    parent.addView(view, childIndex);
                }
            }
        }

        return view;
    }
}
