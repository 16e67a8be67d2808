/*
 * Adapts a Playlist to a BaseAdapter for a list view. getView reads the item and whether it is
 * current from the playlist on every call. A row therefore shows the playlist's state when it was
 * bound. After the current index moves, call setPlaylist or notifyDataSetChanged to redraw rows.
 */
package saad.lamjarred.ana_machi_sahal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's items, one row each (title and description); the current item's title is
 * bold and highlighted. Positions are playlist indexes.
 */
public final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows as an empty list, so getView is never asked for its rows.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id is not tied to a particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old styling, so typeface and colour are set on every call.
        // Otherwise a reused row would stay highlighted.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        // Relies on getCount, which keeps position in range. The row layout must contain text1 and
        // text2.
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        title.setText(item.getTitle());
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        title.setTextColor(current ? Color.YELLOW : Color.WHITE);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
