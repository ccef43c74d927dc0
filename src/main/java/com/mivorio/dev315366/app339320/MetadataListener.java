package com.mivorio.dev315366.app339320;

/**
 * Receives, on the main thread, what a station says about itself. The callbacks were written under
 * several method names and each implements one of them: the task calls onMetadataLoaded, which
 * hands on to the other names.
 */
interface MetadataListener {

    /**
     * Every name is called, in this order, so a listener that overrides two of them runs twice.
     */
    default void onMetadataLoaded(StreamMetadata metadata) {
        onMetadata(metadata);
        onMetadataReceived(metadata);
        onStreamInfo(metadata);
        onMetadataResult(metadata);
        onInfoReceived(metadata);
        onStreamStats(metadata);
        onMetadataReady(metadata);
        onStreamMetadata(metadata);
        onResult(metadata);
    }

    /**
     * Each default does nothing, so a listener overrides only the name it uses.
     */
    default void onMetadata(StreamMetadata metadata) {
    }

    default void onMetadataReceived(StreamMetadata metadata) {
    }

    default void onStreamInfo(StreamMetadata metadata) {
    }

    default void onMetadataResult(StreamMetadata metadata) {
    }

    default void onInfoReceived(StreamMetadata metadata) {
    }

    default void onStreamStats(StreamMetadata metadata) {
    }

    default void onMetadataReady(StreamMetadata metadata) {
    }

    default void onStreamMetadata(StreamMetadata metadata) {
    }

    default void onResult(StreamMetadata metadata) {
    }
}
