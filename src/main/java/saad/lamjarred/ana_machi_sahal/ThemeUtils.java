/*
 * Gathers action-bar setup for screens that use ActionBarSherlock. The theme id comes from the
 * manifest, the title always comes from the app label, and home/up just finishes the activity.
 * Theme ids are passed through but never change the title, so every screen shows the same name.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screen's theme and action bar: theme id, app name as title, home/up handling.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The theme the manifest gives the activity (or the app), 0 when none is found. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only when the activity's own component cannot be found; 0 then stands for no
            // theme.
            return 0;
        }
    }

    /** The app's label from the manifest; the theme does not change it. */
    static String getAppName(Context context, int themeId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Shows or hides the home-as-up arrow and applies the looked-up style (if not 0) to the
     * context the action bar themes its views with.
     */
    static void configureActionBar(ActionBar actionBar, boolean homeAsUp, int styleId) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (styleId != 0) {
            // applyStyle with force true overrides attributes the themed context's theme already
            // sets, so the style's values take effect.
            actionBar.getThemedContext().getTheme().applyStyle(styleId, true);
        }
    }

    /** Sets the action bar title to the app name. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getAppName(activity, themeId));
    }

    /** Sets the title again when the screen starts; the screen may have no action bar. */
    static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // The themed context reaches the same application label as the activity would, since
            // the label belongs to the app, not the screen.
            actionBar.setTitle(getAppName(actionBar.getThemedContext(), themeId));
        }
    }

    /** Home/up finishes the screen; other items are not handled here. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            // Returning true marks the item as consumed; false leaves every other item to the
            // screen.
            return true;
        }
        return false;
    }
}
