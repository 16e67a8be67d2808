/*
 * Stand-in for a banner ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Stand-in network for a banner ad service. Held by AdNetworkManager.
 */
public final class BannerAdNetwork extends StandInAdNetwork {
}
