/*
 * Base of the ad network stand-ins in stubs/: the outside ad services' SDKs are not rebuilt here.
 * A stand-in network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that is never available and shows nothing.
 */
public abstract class StandInAdNetwork extends AdNetwork {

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
