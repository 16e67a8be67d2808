/*
 * Starts the app through AppHost. It checks that the list shows five tracks, with the two album
 * tracks coming from the expanded playlist file, and that the action bar carries the app title.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsTheTracksWithThePlaylistFileExpanded() {
        // start() has already let the host settle, so the list is filled before it is read.
        Audio94148 activity = new AppHost().start();

        ListAdapter adapter = activity.getListAdapter();
        String[] titles = {"Intro", "Theme", "Album Track 1", "Album Track 2", "Outro"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((AudioItem) adapter.getItem(i)).getTitle());
        }
        assertEquals("Ana Machi Sahal", activity.getSupportActionBar().getTitle());
    }
}
