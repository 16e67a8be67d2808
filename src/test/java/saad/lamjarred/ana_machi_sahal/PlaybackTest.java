/*
 * Drives the player screen as a user would, by tapping rows, clicking controls and choosing menu
 * items. After each step it checks the track title, the controls, the times and the AudioService
 * state. Every helper calls host.run() after acting, so the screen has heard back from the service
 * before the next assert. Times follow from AppHost's 3000 ms media length and advance by idling
 * the main looper's clock.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * A new host per test. It exists before the activity starts, so the bound services are already
     * in place.
     */
    private final AppHost host = new AppHost();
    private Audio94148 screen;

    @Test
    public void tappingARowPlaysItAndTheControlsFollow() throws Exception {
        screen = host.start();
        // Row 2 is the first album track.
        tap(2);
        assertEquals("Album Track 1", title());
        assertEquals(View.VISIBLE, shown(R.id.pause));
        // The 3000 ms length, shown as minutes and seconds.
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(Typeface.BOLD, row(2).getTypeface().getStyle());
        // Advancing the clock one second moves the current time to 0:01.
        idle(1000);
        assertEquals("0:01", text(R.id.time_current));
        click(R.id.pause);
        assertEquals(View.VISIBLE, shown(R.id.play));
        click(R.id.play);
        click(R.id.next);
        assertEquals("Album Track 2", title());
        click(R.id.prev);
        assertEquals("Album Track 1", title());
        // After pause, play, next and previous, only one position update is queued, so no extra
        // updater has piled up.
        assertEquals(1, pending(screen.positionUpdater));
        View bar = screen.findViewById(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the bar's middle seek to half of the 3000 ms length, which is
            // 1500.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        host.run();
        assertEquals(1500, service().getPosition());
        // 1500 ms shows as 0:01, with the seconds rounded down.
        assertEquals("0:01", text(R.id.time_current));
        menu(R.id.stop);
        assertEquals(PlayerState.Stopped, service().getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void nextAndPreviousAtTheEndsOfTheListFollowTheRepeatMode() {
        screen = host.start();
        tap(4);
        // With repeat off, next on the last row stays on it.
        click(R.id.next);
        assertEquals("Outro", title());
        menu(R.id.repeat_mode_single);
        // With single repeat, next also keeps the same track.
        click(R.id.next);
        assertEquals("Outro", title());
        menu(R.id.repeat_mode_all);
        // Repeat all wraps from the last row to the first, and previous wraps back.
        click(R.id.next);
        assertEquals("Intro", title());
        click(R.id.prev);
        assertEquals("Outro", title());
        menu(R.id.repeat_mode_off);
        tap(0);
        // With repeat off, previous on the first row stays there.
        click(R.id.prev);
        assertEquals("Intro", title());
    }

    @Test
    public void aCompletedTrackMovesOnByTheRepeatMode() {
        screen = host.start();
        menu(R.id.repeat_mode_single);
        tap(4);
        // Idling 3000 ms, the track's length, lets the track finish, and single repeat plays it
        // again.
        idle(3000);
        assertEquals("Outro", title());
        assertEquals(PlayerState.Playing, service().getState());
        menu(R.id.repeat_mode_all);
        // On completion, repeat all moves from the last track to the first.
        idle(3000);
        assertEquals("Intro", title());
        menu(R.id.repeat_mode_off);
        tap(4);
        // With repeat off, the last track's end stops playback and clears the title.
        idle(3000);
        assertEquals(PlayerState.Stopped, service().getState());
        assertEquals("", title());
    }

    @Test
    public void withTheServiceOnAnotherPlaylistNextAndPreviousOnlyMoveTheSelection() {
        screen = host.start();
        // Points the service at a playlist other than the screen's.
        service().setPlaylist(new Playlist("Audio94150/other"));
        click(R.id.next);
        click(R.id.next);
        click(R.id.prev);
        assertEquals(Typeface.BOLD, row(0).getTypeface().getStyle());
        // Playback is untouched: the service still has no current item.
        assertNull(service().getCurrentItem());
    }

    @Test
    public void theScreenOpenedAgainShowsThePausedTrack() {
        // Built by hand rather than with start(), so the controller can take the screen down
        // later.
        ActivityController<Audio94148> first = Robolectric.buildActivity(Audio94148.class).setup();
        host.run();
        screen = first.get();
        tap(2);
        idle(1000);
        click(R.id.pause);
        first.pause().stop().destroy();
        host.run();
        View oldTime = screen.findViewById(R.id.time_current);
        // The old time view must keep whatever visibility it had at closing, as its blinking has
        // stopped.
        int hidden = oldTime.getVisibility();
        idle(500);
        assertEquals("a closed screen stops blinking", hidden, oldTime.getVisibility());

        screen = host.start();
        assertEquals("Album Track 1", title());
        assertEquals("0:01", text(R.id.time_current));
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(View.VISIBLE, shown(R.id.play));
        // On the reopened screen the paused time blinks, so its visibility changes within 500 ms.
        int blink = shown(R.id.time_current);
        idle(500);
        assertNotEquals(blink, shown(R.id.time_current));
    }

    @Test
    public void aTrackThatFailsToPrepareShowsTheErrorInTheTitle() throws Exception {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the most recently created player, which is the one the tapped track uses.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        long offset;
        // Under AppHost's descriptor transform, the theme asset's start offset is the name of its
        // data source.
        try (AssetFileDescriptor fd = host.app.getAssets().openFd("Audio94148/theme.ogg")) {
            offset = fd.getStartOffset();
        }
        final DataSource theme = DataSource.toDataSource("asset@" + offset);
        // Only the theme's source gets -1 as its second value. All the others keep 0.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3000, s.equals(theme) ? -1 : 0));
        screen = host.start();
        tap(1);
        // MEDIA_ERROR_UNKNOWN (1) and MEDIA_ERROR_MALFORMED (-1007) reach the title in the form
        // asserted below.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        host.run();
        assertEquals("MediaPlayer error 1 (-1007)", title());
    }

    @Test
    public void contextPlayPauseStopAndResetActOnTheCurrentRowOnly() {
        screen = host.start();
        // Group 14 plays row 3, the second album track.
        context(14, 3);
        assertEquals("Album Track 2", title());
        // Group 16 on a row other than the playing one leaves playback alone.
        context(16, 2);
        assertEquals(PlayerState.Playing, service().getState());
        // On the playing row, group 16 pauses and group 15 resumes.
        context(16, 3);
        assertEquals(PlayerState.Paused, service().getState());
        context(15, 3);
        assertEquals(PlayerState.Playing, service().getState());
        ShadowToast.reset();
        // Going to the current track selects row 3 and shows no toast.
        menu(R.id.goto_current_track);
        assertEquals(3, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        idle(1000);
        // Group 18 on the playing row returns the position to 0.
        context(18, 3);
        assertEquals(0, service().getPosition());
        assertEquals("0:00", text(R.id.time_current));
        // Group 17 stops playback, after which going to the current track shows a toast.
        context(17, 3);
        assertEquals(PlayerState.Stopped, service().getState());
        menu(R.id.goto_current_track);
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
    }

    private AudioService service() {
        return host.service(AudioService.class);
    }

    private void tap(int row) {
        ListView list = screen.getListView();
        // getChildAt counts from the first visible row, so the row is shifted by that position.
        // The row also serves as the id.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        host.run();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    /** Context-menu groups 14 to 18 are never added by onCreateContextMenu: sent as such items. */
    private void context(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.run();
    }

    private void idle(long millis) {
        // Moves the main looper's clock forward and runs what falls due, then lets the host
        // settle.
        shadowMainLooper().idleFor(Duration.ofMillis(millis));
        host.run();
    }

    private String title() {
        return text(R.id.track_title);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private TextView row(int index) {
        // Built fresh, without a recycled view, so its typeface reflects the current state.
        return (TextView) screen.getListAdapter().getView(index, null, screen.getListView()).findViewById(android.R.id.text1);
    }

    /** Callbacks of the runnable waiting in the main queue. */
    private static int pending(Runnable runnable) throws Exception {
        // Reads MessageQueue's private linked list by reflection, using the platform's own field
        // names.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        // Follows each message's next field from the head until it reaches null.
        for (Object m = head.get(Looper.getMainLooper().getQueue()); m != null; m = next.get(m)) {
            count += ((Message) m).getCallback() == runnable ? 1 : 0;
        }
        return count;
    }
}
