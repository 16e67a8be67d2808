/*
 * Holds one int array per enum, mapping each constant's ordinal to a small case number starting at
 * 1. Code can then branch on array[constant.ordinal()] instead of on the constant itself. Any
 * constant that is not listed reads 0.
 */
package saad.lamjarred.ana_machi_sahal;

final class EnumSwitchMap {
	
    static final int[] playOrderMap;
    static final int[] playlistStatusMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;
    
    static {
        // The array is sized by values().length so that every ordinal is a valid index; a constant
        // given no number keeps the default 0.
        playOrderMap = new int[PlayOrder.values().length];
        try {
            // Catching NoSuchFieldError lets the rest of the initializer finish if this constant
            // cannot be resolved at run time; its slot then stays 0.
            playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Example: the slot at PlayerState.Paused.ordinal() holds 4, and the slot for Preparing
        // holds 1.
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
