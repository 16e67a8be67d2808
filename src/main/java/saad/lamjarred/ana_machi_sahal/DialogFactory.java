/*
 * Static builder for a plain AlertDialog titled by ThemeUtils.getAppName. The OK button has no
 * listener, so a tap only dismisses the dialog.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screen's "about" dialog (dialog 0): the app's name and an OK button.
 */
final class DialogFactory {

    private DialogFactory() {
    }

    static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(ThemeUtils.getAppName(activity, 0))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
