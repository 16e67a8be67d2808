/*
 * Drives the long-press context menu of the player list under Robolectric to set tracks as
 * ringtone, notification or alarm and to share them. It checks the system default, the bytes
 * copied through the shadow content resolver, the inserted folder and the service's broadcasts.
 * Each test starts the screen through AppHost, opens a row's menu with open, clicks a menu group
 * with pick, and lets host.run settle the work before asserting. As the tests pair them, menu
 * groups 1, 2 and 3 set ringtone, notification and alarm, and group 4 shares.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
    /**
     * Base of the media rows the app inserts; the shadow resolver numbers inserts from 1, so a
     * test's first insert is MEDIA + 1.
     */
    private static final String MEDIA = "content://media/external/audio/media/";
    private AppHost host;
    private Audio94148 activity;
    private ShadowContentResolver resolver;

    @Before
    public void start() {
        host = new AppHost();
        activity = host.start();
        resolver = shadowOf(activity.getContentResolver());
        // External storage is mounted for every test; the ordering test unmounts it only for its
        // first step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void setsEachTypeAsTheSystemDefault() throws Exception {
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] assets = {"intro.ogg", "theme.ogg", "album_1.ogg"};
        String[] folders = {"Ringtones", "Notifications", "Alarms"};
        for (int row = 0; row < 3; row++) {
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            // Registering the stream before the pick captures whatever the app writes into the
            // row-th inserted entry.
            resolver.registerOutputStream(Uri.parse(MEDIA + (row + 1)), copy);
            assertTrue(pick(open(row), row + 1));
            assertEquals(Uri.parse(MEDIA + (row + 1)), RingtoneManager.getActualDefaultRingtoneUri(activity, types[row]));
            // The whole bundled asset must arrive: its available() length equals the bytes
            // written.
            assertEquals(activity.getAssets().open("Audio94148/" + assets[row]).available(), copy.size());
            // Insert statements are kept in order, one per set, so index row is this type's entry
            // and its relative_path names the matching folder.
            assertEquals(folders[row], resolver.getInsertStatements().get(row).getContentValues().get("relative_path"));
        }
        // Each successful set sends exactly one RINGTONE_SET broadcast from SetRingtoneService.
        assertEquals(3, broadcasts("RINGTONE_SET"));
    }

    @Test
    public void checksRunInOrderEachWithItsToast() {
        // Row 5 is added as a live stream; with storage removed, the alarm item on it answers with
        // the storage toast, so storage is checked before the stream type.
        add(new AudioItem("http://127.0.0.1:1/live", "Live", "", StreamMode.LIVE_STREAM));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertToast("Unable to set the alarm sound: no external storage", open(5), 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // This menu is opened before telephony is turned off, yet clicking shows the live-stream
        // toast, so the stream check comes before the call check and all checks run at click time,
        // not when the menu is built.
        ListView menu = open(5);
        telephony(TelephonyManager.PHONE_TYPE_NONE);
        assertToast("A live stream cannot be set as ringtone", menu, 1);
        telephony(TelephonyManager.PHONE_TYPE_GSM);
        menu = open(4);
        telephony(TelephonyManager.PHONE_TYPE_NONE);
        assertToast("This device cannot make calls, so it has no ringtone", menu, 1);
        // A menu built without telephony has no group 1 item, so pick returns false.
        assertFalse(pick(open(4), 1));
        telephony(TelephonyManager.PHONE_TYPE_GSM);

        menu = open(4);
        // Replacing the playlist after the menu is built makes the selected row's lookup fail at
        // click time; nulling it gives the separate no-playlist toast.
        activity.playlist = new Playlist("Audio94148/short");
        assertToast("Could not get the selected track", menu, 2);
        activity.playlist = null;
        assertToast("No playlist is loaded", menu, 2);
        // None of the refused picks reached the resolver.
        assertTrue(resolver.getInsertStatements().isEmpty());
    }

    @Test
    public void sharesTheItemsDescriptionFromBothMenus() throws Exception {
        // Share text is "Listening to" plus the title, with the item's extra details in
        // parentheses when it has them; the streamed item also ends with its URL.
        assertEquals("Listening to Intro", shared(open(0), 4));
        assertEquals("Listening to Album Track 1 (Sample Album, Sample Artist, Ambient)", shared(open(2), 4));
        AudioItem remote = new AudioItem("http://127.0.0.1:1/song.mp3", "Remote", "", StreamMode.STREAM);
        remote.artist = "Someone";
        add(remote);
        assertEquals("Listening to Remote (Someone) http://127.0.0.1:1/song.mp3", shared(open(5), 4));

        Menu menu = AppHost.optionsMenu(activity);
        // The options share button uses ActionBarSherlock's ActivityChooserModel for
        // share_history.xml; its get and getIntent are called by reflection to read the intent it
        // offers before any row is chosen.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Intent provided = (Intent) call(model, "getIntent", get.invoke(null, activity, "share_history.xml"));
        assertEquals("Listening to Ana Machi Sahal", provided.getStringExtra(Intent.EXTRA_TEXT));

        // Clicking row 1 selects Theme, after which the options share item sends that track's
        // text.
        activity.getListView().performItemClick(null, 1, 1);
        host.run();
        assertTrue(menu.performIdentifierAction(R.id.share, 0));
        Intent chosen = host.shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        assertEquals("Listening to Theme", chosen.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedCopyBroadcastsErrorAndLeavesNoEntry() throws Exception {
        // Port 0 picks a free port; the server has no contexts, so every request to it gets a
        // not-found response and the copy fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.mp3";
            add(new AudioItem(uri, "Gone", "", StreamMode.STREAM));
            assertTrue(pick(open(5), 2));
        } finally {
            server.stop(0);
        }
        // The failed copy gives one ERROR broadcast, leaves the notification default unset and
        // deletes the MEDIA + 1 row it had inserted.
        assertEquals(1, broadcasts("ERROR"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(1, resolver.getDeleteStatements().size());
        assertEquals(Uri.parse(MEDIA + 1), resolver.getDeleteStatements().get(0).getUri());
    }

    private void add(AudioItem item) {
        activity.playlist.add(item);
        ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        // Scrolls so the new sixth row gets a child view for open to long-press.
        activity.getListView().setSelection(5);
        host.run();
    }

    private void telephony(int type) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(type);
    }

    /** Long-presses the row: the context menu's items. */
    private ListView open(int position) {
        // getChildAt counts only visible children, hence the offset by the first visible position.
        ListView list = activity.getListView();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu appears as an AlertDialog whose list adapter holds the MenuItem
        // objects.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Clicks the first item of the given group and lets host.run finish the work; returns false
     * without clicking when the menu has no item in that group.
     */
    private boolean pick(ListView menu, int group) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getGroupId() == group) {
                menu.performItemClick(null, i, i);
                host.run();
                return true;
            }
        }
        return false;
    }

    private void assertToast(String text, ListView menu, int group) {
        assertTrue(pick(menu, group));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String shared(ListView menu, int group) {
        pick(menu, group);
        // The share item starts the ACTION_SEND intent itself, so the next started activity
        // carries the text.
        Intent intent = host.shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : host.shadowApp.getBroadcastIntents()) {
            // Counts broadcasts whose action is SetRingtoneService's class name plus the given
            // suffix.
            count += ("saad.lamjarred.ana_machi_sahal.SetRingtoneService." + action).equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static Object call(Class<?> owner, String name, Object target) throws Exception {
        // getDeclaredMethod finds non-public methods, and setAccessible allows calling them.
        Method method = owner.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
