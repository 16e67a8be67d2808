/*
 * Tests the Track info dialog opened from a row's context menu: a progress dialog shows while the
 * info loads, then an info dialog fills title, artist, album, year, description and live-stream
 * status fields. Metadata comes from ShadowMediaMetadataRetriever entries keyed by DataSource, and
 * stream status from a local HttpServer steered through the static code, hits and hold fields,
 * which the server's thread and the test thread both touch. pick opens the dialog, await polls
 * until the info dialog appears, close dismisses it, and the ManagedDialogs shadow lets the real
 * Activity keep and restore dialogs across recreation.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.*;

import java.net.InetSocketAddress;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
// Own sandbox: a shared one keeps the screen's earlier Activity shadow.
@Config(shadows = TrackInfoTest.ManagedDialogs.class, instrumentedPackages = "saad.lamjarred.ana_machi_sahal.none")
public class TrackInfoTest {
    /**
     * HTTP status the status page answers with; serve resets it to 200.
     */
    static volatile int code = 200;
    /**
     * Count of finished status replies, bumped only after the exchange closes, so polling sees it
     * once the response is complete.
     */
    static volatile int hits;
    /**
     * While true the handler holds its reply, for at most 250 × 20 ms = 5 seconds.
     */
    static volatile boolean hold;
    final AppHost host = new AppHost();
    HttpServer server;

    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Audio94148 a = host.start();
        AssetFileDescriptor fd = a.getAssets().openFd("Audio94148/intro.ogg");
        // Metadata is registered against a DataSource made from the asset's descriptor, offset and
        // length, so the shadow retriever returns it when the app opens that asset.
        DataSource asset = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        ShadowMediaMetadataRetriever.addMetadata(asset, 2, "Asset Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, 8, "2001");
        pick(a, 0);
        Dialog loading = getLatestDialog();
        // The loading dialog shows first and must be gone once the info dialog appears.
        assertEquals("Getting track info…", shadowOf((ProgressDialog) loading).getMessage());
        Dialog info = await();
        assertFalse(loading.isShowing());
        assertEquals("Intro", text(info, R.id.title_text));
        assertEquals("Asset Artist", text(info, R.id.artist_text));
        assertEquals("2001", text(info, R.id.year_text));
        assertEquals("intro.ogg", text(info, R.id.description_text));
    }

    @Test
    public void remoteFileByUrlAndAnAssetThatCannotBeOpened() throws Exception {
        Audio94148 a = host.start();
        String url = serve() + "/song.mp3";
        // The remote entries are keyed by the URL with no headers.
        DataSource remote = DataSource.toDataSource(url, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(remote, 13, "Album Artist");
        ShadowMediaMetadataRetriever.addMetadata(remote, 1, "Remote Album");
        // The second item names an asset that does not exist; its dialog still opens, with the
        // artist row hidden and the file name as description.
        use(a, new AudioItem(url, "Song", "", StreamMode.STREAM), new AudioItem("missing.ogg", "Missing", "", StreamMode.ASSET));
        pick(a, 0);
        Dialog info = await();
        assertEquals("Album Artist", text(info, R.id.artist_text));
        assertEquals("Remote Album", text(info, R.id.album_text));
        assertEquals(url, text(info, R.id.description_text));
        close(info);
        pick(a, 1);
        info = await();
        assertNull(text(info, R.id.artist_text));
        assertEquals("missing.ogg", text(info, R.id.description_text));
    }

    @Test
    public void liveStreamStatusThenABadPageIsNotFetchedAgain() throws Exception {
        Audio94148 a = host.start();
        String url = serve() + "/stream";
        use(a, new AudioItem(url, "Radio", "Live radio", StreamMode.LIVE_STREAM), new AudioItem(url, "Radio", "", StreamMode.LIVE_STREAM));
        pick(a, 0);
        Dialog info = await();
        // The page's last field becomes the title's second line; of 3,1,10,100,2,128 the status
        // shows 3 listeners, 2 unique, peak 10, max 100 and 128 kbps.
        assertEquals("Radio\n\nArtist - Song", text(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 10\nMax listeners: 100\nBitrate: 128 kbps",
                text(info, R.id.shoutcast_text));
        assertEquals("Live radio", text(info, R.id.description_text));
        close(info);
        // With 500 the fetch fails: the title is just the name, the description falls back to the
        // URL, no status shows and the URL is recorded as bad. The second pass restores 200 yet
        // hits stays 2, so the recorded bad URL is not fetched again.
        code = 500;
        for (int i = 0; i < 2; i++) {
            pick(a, 1);
            info = await();
            assertEquals("Radio", text(info, R.id.title_text));
            assertEquals(url, text(info, R.id.description_text));
            assertNull(text(info, R.id.shoutcast_text));
            assertEquals(url, a.lastBadStatusUrl);
            assertEquals(2, hits);
            close(info);
            code = 200;
        }
    }

    @Test
    public void loadingDialogWithoutItemOrCancelledShowsNoInfo() throws Exception {
        Audio94148 a = host.start();
        // Showing dialog 3 without picking a row leaves no item to load, so it toasts and closes.
        a.showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertFalse(getLatestDialog().isShowing());
        // hold keeps the status reply pending so the loading dialog can be cancelled first; the
        // loop after it waits up to 2 seconds for the reply.
        hold = true;
        use(a, new AudioItem(serve() + "/s", "Radio", "", StreamMode.LIVE_STREAM));
        pick(a, 0);
        Dialog loading = getLatestDialog();
        loading.cancel();
        hold = false;
        for (int i = 0; i < 100 && hits == 0; i++) {
            AppHost.sleep(20);
        }
        host.run();
        // The late result after a cancel must not open the info dialog: the cancelled loading
        // dialog stays the latest one.
        assertFalse(a.showingTrackInfo);
        assertSame(loading, getLatestDialog());
    }

    @Test
    public void rotationKeepsTheDialog() throws Exception {
        ActivityController<Audio94148> c = Robolectric.buildActivity(Audio94148.class).setup();
        host.run();
        pick(c.get(), 0);
        // Recreated while loading, and again while the info dialog shows; the restored dialog must
        // keep its fields.
        c.recreate();
        await();
        host.run();
        c.recreate();
        Dialog info = await();
        assertEquals("Intro", text(info, R.id.title_text));
        assertEquals("intro.ogg", text(info, R.id.description_text));
    }

    @After
    public void stop() {
        // Only tests that called serve have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    String serve() throws Exception {
        code = 200;
        hits = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The app asks a stream's host for /7.html, as the live test's /stream URL shows.
        server.createContext("/7.html", ex -> {
            // hold is re-read every 20 ms so the test can release the reply early.
            for (int i = 0; i < 250 && hold; i++) {
                AppHost.sleep(20);
            }
            byte[] body = "<html><body>3,1,10,100,2,128,Artist - Song</body></html>".getBytes();
            // The body is sent even with a failing status, and hits counts every reply, good or
            // bad.
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            hits++;
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void use(Audio94148 a, AudioItem... items) {
        // Replaces the playlist under a test id and redraws the list so each item gets a row.
        a.playlist = new Playlist("Audio94148/test");
        for (AudioItem item : items) {
            a.playlist.add(item);
        }
        a.refreshList(a.getListView());
        host.run();
    }

    static void pick(Audio94148 a, int row) {
        ListView list = a.getListView();
        // getChildAt(row) assumes the list is not scrolled, so row is also the child index.
        list.showContextMenuForChild(list.getChildAt(row));
        ListView menu = ((AlertDialog) getLatestDialog()).getListView();
        // The first context menu item must be Track info before it is clicked.
        assertEquals("Track info", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
    }

    static Dialog await() {
        // Idles the main looper and sleeps 20 ms per round, up to 5 seconds, so background results
        // get posted; a showing dialog with a title_text view is the info dialog, not the loading
        // one.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = getLatestDialog();
            if (d.isShowing() && d.findViewById(R.id.title_text) != null) {
                return d;
            }
            AppHost.sleep(20);
        }
        throw new AssertionError("no track info dialog");
    }

    static void close(Dialog info) {
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Dialog d, int id) {
        TextView view = (TextView) d.findViewById(id);
        // Hidden fields read as null rather than as their text.
        return view.isShown() ? view.getText().toString() : null;
    }

    /** Android's managed dialogs (Robolectric's prepare once, never restore). */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * Runs the real Activity code, so managed dialogs are created, kept and restored across
         * recreation as Android does.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Real.class, realActivity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface Real {
        @Direct boolean showDialog(int id, Bundle args);
        @Direct void removeDialog(int id);
    }
}
