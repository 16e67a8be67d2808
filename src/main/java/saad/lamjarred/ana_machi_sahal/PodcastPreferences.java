/*
 * Turns the stream-mode name kept in the default preferences back into a StreamMode constant.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's stored settings.
 */
final class PodcastPreferences {
    private static final String STREAM_MODE = "STREAM_MODE";

    private PodcastPreferences() {
    }

    /** The stream mode stored under "STREAM_MODE" in the default preferences; STREAM when unset. */
    static StreamMode getStreamMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(STREAM_MODE, StreamMode.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored name matches no constant, so
        // only names written from StreamMode.name() can be stored safely here.
        return StreamMode.valueOf(name);
    }
}
