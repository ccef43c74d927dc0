/*
 * List adapter that restyles each row the base adapter builds, choosing a background from the
 * row's position so the rows draw as one grouped panel, or falling back to a plain selector. The
 * choice is made on every getView call because a recycled convertView still carries the background
 * of the position it last showed.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class BackgroundListAdapter extends BaseListAdapter {
    private int mode = 0;
    private int shape = 3;
    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int topStretchedBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int middleStretchedBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private int topBackground = R.drawable.selector_panel_list_top_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;
    private boolean stretched;

    public BackgroundListAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            // Grouped backgrounds apply only when mode and shape are both nonzero; with mode at
            // its initial 0, every row gets defaultBackground.
            if (mode != 0 && shape != 0) {
                // A stretched panel has no bottom piece: row 0 gets the stretched top, and every
                // later row, including the last, gets the stretched middle.
                if (stretched) {
                    if (position == 0) {
                        view.setBackgroundResource(topStretchedBackground);
                    } else {
                        view.setBackgroundResource(middleStretchedBackground);
                    }
                } else {
                    // Example with 3 rows: positions 0, 1 and 2 get top, middle and bottom; with a
                    // single row, position 0 gets the single background instead of top.
                    if (position == 0) {
                        if (super.getCount() == 1) {
                            view.setBackgroundResource(singleBackground);
                        } else {
                            view.setBackgroundResource(topBackground);
                        }
                    } else if (position == super.getCount() - 1) {
                        view.setBackgroundResource(bottomBackground);
                    } else {
                        view.setBackgroundResource(middleBackground);
                    }
                }
            } else {
                view.setBackgroundResource(defaultBackground);
            }
        }
        return view;
    }
}
