/*
 * Stand-in for an in-feed ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Stand-in network for an in-feed ad service. Held by AdNetworkManager.
 */
public final class FeedAdNetwork extends StandInAdNetwork {
}
