package com.mivorio.dev315366.app339320;

/**
 * Keeps the last characters appended, up to its capacity, so a reader can look for a marker at the
 * end of what it has read so far.
 */
final class CharRingBuffer {
    private final char[] buf;
    private int start;
    private int length;

    CharRingBuffer(int capacity) {
        // A capacity of 0 makes append throw.
        buf = new char[capacity];
    }

    /**
     * Until the buffer is full, chars go after the last one. After that the oldest is overwritten
     * and start moves on: with capacity 3, appending abcd leaves bcd.
     */
    void append(char c) {
        if (length < buf.length) {
            buf[(start + length) % buf.length] = c;
            length++;
        } else {
            buf[start] = c;
            start = (start + 1) % buf.length;
        }
    }

    boolean endsWith(String suffix) {
        int n = suffix.length();
        // A suffix longer than what is held never matches.
        if (n > length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (buf[(start + length - n + i) % buf.length] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(buf[(start + i) % buf.length]);
        }
        return sb.toString();
    }
}
