package saad.lamjarred.ana_machi_sahal;

/**
 * Fills in the track info from a load result and shows the track info dialog.
 */
final class PlaylistTrackLoadRunnable implements Runnable {
    private final Audio94148 player;
    private final AudioItem item;
    private final LoadResult loadResult;

    PlaylistTrackLoadRunnable(Audio94148 player, AudioItem item, LoadResult loadResult) {
        this.player = player;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is shown. Loading the track starts only after the
        // info dialog is up.
        player.removeDialog(3);
        player.setLiveTrackInfo(item, loadResult);
        player.applyTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.startLoadingTrack(item.getKey());
    }
}
