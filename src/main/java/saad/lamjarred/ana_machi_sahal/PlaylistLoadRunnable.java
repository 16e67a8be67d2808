package saad.lamjarred.ana_machi_sahal;

/**
 * A task which loads an audio item and then shows the track info dialog.
 */
final class PlaylistLoadRunnable implements Runnable {
    final Audio94148 audioActivity;
    final AudioItem item;
    final LoadResult loadResult;
  
    PlaylistLoadRunnable(Audio94148 audioActivity, AudioItem item,
            LoadResult loadResult) {
        this.audioActivity = audioActivity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before loading. showingTrackInfo is set before dialog 2 is
        // requested.
        audioActivity.removeDialog(3);
        audioActivity.setLiveTrackInfo(item, loadResult);
        audioActivity.applyTrackInfo();
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        audioActivity.startLoadingTrack(item.getKey());
    }// end run()
}
