package saad.lamjarred.ana_machi_sahal;

/**
 * PlaybackErrorListener implementation for Audio94148.
 */
final class TrackErrorCallbackV2 implements PlaybackErrorListener {

    private final Audio94148 player;
    private final AudioItem item;

    TrackErrorCallbackV2(Audio94148 player, AudioItem item) {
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
