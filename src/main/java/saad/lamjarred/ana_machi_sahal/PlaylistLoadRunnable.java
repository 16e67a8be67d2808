package saad.lamjarred.ana_machi_sahal;

/**
 * A task which loads an audio item and then shows the track info dialog.
 */
final class PlaylistLoadRunnable implements Runnable {
    final Audio94148 audioActivity;
    final AudioItem item;
    final LoadResult callback;
  
    PlaylistLoadRunnable(Audio94148 audioActivity, AudioItem item,
            LoadResult callback) {
        this.audioActivity = audioActivity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before loading. showingTrackInfo is set before dialog 2 is
        // requested.
        audioActivity.removeDialog(3);
        audioActivity.setLiveTrackInfo(item, callback);
        audioActivity.applyTrackInfo();
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        audioActivity.startLoadingTrack(item.getKey());
    }// end run()
}
