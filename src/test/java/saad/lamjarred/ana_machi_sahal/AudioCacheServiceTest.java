/*
 * Each test runs against a local HTTP server and a fresh temporary folder, starts the app through
 * AppHost, and records every cache broadcast in seen as "ACTION uri-or-filename". Requests reach
 * the cache either through the screen's context menu (menu) or as intents to the service (send).
 * host.run() follows each request, so broadcasts and status changes are in place before the
 * asserts.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio cache service from the app's start. Context-menu cases 11-19 are not put in the menu
 * by onCreateContextMenu, so they are sent to onContextItemSelected as a menu item of their group.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix shared by every action and extra name.
     */
    static final String P = "saad.lamjarred.ana_machi_sahal.";
    /**
     * Holds each broadcast's action suffix plus its FROM_URI extra, or FILENAME when FROM_URI is
     * absent, or "null" when both are absent.
     */
    final List<String> seen = new ArrayList<String>();
    /**
     * Each request as "path Accept-header", in arrival order. The server's thread appends to it.
     */
    final List<String> requests = new ArrayList<String>();
    String tmp;
    HttpServer server;
    AppHost host;
    Audio94148 a;
    AudioCacheService s;

    @Before
    public void setUp() throws Exception {
        tmp = System.getProperty("java.io.tmpdir");
        // Set before the host starts, so whatever the app writes under java.io.tmpdir lands in a
        // folder of its own for this test. tmp keeps the old value for tearDown.
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("cache").toString());
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path + " " + ex.getRequestHeaders().getFirst("Accept"));
            // Paths ending in .html are answered as text/html, which the cache refuses. Everything
            // else is answered as audio.
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            // A length of 0 means a chunked body of unknown size, so the client reads until the
            // stream closes.
            ex.sendResponseHeaders(200, 0);
            // Most paths get one 4096-byte chunk. A slow path gets up to 200 chunks 50 ms apart,
            // about 10 seconds, and the write failure when the client leaves is swallowed.
            try (OutputStream out = ex.getResponseBody()) {
                // The slow file runs until its client goes away.
                for (int i = 0; i < (path.contains("slow") ? 200 : 1); i++) {
                    out.write(new byte[4096]);
                    out.flush();
                    AppHost.sleep(path.contains("slow") ? 50 : 0);
                }
            } catch (Exception gone) {
            }
        });
        server.start();
        host = new AppHost();
        a = host.start();
        s = a.audioCacheService;
        IntentFilter filter = new IntentFilter();
        for (String action : "LOADED SAVED ERROR DELETED DOWNLOADED ALREADY_IN_CACHE".split(" ")) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // A filter must list every category an intent carries, so this admits broadcasts sent with
        // the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        a.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String about = intent.getStringExtra(P + "extra.FROM_URI");
                // P.length() + 21 skips the prefix and "AudioCache.broadcast." (21 characters),
                // leaving a suffix such as "DOWNLOADED".
                seen.add(intent.getAction().substring(P.length() + 21) + " "
                        + (about != null ? about : intent.getStringExtra(P + "extra.FILENAME")));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("java.io.tmpdir", tmp);
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** A remote file in the screen's playlist; returns its row. */
    int stream(String name) {
        // Added straight to the screen's list so the context menu can address its row.
        a.playlist.add(new AudioItem(url(name), name, "", StreamMode.STREAM));
        return a.playlist.size() - 1;
    }

    void menu(int group, int row) {
        // The item id carries the row.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        a.onContextItemSelected(item);
    }

    void send(String action, String extra, String value) {
        // An explicit intent to AudioCacheService, which host.run() then delivers through AppHost.
        Intent intent = new Intent(P + "AudioCache.action." + action, null, a, AudioCacheService.class);
        intent.putExtra(P + "extra." + extra, value);
        a.startService(intent);
        host.run();
    }

    @Test
    public void downloadsAndDeletesFromTheContextMenu() {
        int row = stream("one.mp3");
        // Group 11 starts the download of that row's file.
        menu(11, row);
        host.run();
        assertEquals("[/one.mp3 audio/*]", requests.toString());
        assertTrue(seen.contains("DOWNLOADED " + url("one.mp3")));
        assertTrue(a.isCached(url("one.mp3")));
        File file = new File(s.getPath(url("one.mp3")));
        // The path is read before group 19 deletes the file, so its removal can be checked
        // afterwards.
        menu(19, row);
        host.run();
        assertTrue(seen.contains("DELETED " + url("one.mp3")));
        assertFalse(a.isCached(url("one.mp3")));
        assertFalse(file.exists());
    }

    @Test
    public void aCachedFileIsNotFetchedAgainAndAPageIsRefused() {
        send("DOWNLOAD", "FROM_URI", url("two.mp3"));
        send("DOWNLOAD", "FROM_URI", url("two.mp3"));
        // The second download is answered from the cache with ALREADY_IN_CACHE and makes no
        // request.
        assertEquals(1, requests.size());
        assertTrue(seen.contains("ALREADY_IN_CACHE " + url("two.mp3")));

        send("DOWNLOAD", "FROM_URI", url("page.html"));
        // The refusal broadcast carries neither FROM_URI nor FILENAME, hence "null".
        assertTrue(seen.contains("ERROR null"));
        assertEquals(CacheState.ERROR, s.getStatus(url("page.html")));
        assertFalse(new File(s.getPath(url("page.html"))).exists());
    }

    @Test
    public void aDownloadIsNotCachedUntilItEndsAndCancelRemovesIt() {
        int row = stream("slow.mp3");
        menu(11, row);
        // The host idles the downloader's looper until the download ends, so the download and
        // its cancel are handed to the downloader here, as the system does, while it runs.
        FileDownloader downloader = host.service(FileDownloader.class);
        // Start ids 1 and, further down, 2 are given by hand, since these starts bypass the host.
        downloader.onStartCommand(host.shadowApp.getNextStartedService(), 0, 1);
        // Waits up to 250 × 20 ms, about 5 s, for the DOWNLOADING status. Idling the main looper
        // applies status updates posted there.
        for (int i = 0; i < 250 && s.getStatus(url("slow.mp3")) != CacheState.DOWNLOADING; i++) {
            AppHost.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File file = new File(s.getPath(url("slow.mp3")));
        // During the download the file already exists, but the screen does not yet count it as
        // cached.
        assertTrue(file.exists());
        assertFalse(a.isCached(url("slow.mp3")));
        // Group 13 cancels the download while the slow answer is still being written.
        menu(13, row);
        downloader.onStartCommand(host.shadowApp.getNextStartedService(), 0, 2);
        host.run();
        assertEquals(CacheState.CANCELLED, s.getStatus(url("slow.mp3")));
        assertFalse(file.exists());
    }

    @Test
    public void aSaveWhileLoadingLeavesTheLoadedMap() {
        s.setStatus("u", CacheState.READY);
        // An empty name saves under the default file name seen in the expected broadcasts.
        send("SAVE_CACHE", "FILENAME", "");
        s.setStatus("v", CacheState.READY);
        Intent load = new Intent(P + "AudioCache.action.LOAD_CACHE", null, a, AudioCacheService.class);
        // Queued without running, so the load and the second save are handled in one run, load
        // first.
        a.startService(load);
        send("SAVE_CACHE", "FILENAME", "");
        String name = "saad.lamjarred.ana_machi_sahal_cache.dat";
        assertEquals("[SAVED " + name + ", LOADED " + name + ", SAVED " + name + "]", seen.toString());
        // The load restored the saved map, with u and without v. The second save then wrote that
        // map, not the one holding v.
        assertTrue(s.contains("u"));
        assertFalse(s.contains("v"));
    }

    @Test
    public void aRequestedFileLoadsAfterTheSaveWhateverItsOutcome() {
        s.setStatus("u", CacheState.READY);
        // Saves the current map under its loaded name, then loads other.dat, which has no u.
        s.requestFile("other.dat");
        host.run();
        assertEquals("[SAVED Audio94148_cache.dat, LOADED other.dat]", seen.toString());
        assertFalse(s.contains("u"));
        // Asking for the first file again brings u back.
        s.requestFile("Audio94148_cache.dat");
        host.run();
        assertTrue(s.contains("u"));

        // A folder under the file's name: the loader finds no file, the saver cannot write it.
        new File(a.getFilesDir(), "dir.dat").mkdirs();
        // Makes dir.dat the loaded name, although the load itself finds no file.
        send("LOAD_CACHE", "FILENAME", "dir.dat");
        seen.clear();
        s.requestFile("other.dat");
        host.run();
        // Saving into the folder fails with an ERROR, and the load of other.dat happens anyway.
        assertEquals("[ERROR null, LOADED other.dat]", seen.toString());
        assertEquals("other.dat", s.loadedFileName);
    }
}
