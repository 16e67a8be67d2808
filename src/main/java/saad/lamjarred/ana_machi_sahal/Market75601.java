/*
 * Opens a store page named by a string resource, choosing Amazon links on Amazon devices, a
 * resolved market URI when a market app is installed, or else a market link with a Play web
 * address.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market75601 {
	public void runIntent(Context context) {
		Resources res = context.getApplicationContext().getResources();
		String sublink = res.getString(R.string.Market75601_sublink);

		if (MarketHelper.isAmazonDevice()) {
			String appId = MarketHelper.getAppId(sublink);
			// An empty app id opens nothing and shows a short toast instead.
			if (appId.length() > 0) {
				MarketHelper.openLink(context, "amzn://apps/" + appId,
						"http://www.amazon.com/gp/mas/dl/" + appId);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link,
						Toast.LENGTH_SHORT).show();
			}
		} else if (MarketHelper.isMarketInstalled(context)) {
			String marketUri = MarketHelper.resolveMarketUri(context, sublink);
			// A null or empty URI silently opens nothing.
			if (marketUri != null && !marketUri.equals(""))
				MarketHelper.openLink(context, marketUri, marketUri);
		} else {
			MarketHelper.openLink(
					context,
					"market://" + sublink,
					(sublink.startsWith("details?") || sublink
							.startsWith("developer?")) ? "http://play.google.com/store/apps/"
							+ sublink
							: "http://play.google.com/store/" + sublink);
		}
	}
}
