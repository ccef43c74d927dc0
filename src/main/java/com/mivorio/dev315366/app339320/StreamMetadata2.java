/*
 * Title and station name from one metadata fetch, both starting empty.
 */
package com.mivorio.dev315366.app339320;

final class StreamMetadata2 {
    String title = "";
    String stationName = "";
}
