/*
 * Subclasses answer isAvailable and canShow before show places an ad into the container. The
 * start, pause and stop hooks do nothing by default, so a subclass overrides only the ones it
 * needs.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that AdNetworkManager holds. AdNetworkManager sets listener and isFallback before
 * it asks a network to show, and passes the activity's start, pause and stop on to it.
 */
public abstract class AdNetwork {

    /** Where the network reports back to ask for the next fallback network. */
    FallbackHandler listener;

    /** Set when the network runs as a fallback for another one. */
    boolean isFallback;

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity activity, View adContainer);

    /**
     * The AdListener passed here is separate from the FallbackHandler field that is also named
     * listener. The result tells the caller whether an ad was placed.
     */
    public abstract boolean show(Activity main, ViewGroup adContainer, AdListener listener);

    /** Index of the view inside the ad container that this network uses (see ViewUtils). */
    protected abstract int getPriority();

    protected void onStart(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }
}
