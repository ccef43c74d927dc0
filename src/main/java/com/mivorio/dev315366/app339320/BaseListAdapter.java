/*
 * Serves list rows straight from a private list of prebuilt views. The count, the item and the
 * view for a position all read that one list, and a row's id is simply its position.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are views; subclasses style the row views it gives back.
 */
public class BaseListAdapter extends BaseAdapter {
    protected final Context context;
    private final List<View> rows = new ArrayList<View>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused; the view stored at the position is returned as is, so a
     * position outside 0 to count minus one throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position);
    }
}
