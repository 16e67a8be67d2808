package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network stub that is never available and shows nothing. Held by
 * AdNetworkManager.
 */
public final class DisabledOfferwallNetwork extends AdNetwork {  
	
    /**
     * Every override is final and constant, so this network never reports itself available and
     * never shows an ad.
     */
    @Override
    protected final boolean isAvailable() {
        return false;
    }
        
    @Override
    protected final boolean canShow(Activity activity, View adContainer) {
        return false;
    }
    
    @Override
    public final boolean show(Activity main, ViewGroup adContainer, AdListener listener) {
        return false;
    }
    
    @Override
    protected final int getPriority() {
        return 0;
    }    
}
