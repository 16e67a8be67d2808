/*
 * Stand-in for an interstitial ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in network for an interstitial ad service. Held by AdNetworkManager.
 */
public final class InterstitialAdNetwork extends AdNetwork {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean canShow(Activity activity, View adContainer) {
        return false;
    }

    @Override
    public boolean show(Activity main, ViewGroup adContainer, AdListener listener) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
