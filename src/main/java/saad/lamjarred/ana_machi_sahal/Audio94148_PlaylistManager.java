/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND rebuilds the current playlist with track arrays from app resources, and SAVE writes
 * the current playlist to a file. Each outcome is broadcast using the Broadcasts and Extras keys.
 * The static currentPlaylist hands the result of a LOAD or EXPAND to later SAVE and EXPAND
 * requests. Every status change is also stored in a private SharedPreferences file, which
 * readStatus and the is* helpers read. CANCEL is acted on in onStartCommand, on the main thread,
 * while a job may be running on the worker.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio94148_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance. A successful LOAD or EXPAND sets it, and
     * so does setCurrentPlaylist. SAVE and EXPAND read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Last value passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
     * its name, so it must be set before they run. It is volatile because onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Task for the latest load or save, replaced on each loadPlaylist or savePlaylist call.
     * onStartCommand and onDestroy can mark it CANCELLED from the main thread while the worker
     * still uses it.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared. Once it is set, the running LOAD
     * or EXPAND and every later one handled by this instance ends as cancelled.
     */
    private volatile boolean cancelRequested;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio94148_PlaylistManager() {
        super("Audio94148_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING, the file task is left unmarked so a write in progress is not
        // flagged as cancelled. A pending or running load is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Actions.LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Extras.FILENAME);
                // A day, used when the caller sends no max age.
                long maxAgeMillis = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips loading and ends as ERROR_LOADING. The error
                // broadcast then carries no filename extra when the name was null.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // This check runs after loadPlaylist returns, so a cancel that lands during
                    // the read outranks a playlist already read. playlistExpander is whatever an
                    // earlier EXPAND in this instance left, so its cancelled state counts here
                    // too.
                    if (cancelRequested
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Status stays FRESH, as loadPlaylist set it.
                        handleActionLoad(playlist, filename);
                    } else {
                        // No playlist and no cancel. The status extra carries whatever
                        // loadPlaylist last set, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(Broadcasts.PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(Extras.STATUS, status.name());
                        notLoadedIntent.putExtra(Extras.FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (Actions.SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(Extras.FILENAME);
                // Uses whatever currentPlaylist holds now. If nothing was loaded, expanded or set,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (Actions.CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            } else if (Actions.EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once. The result's id, title, description, category, image and created
                // value come from this playlist, and its tracks come from the resource arrays.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing resource-id extra gives 0, which Resources.getStringArray rejects
                    // with Resources.NotFoundException. That exception escapes onHandleIntent and
                    // leaves the stored status at EXPANDING.
                    int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(Extras.FILENAME);
                    boolean saveAfterExpanding = false;
                    // "".equals(null) is false, so a missing filename still lets
                    // SAVE_AFTER_EXPANDING turn saving on. savePlaylist then rejects the null name
                    // with ERROR_SAVING. Only an empty string forces this flag to stay false.
                    if (!"".equals(saveFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived earlier skips the build entirely, before any resources
                    // are read; it is reported below.
                    if (!cancelRequested) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is stored in the field before the build, so a CANCEL
                            // arriving on the main thread during build reaches it through
                            // playlistExpander.cancel().
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] tracksFilenames = res.getStringArray(filesResId);
                                String[] tracksTitles = res.getStringArray(titlesResId);
                                String[] tracksDescriptions = res.getStringArray(descriptionsResId);
                                String[] tracksTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = playlistExpander.setDescription(playlist.getDescription())
                                        .setCategory(playlist.getCategory())
                                        .setImage(playlist.getImage())
                                        .setCreated(playlist.getCreated())
                                        .setTracks(tracksFilenames, tracksTitles, tracksDescriptions, tracksTypes)
                                        .build();
                            }
                        }
                    }

                    // Covers a cancel that arrived before or while build was running. It takes
                    // precedence over a built playlist.
                    if (cancelRequested || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        handleActionExpand(expandedPlaylist);

                        // handleActionExpand has already set EXPANDED and replaced
                        // currentPlaylist. The optional save then moves status on to SAVING, and
                        // then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        // Reached when build returned null without a cancel, or when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. CANCEL therefore
            // takes effect at once instead of waiting behind the job in onHandleIntent.
            if (Actions.CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even with intents still queued,
                // which leads to onDestroy.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to the superclass for queuing. In
        // onHandleIntent, CANCEL matches a branch that does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleActionExpand(Playlist playlist) {
        // EXPANDED is set before the null check. A null argument would leave that status with no
        // broadcast, but onHandleIntent passes only a non-null playlist.
        setStatus(PlaylistStatus.EXPANDED);
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Broadcasts.PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(Extras.PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * Makes the loaded playlist current and announces it with the filename. The status is left as
     * loadPlaylist set it.
     */
    private void handleActionLoad(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Broadcasts.PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(Extras.FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * Returns a playlist only when the file opens without cancel or failure and passes the age
     * check. Other paths return null and record why in status. The exception is a cancel without
     * failure, which leaves status at LOADING for the caller to report.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before open, so time spent opening does not count toward the
                // file's age.
                long nowMillis = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
                    long ageMillis = nowMillis - playlistFile.timestamp;
                    // A maxAgeMillis of 0 or less turns the check off. With the one-day default, a
                    // file timestamped two days earlier gives ageMillis 172800000, which is above
                    // 86400000, so the result is STALE and nothing is read. A timestamp ahead of
                    // the clock gives a negative age and is also STALE.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        // FRESH is set even if readPlaylist returns null; the caller then sends
                        // PLAYLIST_NOT_LOADED carrying FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write falls through to
     * ERROR_SAVING. The error broadcast then names the file if it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // From here on, a CANCEL or onDestroy targets this save's task. onDestroy skips it
            // while status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(Broadcasts.PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Extras.FILENAME, filename);
                sendBroadcast(intent);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends ERROR with the current status name, so callers set the failing status first. The
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extras.STATUS, status.name());
        if (filename != null) intent.putExtra(Extras.FILENAME, filename);
        if (playlistId != null) intent.putExtra(Extras.PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * Updates the field and the stored preference together. commit writes synchronously, so after
     * it returns, readStatus in this process sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(Preferences.FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(Preferences.STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the stored status rather than the field, so they work from any
     * ContextWrapper without a service instance. A status written before the process ended mid-job
     * remains until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code supply the input for the next SAVE or EXPAND.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Opens the same private preferences file that setStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = ctx.getSharedPreferences(Preferences.FILENAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(Preferences.STATUS)) {
            // A missing key yields UNKNOWN. A stored name matching no PlaylistStatus constant makes
            // valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(preferences.getString(Preferences.STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static private class Actions {
        static final String CANCEL = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.CANCEL";
        static final String EXPAND = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.EXPAND";
        static final String LOAD = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.LOAD";
        static final String SAVE = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.SAVE";
    }

    /**
     * Actions of the outgoing broadcasts; each one is sent with Intent.CATEGORY_DEFAULT.
     */
    static private class Broadcasts {
        static final String ERROR = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.ERROR";
        static final String PLAYLIST_EXPANDED = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        static final String PLAYLIST_LOADED = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_LOADED";
        static final String PLAYLIST_NOT_LOADED = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        static final String PLAYLIST_SAVED = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_SAVED";
    }

    /**
     * Keys shared by incoming intents and outgoing broadcasts. Unlike the action names, they
     * contain no Audio94148 segment.
     */
    static private class Extras {
        static final String DESCRIPTIONS_RES_ID = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String FILENAME = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILENAME";
        static final String FILES_RES_ID = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.FILES_RES_ID";
        static final String MAX_AGE_MILLISECS = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.MAX_AGE_MILLISECS";
        static final String PLAYLIST_ID = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.PLAYLIST_ID";
        static final String SAVE_AFTER_EXPANDING = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        static final String STATUS = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.STATUS";
        static final String TITLES_RES_ID = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.TITLES_RES_ID";
        static final String TRACK_TYPES_RES_ID = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    }

    /**
     * FILENAME names the SharedPreferences file, and STATUS is the key holding the PlaylistStatus
     * name.
     */
    static private class Preferences {
        static final String FILENAME = "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager";
        static final String STATUS = "STATUS";
    }
}
