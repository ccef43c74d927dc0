/*
 * Checks Playlist.next on three items built from the Radio56873 track resources. next returns
 * whether the playlist moved, and getCurrentIndex shows where it went. AUTOMATIC and MANUAL
 * advances are told apart under ONE_TRACK, and SHUFFLE is checked to avoid the current item.
 */
package com.mivorio.dev315366.app339320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which item comes next under each PlaylistMode and RepeatMode, on a section's three stations. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds the playlist from the four string arrays with the given modes; with three entries the
     * indices are 0, 1 and 2.
     */
    private static Playlist stations(PlaylistMode mode, RepeatMode repeat) {
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("Radio56873/radio_playlist_339320_315366_56873")
                .setResources(RuntimeEnvironment.getApplication(), R.array.Radio56873_track_files,
                        R.array.Radio56873_track_titles, R.array.Radio56873_track_descriptions, R.array.Radio56873_track_types)
                .setMode(mode).setRepeat(repeat).build();
    }

    @Test
    public void repeatDecidesWhatFollowsAnItemAndTheLastOne() {
        Playlist off = stations(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        off.setCurrentIndex(2);
        // Under OFF at the last index, next returns false and the index stays at 2.
        assertFalse(off.next(AdvanceReason.AUTOMATIC));
        assertEquals(2, off.getCurrentIndex());

        Playlist all = stations(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        assertTrue(all.next(AdvanceReason.AUTOMATIC));
        // ALL_TRACKS wraps from index 2 to index 0.
        assertEquals(0, all.getCurrentIndex());

        Playlist one = stations(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        assertTrue(one.next(AdvanceReason.AUTOMATIC));
        // ONE_TRACK repeats the same item on an automatic advance, but a manual advance moves on
        // from 1 to 2.
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.next(AdvanceReason.MANUAL));
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shuffleMovesToAnotherRandomItem() {
        Playlist shuffled = stations(PlaylistMode.SHUFFLE, RepeatMode.OFF);
        shuffled.setCurrentIndex(1);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 50; i++) {
            // The index is reset to 1 each round so every draw starts from the same item.
            shuffled.setCurrentIndex(1);
            assertTrue(shuffled.next(AdvanceReason.MANUAL));
            assertNotEquals(1, shuffled.getCurrentIndex());
            seen.add(shuffled.getCurrentIndex());
        }
        // After 50 draws both 0 and 2 must have come up, and 1 never.
        assertEquals(Set.of(0, 2), seen);
    }
}
