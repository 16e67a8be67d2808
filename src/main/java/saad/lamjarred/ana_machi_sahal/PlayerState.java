/*
 * Receivers parse the broadcast name, so renaming a constant breaks them.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Playback state of AudioService. The STATE_CHANGED broadcast carries it by name.
 */
public enum PlayerState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
