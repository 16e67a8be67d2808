/*
 * Fills the player's track info fields from a loaded TrackInfo and the item's title and URL, then
 * shows dialog 2.
 */
package saad.lamjarred.ana_machi_sahal;

/**
 * TrackInfoListener implementation for Audio94148.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener {

    private final Audio94148 player;
    private final AudioItem item;

    TrackInfoLoadedCallback(Audio94148 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year as empty strings.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // The shoutcast field is always blank here.
        player.trackInfoShoutcast = "";
        player.trackSource = item.getUrl();

        player.applyTrackInfo();
        player.showingTrackInfo = true;
        // resetTrackInfoView comes after applyTrackInfo here, whereas TrackLoadRunnable calls it
        // before filling the fields.
        player.resetTrackInfoView();
        player.showDialog(2);
    }
}
