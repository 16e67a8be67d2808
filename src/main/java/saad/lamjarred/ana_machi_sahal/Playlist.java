/*
 * Holds a playlist's metadata, its items and the playback position, and works out navigation over
 * them. items are never reordered. order is a permutation of item indexes that add keeps in step,
 * and it is read only in SHUFFLE; SEQUENTIAL builds 0..size-1 on demand. currentIndex is an item
 * index, not a position in the visit order, so each move looks it up in the visit list again. The
 * expandable cache is static and shared by every instance.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of audio items with a current index, a play order and a repeat mode. Items keep
 * their list positions; shuffling changes only the order in which moveToNext and moveToPrevious
 * visit them.
 */
public class Playlist {
    /**
     * isExpandable results by track types array id, until resetCache.
     */
    private static final SparseBooleanArray expandableCache = new SparseBooleanArray();

    private final String id;
    private final String folder;
    String title = "";
    String description = "";
    String category = "";
    String image = "";
    String owner = "";
    long created;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * add appends the new item's index, so after a shuffle a newly added item is visited last
     * until the next shuffle.
     */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means no current item. moveToNext from -1 goes to the first entry of the visit order.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayerState playerState = PlayerState.Stopped;

    /**
     * The folder is the id's part before '/', e.g. "Audio94148" for "Audio94148/playlist_1".
     */
    Playlist(String id) {
        // A null id becomes "", so isSameAs and the folder split below never see null.
        this.id = id != null ? id : "";
        int slash = this.id.indexOf('/');
        // slash > 0 means an id with no '/' or one starting with '/' gets folder "". Example: "x"
        // gives "".
        this.folder = slash > 0 ? this.id.substring(0, slash) : "";
    }

    /**
     * True when any entry of the track types array is a playlist file that stands for several
     * tracks, so the playlist must be expanded by the playlist manager.
     */
    static boolean isExpandable(Context ctx, int typesResId, int filesResId) {
        // indexOfKey is negative when the key is absent. A cached false is found here just like a
        // cached true.
        int cached = expandableCache.indexOfKey(typesResId);
        if (cached >= 0) {
            return expandableCache.valueAt(cached);
        }
        boolean expandable = false;
        for (String type : ctx.getResources().getStringArray(typesResId)) {
            // |= scans every entry; the result is true if any entry maps to PLAYLIST.
            expandable |= StreamMode.fromType(type) == StreamMode.PLAYLIST;
        }
        // Both true and false results are stored, so each types array is read at most once until
        // resetCache.
        expandableCache.put(typesResId, expandable);
        return expandable;
    }

    static void resetCache() {
        expandableCache.clear();
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getCategory() {
        return category;
    }

    String getImage() {
        return image;
    }

    long getCreated() {
        return created;
    }

    String getFolder() {
        return folder;
    }

    void add(AudioItem item) {
        // items.size() taken before the add is the new item's index.
        order.add(items.size());
        items.add(item);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        // Any out-of-range index, including -1, gives null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemKey(int index) {
        return isValidIndex(index) ? items.get(index).getKey() : "";
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // No range check is made. An invalid value makes getCurrentItem return null.
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins when uris repeat; -1 when there is none.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * A playlist put into SHUFFLE from another order draws a new random order.
     */
    void setPlayOrder(PlayOrder playOrder) {
        // Setting SHUFFLE again keeps the existing permutation; call shuffle for a fresh one.
        if (playOrder == PlayOrder.SHUFFLE && this.playOrder != PlayOrder.SHUFFLE) {
            shuffle();
        }
        this.playOrder = playOrder;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    LoadMode getLoadMode() {
        return loadMode;
    }

    void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Draws a new random play order.
     */
    void shuffle() {
        // Only order is permuted, so currentIndex still points at the same item.
        Collections.shuffle(order);
    }

    /**
     * True when both play orders visit the same items in the same sequence.
     */
    boolean hasSameOrder(Playlist other) {
        // Compares uris in visit order. Example: the same items under two different shuffles
        // differ, and two SEQUENTIAL playlists compare in list order.
        return other != null && sequence().equals(other.sequence());
    }

    private List<String> sequence() {
        List<String> uris = new ArrayList<String>();
        for (int index : visitOrder()) {
            uris.add(items.get(index).getUri());
        }
        return uris;
    }

    private List<Integer> visitOrder() {
        if (playOrder == PlayOrder.SHUFFLE) {
            // Returns the live list, not a copy; the callers here only read it.
            return order;
        }
        List<Integer> sequential = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            sequential.add(i);
        }
        return sequential;
    }

    /**
     * Moves to the next item of the play order. A completed track (AUTOMATIC) is played again
     * under ONE_TRACK; past the last item the order starts over only under ALL_TRACKS. Returns
     * false when there is nothing to move to.
     */
    boolean moveToNext(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        // Under ONE_TRACK a manual advance still moves on. With no valid current item it falls
        // through to normal stepping.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        List<Integer> visit = visitOrder();
        // Example: with visit [2,0,1] and currentIndex 0, position is 2 and currentIndex becomes
        // 1. A currentIndex that is not in the list gives position 0, the first item.
        int position = visit.indexOf(currentIndex) + 1;
        if (position < visit.size()) {
            currentIndex = visit.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = visit.get(0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves to the previous item of the play order; before the first item it wraps to the last
     * only under ALL_TRACKS. Returns false when there is nothing to move to.
     */
    boolean moveToPrevious() {
        List<Integer> visit = visitOrder();
        // Example: with visit [2,0,1] and currentIndex 0, position is 0 and currentIndex becomes
        // 2. currentIndex 2 gives -1, which wraps or fails.
        int position = visit.indexOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = visit.get(position);
        } else if (position == -2 && !visit.isEmpty()) {
            currentIndex = visit.get(0);
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !visit.isEmpty()) {
            currentIndex = visit.get(visit.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    boolean isSameAs(Playlist other) {
        // Identity is by id only; use matches to compare items as well.
        return other != null && id.equals(other.id);
    }

    /**
     * The same playlist with the same items in the same list positions.
     */
    boolean matches(Playlist other) {
        if (!isSameAs(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Compares position by position with AudioItem.isSameAs, so the same items reordered
            // do not match.
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the current index and player state of the same playlist held elsewhere. Returns false,
     * changing nothing, for another playlist.
     */
    boolean updateFrom(Playlist other) {
        if (!isSameAs(other)) {
            return false;
        }
        // Only the index and state are copied; this instance keeps its own items, modes and
        // metadata. The index refers to other's list positions.
        currentIndex = other.currentIndex;
        playerState = other.playerState;
        return true;
    }
}
