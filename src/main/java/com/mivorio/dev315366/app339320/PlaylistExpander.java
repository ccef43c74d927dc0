package com.mivorio.dev315366.app339320;

/**
 * The name some playlist managers use for PlaylistBuilder.
 */
public class PlaylistExpander extends PlaylistBuilder {
    /**
     * Adds no behaviour; id and title go straight to PlaylistBuilder.
     */
    public PlaylistExpander(String id, String title) {
        super(id, title);
    }
}
