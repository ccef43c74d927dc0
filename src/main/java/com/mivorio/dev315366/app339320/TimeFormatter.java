package com.mivorio.dev315366.app339320;

/**
 * Formats a playback position in milliseconds as m:ss, or h:mm:ss from an hour on.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int positionMs) {
        // Negative positions count as zero. For example, 3725000 ms is 3725 s, shown as 1:02:05.
        int seconds = Math.max(positionMs, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        // Minutes are not padded below an hour, so 65000 ms gives 1:05.
        return String.format("%d:%02d", minutes, seconds);
    }

    static String formatTime(int positionMs) {
        return format(positionMs);
    }
}
