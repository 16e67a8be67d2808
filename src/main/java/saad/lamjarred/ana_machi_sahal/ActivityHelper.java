/*
 * A holder that cannot be instantiated; init takes an activity and does nothing with it.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;

/**
 * Start-up work for a screen, called at the end of its onCreate.
 */
final class ActivityHelper {

    private ActivityHelper() {
    }

    static void init(Activity activity) {
        // The screen sets itself up in onCreate; nothing more is needed at start.
    }
}
