/*
 * Wraps an activity and an intent as a Runnable, so the start can be handed to anything that takes
 * a Runnable. It happens only when run is called.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity start held until it is run: run() starts the intent from the activity.
 */
final class PendingActivityStart implements Runnable {
    private final Activity activity;
    private final Intent intent;

    PendingActivityStart(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
