package saad.lamjarred.ana_machi_sahal;

/**
 * PlaybackErrorListener implementation for Audio94148.
 */
final class TrackErrorCallback implements PlaybackErrorListener {

    /**
     * (this comment goes above the `private final Audio94148 player;` line in TrackErrorCallback)
     */
    private final Audio94148 player;
    private final AudioItem item;

    TrackErrorCallback(Audio94148 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;

        // Only codes -3 and -1 store the url in player.lastBadStatusUrl; every other code leaves the
        // player unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                player.lastBadStatusUrl = url;
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaded(LoadResult result) {
        // A successful load passes the result to loadTrackInfo for the item this callback was
        // built with.
        player.loadTrackInfo(item, result);
    }
}
