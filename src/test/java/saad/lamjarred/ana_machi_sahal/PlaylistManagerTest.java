/*
 * Exercises the two playlist manager services, both directly through start intents and through the
 * screen, and checks what they broadcast. broadcasts() returns and then clears every
 * PlaylistManager broadcast recorded since its last call, as "Name.ACTION" plus ":STATUS" when a
 * status is present. Each test therefore clears once before the step it checks. Files are written
 * and read under the application's files folder.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of every manager extra.
     */
    private static final String X = "saad.lamjarred.ana_machi_sahal.PlaylistManager.extra.";
    private final AppHost host = new AppHost();

    @Test
    public void secondStartLoadsTheSavedExpansionAndRefreshExpandsAgain() throws Exception {
        // On the first start there is no saved file, so the playlist file is expanded and the
        // result saved.
        ActivityController<Audio94148> first = Robolectric.buildActivity(Audio94148.class).setup();
        host.run();
        assertEquals(Arrays.asList("Audio94148.PLAYLIST_NOT_LOADED:NOT_FOUND", "Audio94148.PLAYLIST_EXPANDED",
                "Audio94148.PLAYLIST_SAVED"), broadcasts());
        first.pause().stop().destroy();
        host.run();
        // Discards what closing the first screen broadcast.
        broadcasts();

        Audio94148 second = Robolectric.buildActivity(Audio94148.class).setup().get();
        host.run();
        // The second start finds the saved expansion and loads it instead of expanding again.
        assertEquals(Arrays.asList("Audio94148.PLAYLIST_LOADED", "Audio94148.PLAYLIST_SAVED"), broadcasts());
        assertRows(second.getListAdapter());

        // Refresh shows a spinner in the action bar until the expansion ends.
        shadowOf(second).clickMenuItem(R.id.refresh);
        assertNotNull(spinner(second));
        host.run();
        assertEquals(Arrays.asList("Audio94148.PLAYLIST_EXPANDED", "Audio94148.PLAYLIST_SAVED"), broadcasts());
        assertNull(spinner(second));
        assertRows(second.getListAdapter());
    }

    @Test
    public void eachManagerLoadsFreshOrUncheckedAgeAndReportsStale() throws Exception {
        Audio94148_PlaylistManager.setCurrentPlaylist(new Playlist("Audio94148/one"));
        check(Audio94148_PlaylistManager.class, "Audio94148");
        Audio94150_PlaylistManager.setCurrentPlaylist(new Playlist("Audio94148/other"));
        check(Audio94150_PlaylistManager.class, "Audio94150");
        // The first manager's status is still FRESH after the second manager's run.
        assertEquals(PlaylistStatus.FRESH, Audio94148_PlaylistManager.readStatus(host.app));
    }

    private void check(Class<? extends Service> manager, String name) throws Exception {
        // -1 leaves MAX_AGE_MILLISECS out, so the manager's default limit applies.
        send(manager, name, "SAVE", "p.json", -1);
        send(manager, name, "LOAD", "p.json", -1);
        assertEquals(Arrays.asList(name + ".PLAYLIST_SAVED", name + ".PLAYLIST_LOADED"), broadcasts());
        // Rewrites the saved file with the same playlist but a timestamp 25 hours (25 × 3,600,000
        // ms) in the past.
        writeFile("p.json", "{\"timestamp\":" + (System.currentTimeMillis() - 25 * 3600000L)
                + ",\"playlist\":" + playlistJson("p.json") + "}");
        // Under the default limit the old file is STALE, yet with a limit of 0 it loads, so 0
        // means the age is not checked.
        send(manager, name, "LOAD", "p.json", -1);
        send(manager, name, "LOAD", "p.json", 0);
        assertEquals(Arrays.asList(name + ".PLAYLIST_NOT_LOADED:STALE", name + ".PLAYLIST_LOADED"), broadcasts());
        // readStatus is static on each manager class, so it is found by reflection on the class
        // given.
        assertEquals(PlaylistStatus.FRESH, manager.getDeclaredMethod("readStatus", android.content.ContextWrapper.class)
                .invoke(null, host.app));
    }

    @Test
    public void missingNameMissingFileAndBrokenFileAreNotLoaded() throws Exception {
        Class<Audio94148_PlaylistManager> m = Audio94148_PlaylistManager.class;
        // A null FILENAME yields an ERROR broadcast with ERROR_LOADING, not a not-loaded one.
        send(m, "Audio94148", "LOAD", null, 0);
        send(m, "Audio94148", "LOAD", "none.json", 0);
        // Valid JSON with a fresh timestamp but an empty playlist object, which fails to load.
        writeFile("bad.json", "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":{}}");
        send(m, "Audio94148", "LOAD", "bad.json", 0);
        assertEquals(Arrays.asList("Audio94148.ERROR:ERROR_LOADING", "Audio94148.PLAYLIST_NOT_LOADED:NOT_FOUND",
                "Audio94148.PLAYLIST_NOT_LOADED:ERROR_LOADING"), broadcasts());
    }

    @Test
    public void cancelStopsALoadAndTheRefreshExpansion() throws Exception {
        Audio94148 activity = host.start();
        broadcasts();
        Playlist shown = activity.playlist;
        // The refresh click records an expand start that the host has not delivered yet.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Intent expand = host.shadowApp.getNextStartedService();
        Service manager = host.service(Audio94148_PlaylistManager.class);
        // The cancel arrives first, ahead of the expand and the load that follow it.
        manager.onStartCommand(intent(Audio94148_PlaylistManager.class, "Audio94148", "CANCEL"), 0, 1);
        manager.onStartCommand(expand, 0, 2);
        manager.onStartCommand(intent(Audio94148_PlaylistManager.class, "Audio94148", "LOAD")
                .putExtra(X + "FILENAME", "Audio94148_playlist.json"), 0, 3);
        host.run();
        // Both the expansion and the load report cancellation.
        assertEquals(Arrays.asList("Audio94148.ERROR:CANCELLED_EXPANDING", "Audio94148.ERROR:CANCELLED_LOADING"),
                broadcasts());
        assertNull(spinner(activity));
        // The shown playlist is still the same object, so nothing replaced it.
        assertEquals(shown, activity.playlist);

        Audio94150_PlaylistManager.setCurrentPlaylist(new Playlist("Audio94148/other"));
        Service other = host.service(Audio94150_PlaylistManager.class);
        // The second manager cancels its expansion in the same way.
        other.onStartCommand(intent(Audio94150_PlaylistManager.class, "Audio94150", "CANCEL"), 0, 1);
        other.onStartCommand(intent(Audio94150_PlaylistManager.class, "Audio94150", "EXPAND"), 0, 2);
        host.run();
        assertEquals(Arrays.asList("Audio94150.ERROR:CANCELLED_EXPANDING"), broadcasts());
    }

    private static void assertRows(ListAdapter list) {
        String[] uris = {"intro.ogg", "theme.ogg", "album_1.ogg", "album_2.ogg", "outro.ogg"};
        String[] titles = {"Intro", "Theme", "Album Track 1", "Album Track 2", "Outro"};
        assertEquals(uris.length, list.getCount());
        for (int i = 0; i < uris.length; i++) {
            AudioItem item = (AudioItem) list.getItem(i);
            // Only rows 2 and 3 are album tracks with artist, album, genre and description. The
            // other rows have empty fields, which join to "||".
            boolean album = i == 2 || i == 3;
            assertEquals(uris[i], item.getUri());
            assertEquals(titles[i], item.getTitle());
            assertEquals(album ? "Sample Artist|Sample Album|Ambient|Two tracks from the sample album." : "||",
                    item.getArtist() + "|" + item.getAlbum() + "|" + item.getGenre()
                            + (album ? "|" + item.getDescription() : ""));
        }
    }

    private Intent intent(Class<?> manager, String name, String action) {
        // Action names carry the manager's name, for example
        // "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.action.LOAD".
        return new Intent("saad.lamjarred.ana_machi_sahal." + name + ".PlaylistManager.action." + action, null,
                host.app, manager);
    }

    private void send(Class<?> manager, String name, String action, String file, long maxAge) {
        Intent intent = intent(manager, name, action).putExtra(X + "FILENAME", file);
        if (maxAge >= 0) {
            intent.putExtra(X + "MAX_AGE_MILLISECS", maxAge);
        }
        host.app.startService(intent);
        host.run();
    }

    private String playlistJson(String file) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(new File(host.app.getFilesDir(), file).toPath()), "UTF-8");
        // Skips the 11 characters of "\"playlist\":" and drops the closing brace, leaving the
        // playlist's own JSON.
        return text.substring(text.indexOf("\"playlist\":") + 11, text.length() - 1);
    }

    private void writeFile(String file, String text) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier content.
        try (FileOutputStream out = host.app.openFileOutput(file, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private List<String> broadcasts() {
        List<String> seen = new ArrayList<String>();
        for (Intent i : host.shadowApp.getBroadcastIntents()) {
            // Other broadcasts, such as the cache's, are ignored.
            if (i.getAction() != null && i.getAction().contains("PlaylistManager.broadcast")) {
                String status = i.getStringExtra(X + "STATUS");
                // For example,
                // "saad.lamjarred.ana_machi_sahal.Audio94148.PlaylistManager.broadcast.PLAYLIST_LOADED"
                // becomes "Audio94148.PLAYLIST_LOADED".
                seen.add(i.getAction().replace("saad.lamjarred.ana_machi_sahal.", "")
                        .replace(".PlaylistManager.broadcast", "") + (status != null ? ":" + status : ""));
            }
        }
        host.shadowApp.clearBroadcastIntents();
        return seen;
    }

    private static View spinner(Audio94148 activity) throws Exception {
        // Returns null when the refresh item has no action view set.
        return AppHost.optionsMenu(activity).findItem(R.id.refresh).getActionView();
    }
}
