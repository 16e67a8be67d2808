/*
 * Stand-in for a video interstitial ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Stand-in network for a video interstitial ad service. Held by AdNetworkManager.
 */
public final class VideoInterstitialAdNetwork extends StandInAdNetwork {
}
