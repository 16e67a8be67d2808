/*
 * Holds the Audio94148 screen it was made for and compares each broadcast's action with the two
 * full action names SetRingtoneService sends: its PREFIX plus RINGTONE_SET or ERROR.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Audio94148.onStart for the ringtone service's success and error broadcasts, and
 * unregistered in onStop.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94148 activity;

    public SetRingtoneReceiver(Audio94148 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getAction may return null; the constant-first equals calls below keep a null action from
        // throwing.
        String action = intent.getAction();

        // Neither the success nor the error broadcast is acted on.
        if (!"saad.lamjarred.ana_machi_sahal.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "saad.lamjarred.ana_machi_sahal.SetRingtoneService.ERROR".equals(action);
        }
    }
}
