/*
 * Resolves a style name to a resource id in the app's own package at run time, so a misspelt name
 * yields 0 instead of a build error.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;

/**
 * Looks up the app's named themes.
 */
final class ThemeHelper {

    /** The id of the app's style resource with this name, or 0 when the app has none. */
    int lookup(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
