package saad.lamjarred.ana_machi_sahal;

/**
 * Receives what an ad network reports while it shows an ad. No network here reports anything, so
 * it has no members.
 */
public interface AdListener {
}
