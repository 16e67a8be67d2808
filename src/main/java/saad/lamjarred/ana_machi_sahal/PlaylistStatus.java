/*
 * Lists the states a playlist manager passes through while loading, expanding and saving, with
 * error and cancelled states for each step.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * A playlist manager's status, kept by name in its preferences file and sent in its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
