/*
 * Only AUTOMATIC reports isEnabled as true; MANUAL reports false.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * How a playlist's items are loaded: AUTOMATIC items may be fetched without asking.
 */
public enum LoadMode {
    AUTOMATIC, MANUAL;

    boolean isEnabled() {
        return this == AUTOMATIC;
    }
}
