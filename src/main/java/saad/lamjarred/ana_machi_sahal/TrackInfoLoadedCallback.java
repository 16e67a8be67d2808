package saad.lamjarred.ana_machi_sahal;

/**
 * TrackInfoListener implementation for Audio94147.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener {

    private final Audio94147 player;
    private final AudioItem item;

    TrackInfoLoadedCallback(Audio94147 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are rewritten and dialog 2 is shown.
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackTitle = item.getTitle();

        // A null info still shows the dialog, with artist, album and year left blank.
        if (info != null) {
            player.trackArtist = info.getArtist();
            player.trackAlbum = info.getAlbum();
            player.trackYear = info.getYear();
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }

        // The shoutcast field is always cleared, and the source comes from the item's url, not
        // from info.
        player.trackShoutcast = "";
        player.trackSource = item.getUrl();

        player.applyTrackInfo();
        // The flag is set before showing; PlayerCancelListener and PlayerDismissListener clear it
        // again.
        player.showingTrackInfo = true;
        player.resetTrackInfoView();
        player.showDialog(2);
    }
}
