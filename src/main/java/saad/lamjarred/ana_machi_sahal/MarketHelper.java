package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens app-store links for Market75601: the Amazon store on Amazon devices, else a market app,
 * falling back to the store's web page.
 */
final class MarketHelper {

    private MarketHelper() {
    }

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The id of a "details?id=..." sublink, "" when the sublink has none. */
    static String getAppId(String sublink) {
        if (sublink.startsWith("details?")) {
            String id = Uri.parse("market://" + sublink).getQueryParameter("id");
            if (id != null) {
                return id;
            }
        }
        return "";
    }

    /** Whether an installed app handles market:// links. */
    static boolean isMarketInstalled(Context context) {
        // Probes with this app's own details link, so any app handling market links counts.
        return resolveMarketUri(context, "details?id=" + context.getPackageName()) != null;
    }

    /** "market://" + sublink when an installed app handles it, else null. */
    static String resolveMarketUri(Context context, String sublink) {
        String uri = "market://" + sublink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.resolveActivity(context.getPackageManager()) != null ? uri : null;
    }

    /** Views the uri; when no app handles it, views the fallback URL instead. */
    static void openLink(Context context, String uri, String fallbackUrl) {
        try {
            view(context, uri);
        } catch (ActivityNotFoundException e) {
            view(context, fallbackUrl);
        }
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A non-Activity context has no task to start in, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
