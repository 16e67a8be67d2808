/*
 * Maps an ad network's priority number to a view: a child of a ViewGroup by index, or a lone view
 * that stands only for priority 0.
 */
package saad.lamjarred.ana_machi_sahal;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookups for the ad container.
 */
final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Returns the view inside the container for a network's priority: the child at that index of
     * a ViewGroup, or the container itself for priority 0. Null when there is no such view.
     */
    static View findView(View container, int priority) {
        if (container instanceof ViewGroup) {
            // getChildAt returns null for an index outside 0 to childCount-1, so priority 3 in a
            // container with two children gives null.
            return ((ViewGroup) container).getChildAt(priority);
        }
        return priority == 0 ? container : null;
    }
}
