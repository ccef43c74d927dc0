/*
 * Receives a stream's title and station name; either may be empty.
 */
package com.mivorio.dev315366.app339320;

public interface MetadataListener2 {
    void onMetadata(String title, String stationName);
}
