/*
 * Removes dialog 3 and shows dialog 2 with only the title and source filled in.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * Shows the track info dialog with only the item's title and source filled in.
 */
final class TrackLoadRunnable implements Runnable {
    private final Audio94148 player;
    private final AudioItem item;

    TrackLoadRunnable(Audio94148 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        // Both resets run before the fields are filled, so the blanks below are what
        // applyTrackInfo receives.
        player.resetTrackInfo();
        player.resetTrackInfoView();

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackSource = item.getUrl();

        player.applyTrackInfo();
        // showingTrackInfo is set before showDialog(2).
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
