/*
 * Stand-in for a rewarded ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Stand-in network for a rewarded ad service. Held by AdNetworkManager.
 */
public final class RewardedAdNetwork extends StandInAdNetwork {
}
