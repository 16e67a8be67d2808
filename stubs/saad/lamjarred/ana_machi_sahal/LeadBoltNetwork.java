/*
 * Stand-in for the LeadBolt ad service's SDK, which is not rebuilt here.
 * The network is never available and shows nothing, like the Disabled* networks.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Stand-in network for the LeadBolt ad service. Held by AdNetworkManager.
 */
public final class LeadBoltNetwork extends StandInAdNetwork {
}
