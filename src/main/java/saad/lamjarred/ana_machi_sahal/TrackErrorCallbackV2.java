package saad.lamjarred.ana_machi_sahal;

/**
 * StreamStatusListener implementation for Audio94148.
 */
final class TrackErrorCallbackV2 implements StreamStatusListener {

    private final Audio94148 player;
    private final AudioItem item;

    TrackErrorCallbackV2(Audio94148 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only ERROR_PARSE and ERROR_HTTP store the url in player.lastBadStatusUrl; every other code leaves the
        // player unchanged.
        switch (errorCode) {
            case TextInfoTask.ERROR_PARSE:
            case TextInfoTask.ERROR_HTTP:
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
