/*
 * Ignores every broadcast it receives; onReceive never reads its activity field.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio94148 does not register this receiver in its onStart.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94148 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts are not acted on.
    }
}
