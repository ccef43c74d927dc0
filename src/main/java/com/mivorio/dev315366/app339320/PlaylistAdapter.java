package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a section's list: each item's title (android.R.id.text1) and description
 * (android.R.id.text2) in the row layout the section passes; the playlist's current item is
 * highlighted.
 */
public class PlaylistAdapter extends BaseAdapter {
    /** Background of the current row; the rows' light text stays readable on it. */
    static final int CURRENT_ROW_COLOR = 0xFF1E4F8C;

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Shows another playlist, or the same one changed. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // This notifies even when the same instance is passed, so changes made inside that
        // playlist are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        // Positions out of range give null, and such a row shows empty texts.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they say nothing about an item once the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is rebound in full. Its background is reset to 0 unless the row is current,
        // so a recycled row does not keep the highlight.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (title != null) {
            title.setText(item != null ? item.getTitle() : null);
        }
        if (description != null) {
            description.setText(item != null ? item.getDescription() : null);
        }
        row.setBackgroundColor(playlist != null && playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : 0);
        return row;
    }

    public void updatePlaylist(Playlist playlist) {
        setPlaylist(playlist);
    }
}
