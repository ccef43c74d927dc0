package com.mivorio.dev315366.app339320;

import android.content.Context;

/**
 * The name one section uses for PlaylistBuilder.
 */
public class RadioPlaylistBuilder extends PlaylistBuilder {
    /**
     * Adds nothing. All behaviour comes from PlaylistBuilder.
     */
    public RadioPlaylistBuilder(Context context) {
        super(context);
    }
}
