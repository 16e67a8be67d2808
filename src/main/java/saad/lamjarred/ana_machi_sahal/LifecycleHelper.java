/*
 * Static-only helper whose lifecycle methods each map to one AdNetworkManager call, or to none
 * where AdNetworkManager has no matching event. start, pause and stop pass the activity, while
 * destroy calls cleanUp with no argument.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Forwards a screen's lifecycle to AdNetworkManager and starts activities for ActivityLauncher.
 */
final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /**
     * The content layout is where an ad would be placed; every network here is a stand-in that
     * shows nothing, so nothing is added to it.
     */
    static void setUp(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
        AdNetworkManager.notifyStart(activity);
    }

    static void onResume(Activity activity) {
        // AdNetworkManager has no resume event.
    }

    static void onPause(Activity activity) {
        AdNetworkManager.notifyPause(activity);
    }

    static void onStop(Activity activity) {
        AdNetworkManager.notifyStop(activity);
    }

    static void onDestroy(Activity activity) {
        // cleanUp takes no activity, so it runs the same whichever screen is destroyed.
        AdNetworkManager.cleanUp();
    }

    static void onRestart() {
        // AdNetworkManager has no restart event.
    }

    static void onBackPressed(Activity activity) {
        // AdNetworkManager has no back event.
    }

    static void prepare() {
        // run() keeps no state, so there is nothing to reset.
    }

    /** Starts the pending activity now. */
    static void run(Activity activity, PendingActivityStart start) {
        // The start runs synchronously on the caller's thread; prepare does nothing, so it need
        // not be called first.
        start.run();
    }
}
