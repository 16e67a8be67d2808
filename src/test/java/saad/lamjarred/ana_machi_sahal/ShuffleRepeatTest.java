/*
 * Checks the player screen's shuffle and repeat controls: each click on an indicator box or
 * options item must update the toast, the indicator drawable, the stored preference, the
 * activity's playlist and the running AudioService together. Modes are stored as enum names under
 * PLAYLIST_MODE and REPEAT_MODE in the SharedPreferences file named after AudioActivity, so a
 * recreated screen or a new start reads them back. host.run follows each build or change so the
 * service connection and playlist delivery finish before asserting.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShuffleRepeatTest {
    private final AppHost host = new AppHost();

    @Test
    public void shuffleBoxAndMenusSetTheModesForPlaylistAndServiceAndARecreatedScreenKeepsThem() throws Exception {
        // Built with a controller rather than host.start so the same screen can be recreated
        // later.
        ActivityController<Audio94148> controller = Robolectric.buildActivity(Audio94148.class).setup();
        host.run();
        Audio94148 activity = controller.get();
        // The service instance is kept across the recreate; only the activity is replaced.
        AudioService service = host.service(AudioService.class);

        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals("SHUFFLE", prefs(activity).getString("PLAYLIST_MODE", null));
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        // The service holds a playlist shuffled in the same order the activity shows.
        assertTrue(service.getPlaylist().hasSameOrder(activity.playlist));

        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(activity, R.id.indicator_shuffle));
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());
        // Turning shuffle off puts the playlist back into list order.
        assertTrue(inListOrder(activity.playlist));

        Menu menu = AppHost.optionsMenu(activity);
        // Menu items are fed through onMenuItemSelected as the window would; true means the repeat
        // item was handled.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.repeat_mode_all)));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.shuffle_mode_on));
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(activity, R.id.indicator_repeat));
        assertChecked(activity, R.id.shuffle_mode_on, R.id.repeat_mode_all);

        // After recreate the new activity must rebuild both icons and its playlist's modes from
        // what was stored.
        controller.recreate();
        host.run();
        activity = controller.get();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(activity, R.id.indicator_repeat));
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertChecked(activity, R.id.shuffle_mode_on, R.id.repeat_mode_all);
    }

    @Test
    public void repeatBoxCyclesOffOneTrackAllTracksOff() {
        Audio94148 activity = host.start();
        AudioService service = host.service(AudioService.class);
        // Starting from OFF, three clicks walk ONE_TRACK, ALL_TRACKS and back to OFF, each stored
        // under its enum name.
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off};
        for (int i = 0; i < modes.length; i++) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.indicator_repeat));
            assertEquals(modes[i].name(), prefs(activity).getString("REPEAT_MODE", null));
            assertEquals(modes[i], activity.playlist.getRepeatMode());
            assertEquals(modes[i], service.getRepeatMode());
        }
    }

    /**
     * Stored modes show when the service connects, before the playlist arrives; the playlist that
     * the manager then expands (at the start and on refresh) takes them and plays shuffled.
     */
    @Test
    public void storedModesShowOnConnectAndTheExpandedPlaylistIsShuffled() throws Exception {
        // Written before the activity is built so its first read finds SHUFFLE and ONE_TRACK.
        prefs(host.app).edit().putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ONE_TRACK").commit();
        Audio94148 activity = Robolectric.buildActivity(Audio94148.class).setup().get();
        // Only the main looper is idled here, unlike host.run, so playlist is still null while the
        // icons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.playlist);
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(activity, R.id.indicator_repeat));

        host.run();
        AudioService service = host.service(AudioService.class);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        // A shuffle of five may come out in list order (1 in 120): refresh re-expands and redraws.
        for (int i = 0; i < 3 && inListOrder(activity.playlist); i++) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, AppHost.optionsMenu(activity).findItem(R.id.refresh));
            host.run();
        }
        // Each of up to four draws stays in list order 1 time in 120, so a false failure needs 1
        // in 120^4, about 1 in 207 million.
        assertFalse(inListOrder(activity.playlist));
    }

    private static SharedPreferences prefs(Context context) {
        // The file and keys read here are the ones the screen writes its modes to.
        return context.getSharedPreferences("saad.lamjarred.ana_machi_sahal.AudioActivity", Context.MODE_PRIVATE);
    }

    private static int icon(Audio94148 activity, int id) {
        // ShadowDrawable records the resource id a drawable was loaded from, so icons are compared
        // by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean inListOrder(Playlist playlist) {
        // Copies the items by index into a new playlist of the same id, which keeps plain list
        // order, then compares play orders.
        Playlist listOrder = new Playlist(playlist.getId());
        for (int i = 0; i < playlist.size(); i++) {
            listOrder.add(playlist.getItem(i));
        }
        return playlist.hasSameOrder(listOrder);
    }

    /** Opens the options menu as the window does and reads the checked submenu items. */
    private static void assertChecked(Audio94148 activity, int shuffleItem, int repeatItem) throws Exception {
        Menu menu = AppHost.optionsMenu(activity);
        // onPreparePanel with a null view is where the screen sets the check marks, so it runs
        // before they are read.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int id : new int[] {R.id.shuffle_mode_on, R.id.shuffle_mode_off, R.id.repeat_mode_off,
                R.id.repeat_mode_single, R.id.repeat_mode_all}) {
            // Exactly the two named items are checked; every other mode item must be unchecked.
            assertEquals(id == shuffleItem || id == repeatItem, menu.findItem(id).isChecked());
        }
    }
}
