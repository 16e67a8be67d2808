/*
 * resetFallbackIndex restarts the chain, and getNextFallbackNetwork advances it for the given
 * screen and ad container.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;

/**
 * Picks the next network in the chain of fallback ad networks. AdNetworkManager implements it.
 */
public interface FallbackHandler {

    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View adContainer);
}
