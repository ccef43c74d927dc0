package com.mivorio.dev315366.app339320;

import android.content.Context;

/**
 * The name some sections use for PlaylistAdapter.
 */
public class AudioListAdapter extends PlaylistAdapter {
    /**
     * Adds nothing; all behaviour is PlaylistAdapter's.
     */
    public AudioListAdapter(Context context, Playlist playlist, int rowLayout) {
        super(context, playlist, rowLayout);
    }
}
