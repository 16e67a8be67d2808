/*
 * One MediaPlayer is created in the first load and is then reset and reused for every track. load
 * broadcasts the new track and prepares it asynchronously, and onPrepared starts playback only if
 * the state is still Preparing. state records what the player is doing, and setState copies every
 * change into the playlist and broadcasts it. The service stops itself only when no client is
 * bound and the state is Stopped; this is checked after an unbind, a stop, a failure and the end
 * of the playlist. Clients bind, call setPlaylist and then applyPlaylist, and send commands
 * through the action strings the getters return.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Started and bound service that plays a Playlist's items with one MediaPlayer: asset items from
 * the playlist's folder under assets/, remote items by URL. Commands arrive as intents (PLAY with
 * TRACK_INDEX, PAUSE, STOP, NEXT, PREVIOUS; START only binds); every change goes out as a
 * broadcast (STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED, ERROR).
 * A finished track moves on by the playlist's repeat and play order rules.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * These action strings are private; clients get them from getPlayAction and the other getters.
     */
    private static final String ACTION_PLAY = "saad.lamjarred.ana_machi_sahal.audio.action.PLAY";
    private static final String ACTION_PAUSE = "saad.lamjarred.ana_machi_sahal.audio.action.PAUSE";
    private static final String ACTION_STOP = "saad.lamjarred.ana_machi_sahal.audio.action.STOP";
    private static final String ACTION_NEXT = "saad.lamjarred.ana_machi_sahal.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "saad.lamjarred.ana_machi_sahal.audio.action.PREVIOUS";

    private static final String STATE_CHANGED = "saad.lamjarred.ana_machi_sahal.broadcast.STATE_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED = "saad.lamjarred.ana_machi_sahal.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String POSITION_CHANGED = "saad.lamjarred.ana_machi_sahal.broadcast.POSITION_CHANGED";
    private static final String TRACK_CHANGED = "saad.lamjarred.ana_machi_sahal.broadcast.TRACK_CHANGED";
    private static final String ERROR = "saad.lamjarred.ana_machi_sahal.broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = "saad.lamjarred.ana_machi_sahal.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "saad.lamjarred.ana_machi_sahal.extra.PLAYER_TYPE";
    private static final String EXTRA_STATE = "saad.lamjarred.ana_machi_sahal.extra.STATE";
    private static final String EXTRA_NOW_PLAYING_TEXT = "saad.lamjarred.ana_machi_sahal.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_SEEK_POSITION = "saad.lamjarred.ana_machi_sahal.extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = "saad.lamjarred.ana_machi_sahal.extra.ERROR_MESSAGE";

    /** Created on the first play and reused for every track; null until then. */
    private MediaPlayer player;
    /**
     * A bound client sets this through setPlaylist. Until then play, NEXT and PREVIOUS do nothing.
     */
    private Playlist playlist;
    /** The item last handed to the player; null until the first play. */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    /** When true, applyPlaylist starts the playlist's current track if nothing is playing. */
    private boolean resumeOnLoad;
    /** The player type the intents carry; STATE_CHANGED carries it back. */
    private int playerType;
    /**
     * Set on bind and rebind and cleared on unbind. Together with state it decides whether
     * stopIfUnused ends the service.
     */
    private boolean bound;

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return new ServiceBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    /**
     * Returns true so that the next client's bind arrives as onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        stopIfUnused();
        return true;
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. playerType
     * changes only when the extra is present, so a PAUSE without the extra keeps the earlier
     * value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
                playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
            }

            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // A missing extra gives -1, which play turns into the first item.
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                // The new current item loads only when the playlist reports that it moved;
                // otherwise playback is left as it was.
                if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
                    load(playlist.getCurrentItem());
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.moveToPrevious()) {
                    load(playlist.getCurrentItem());
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's native resources. Clearing the field makes isIdle report
        // idle again.
        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stop that came while preparing leaves the track unstarted.
        if (state == PlayerState.Preparing) {
            mp.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * AUTOMATIC lets the playlist apply its repeat rules. When it does not advance, the service
     * goes to Stopped and stops itself if no client is bound.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            load(playlist.getCurrentItem());
        } else {
            setState(PlayerState.Stopped);
            stopIfUnused();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call onCompletion
     * afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        return true;
    }

    /**
     * Plays the item at index; an invalid index (the play button sends -1 when nothing is selected)
     * plays the first item. The paused current item resumes where it stopped.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }

        // For example, -1, or an index past the end of the list, plays item 0.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }

        final AudioItem item = playlist.getItem(index);
        if (item != null) {
            playlist.setCurrentIndex(index);
            // Resuming needs Paused plus the same URI. Paused is reached only after a load, so the
            // player exists here. Any other case, including the same track after a stop, reloads
            // from the start.
            if (state == PlayerState.Paused && item.isSameAs(currentItem)) {
                player.start();
                setState(PlayerState.Playing);
            } else {
                load(item);
            }
        }
    }

    private void pause() {
        // A pause while the track is Preparing or Stopped is ignored.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        if (player != null) {
            // reset returns the player to its idle state but keeps the object for the next load.
            player.reset();
        }

        setState(PlayerState.Stopped);
        stopIfUnused();
    }

    /**
     * Hands the item to the player and prepares it asynchronously; onPrepared starts it.
     */
    private void load(AudioItem item) {
        // setDataSource needs an idle player, so the player is reset before each new track.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }

        // currentItem is set before the broadcasts so that the now-playing text names the new
        // item.
        currentItem = item;
        // The index comes from the playlist, so callers must move the playlist before calling
        // load, as play, NEXT and PREVIOUS do.
        sendBroadcast(event(TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
        broadcastNowPlayingText();

        try {
            if (item.isRemote()) {
                player.setDataSource(item.getUrl());
            } else {
                // The asset path is the folder, a slash and the item's uri; for example, folder
                // "album1" and uri "01.mp3" open "album1/01.mp3". openFd works only for assets
                // stored uncompressed; otherwise it throws an IOException, which ends in fail.
                final AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The caller may close the descriptor once setDataSource has returned.
                    afd.close();
                }
            }

            // Preparing is set before prepareAsync so that onPrepared finds it and starts the
            // track.
            setState(PlayerState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    /**
     * Stopped goes out before ERROR, so the screen's Stopped handler does not clear the message.
     */
    private void fail(String message) {
        setState(PlayerState.Stopped);
        sendBroadcast(event(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
        stopIfUnused();
    }

    private void stopIfUnused() {
        // A bound client keeps the service alive even while it is Stopped.
        if (!bound && state == PlayerState.Stopped) {
            stopSelf();
        }
    }

    /**
     * Every step, such as Preparing and then Playing, reaches the playlist and the listeners in
     * order.
     */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }

        broadcastState();
    }

    private void broadcastState() {
        sendBroadcast(event(STATE_CHANGED)
                .putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcastNowPlayingText() {
        sendBroadcast(event(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
    }

    /**
     * setPackage limits delivery to this app's own receivers.
     */
    private Intent event(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Only the current state is pushed into the new playlist. Repeat mode and play order are taken
     * over when applyPlaylist runs.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    /**
     * Takes the playlist's repeat mode and play order into the service, and with resumeOnLoad set
     * starts the playlist's current track when nothing is playing.
     */
    public void applyPlaylist() {
        if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
            playOrder = playlist.getPlayOrder();

            // Nothing starts while a track is Preparing, Playing or Paused, or when the playlist
            // has no current item.
            if (resumeOnLoad && state == PlayerState.Stopped && playlist.getCurrentItem() != null) {
                load(playlist.getCurrentItem());
            }
        }
    }

    /**
     * Sends the current state and now-playing text again.
     */
    public void refresh() {
        broadcastState();
        broadcastNowPlayingText();
    }

    public void setResumeOnLoad(boolean resumeOnLoad) {
        this.resumeOnLoad = resumeOnLoad;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * True without a playlist, or before anything was played.
     */
    public boolean isIdle() {
        // A playlist whose player was never created counts as idle. After a stop the player still
        // exists, so the service is no longer idle.
        return playlist == null || (state == PlayerState.Stopped && player == null);
    }

    public boolean isLoaded() {
        return playlist != null;
    }

    public boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStreaming() {
        // state reaches Playing only after a load, so currentItem is set here.
        return state == PlayerState.Playing && currentItem.isRemote();
    }

    /** Milliseconds; -1 when no track is prepared. */
    public int getDuration() {
        // While the state is Playing or Paused the player exists, so it can be asked for the
        // duration.
        return isPrepared() ? player.getDuration() : -1;
    }

    /** Milliseconds; -1 when no track is prepared. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        // When no track is prepared the seek is ignored and no POSITION_CHANGED is sent.
        if (isPrepared()) {
            player.seekTo(position);
            sendBroadcast(event(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    /** The current item's title, "" when there is none. */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** The item last handed to the player, null before the first play. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public RepeatMode getRepeatMode() {
        // The playlist's value comes first; the field answers only when there is no playlist.
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        // Writing both keeps the field and the playlist in step, so the answer is the same whether
        // or not a playlist is set.
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /** The playlist's order: the screen changes the order on the service's playlist. */
    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : playOrder;
    }
}
