/*
 * Converts milliseconds to whole minutes and zero-padded seconds; minutes are not folded into
 * hours.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Formats a track position or length for display.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Formats milliseconds as minutes and seconds, "m:ss" (61000 gives "1:01"). */
    static String format(int millis) {
        // Integer division drops the leftover milliseconds, so 61999 also gives "1:01", and
        // 3661000 gives "61:01".
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        return (totalSeconds / 60) + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
