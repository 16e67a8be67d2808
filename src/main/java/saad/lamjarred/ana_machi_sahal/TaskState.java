/*
 * Names the five stages a background task reports, from PENDING before it runs to one of three end
 * states.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * The life of a background task such as a PlaylistFile read or write or a PlaylistExpander build.
 * CANCELLED may be set from another thread and is never replaced by the task itself.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
