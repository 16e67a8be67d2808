/*
 * Collects settings through chained setters. build then creates a Playlist titled with the app
 * name and stamped with the current time. It adds one AudioItem per files entry, with the title,
 * description and stream mode at the same position. titles, descriptions and types must be at
 * least as long as files. files defaults to empty, so building without setTracks gives an empty
 * playlist.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a Playlist, optionally filled from the four track arrays (files, titles, descriptions,
 * types) that share their positions.
 */
public final class PlaylistBuilder {
    private final Context context;
    private String id;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner = "";
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;

    PlaylistBuilder(Context context) {
        this.context = context;
    }

    PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistBuilder setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * The arrays are read now from ctx's resources. The constructor's context is used only for the
     * title.
     */
    PlaylistBuilder setTracks(Context ctx, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = ctx.getResources();
        files = res.getStringArray(filesResId);
        titles = res.getStringArray(titlesResId);
        descriptions = res.getStringArray(descriptionsResId);
        types = res.getStringArray(typesResId);
        return this;
    }

    /**
     * Returns null without an id.
     */
    Playlist build() {
        if (id == null) {
            return null;
        }
        Playlist playlist = new Playlist(id);
        playlist.title = context.getString(R.string.app_name);
        playlist.owner = owner;
        playlist.created = System.currentTimeMillis();
        playlist.setLoadMode(loadMode);
        // This runs before any item is added, so any shuffle it does acts on an empty order; the
        // shuffle at the end is what permutes the items.
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        for (int i = 0; i < files.length; i++) {
            // Items go in array order, so list position i holds entry i of each array.
            playlist.add(new AudioItem(files[i], titles[i], descriptions[i], StreamMode.fromType(types[i])));
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
