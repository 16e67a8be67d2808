/*
 * Saved files read these back with valueOf, so renaming a constant breaks stored values.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * The order in which a playlist's tracks are played. Stored by name in the preferences.
 */
public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
