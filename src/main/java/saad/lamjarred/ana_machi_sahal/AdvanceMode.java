/*
 * AudioService passes one of these to Playlist.moveToNext.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Why the playlist moves on: MANUAL for the next button, AUTOMATIC when a track has completed.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
