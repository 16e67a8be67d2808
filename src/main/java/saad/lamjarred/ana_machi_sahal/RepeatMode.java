/*
 * Names the three completion behaviours; the preferences store these names.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * What happens when a track completes. Stored by name in the preferences.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
