/*
 * Robolectric tests for ActivityLauncher.launchActivityByName, Market75601.runIntent and the
 * Audio94148 screen's lifecycle. Each test starts the screen through AppHost and reads started
 * intents from its shadow application. handle registers an app for one ACTION_VIEW link. With
 * checkActivities(true), starting a link no app resolves throws, and this decides which store link
 * runIntent ends up starting.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {
    /**
     * Every store link in these tests ends with this package id.
     */
    private static final String ID = "saad.lamjarred.ana_machi_sahal";
    private final AppHost host = new AppHost();

    @Test
    public void launchingByNameRestartsTheScreenAndOpensTheStore() {
        Audio94148 screen = host.start();

        ActivityLauncher.launchActivityByName(screen, "Audio94148", "Audio");
        // getNextStartedActivity hands back started intents in order, so each call checks the
        // launch just made.
        Intent started = host.shadowApp.getNextStartedActivity();
        assertEquals(Audio94148.class.getName(), started.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set without requiring any exact value for
        // the other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityLauncher.launchActivityByName(screen, "Market75601", "Market");
        started = host.shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // checkActivities is off in this test, so the market link is recorded even though no app
        // resolves it.
        assertEquals("market://details?id=" + ID, started.getDataString());
    }

    @Test
    public void launchingByNameDoesNothingForUnknownClassesOrAFailingRunIntent() {
        Audio94148 screen = host.start();
        ActivityLauncher.launchActivityByName(screen, "NoSuchScreen", "None");
        // Nothing handles a link: Market75601.runIntent throws, and the launcher swallows it.
        host.shadowApp.checkActivities(true);
        ActivityLauncher.launchActivityByName(screen, "Market75601", "Market");
        // Null shows that neither the unknown name nor the failed market launch recorded an
        // intent.
        assertNull(host.shadowApp.getNextStartedActivity());
    }

    @Test
    public void storeLinkOpensInTheMarketAppElseOnThePlayWebPage() {
        Audio94148 screen = host.start();
        host.shadowApp.checkActivities(true);
        // Only the web page resolves at this point, so runIntent is expected to end on the Play
        // web link.
        handle(screen, "http://play.google.com/store/apps/details?id=" + ID);

        new Market75601().runIntent(screen);
        assertEquals("http://play.google.com/store/apps/details?id=" + ID, nextLink());

        // Once a market app is registered as well, runIntent is expected to start the market link.
        handle(screen, "market://details?id=" + ID);
        new Market75601().runIntent(screen);
        assertEquals("market://details?id=" + ID, nextLink());
    }

    @Test
    public void amazonDeviceOpensTheAmazonStoreElseItsWebPage() {
        Audio94148 screen = host.start();
        host.shadowApp.checkActivities(true);
        handle(screen, "market://details?id=" + ID);
        handle(screen, "http://www.amazon.com/gp/mas/dl/" + ID);
        // MANUFACTURER is a static field, so it is saved here and restored in finally, keeping
        // other tests on the default device.
        String manufacturer = Build.MANUFACTURER;
        // With "Amazon" as manufacturer, the registered market handler is passed over for the
        // Amazon web page while no amzn app is registered.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            new Market75601().runIntent(screen);
            assertEquals("http://www.amazon.com/gp/mas/dl/" + ID, nextLink());

            handle(screen, "amzn://apps/" + ID);
            new Market75601().runIntent(screen);
            assertEquals("amzn://apps/" + ID, nextLink());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void screenGlueHoldsThroughItsLifecycleAndTheAdChainShowsNothing() {
        // setup() runs the create, start, resume and visible steps before the checks below.
        ActivityController<Audio94148> controller = Robolectric.buildActivity(Audio94148.class).setup();
        host.run();
        Audio94148 screen = controller.get();
        TextView title = (TextView) screen.findViewById(R.id.track_title);
        // The ARGB value the title text is expected to have.
        assertEquals(0xffbebebe, title.getCurrentTextColor());
        ImageView background = (ImageView) screen.findViewById(R.id.background_image);
        assertNotNull(background.getDrawable());
        screen.showDialog(0);
        // Dialog id 0 is expected to build an AlertDialog titled with the app name.
        assertEquals("Ana Machi Sahal", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        ViewGroup content = (ViewGroup) screen.findViewById(R.id.contentLayout);
        int children = content.getChildCount();
        new AdNetworkManager().getNextFallbackNetwork(screen, content);
        // An unchanged child count shows that the fallback chain added no ad view to the content
        // layout.
        assertEquals(children, content.getChildCount());

        controller.pause().stop();
        host.run();
        controller.restart().start().resume();
        host.run();
        // After a stop and restart, the action bar title must still be the app name.
        assertEquals("Ana Machi Sahal", screen.getSupportActionBar().getTitle());
        controller.pause().stop().destroy();
        host.run();
    }

    /** An installed app (a store or a browser) that handles this link. */
    private static void handle(Audio94148 screen, String link) {
        // The package manager returns a ResolveInfo only when its activityInfo is set.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.View";
        // Registers this exact intent, so only an ACTION_VIEW for the same link resolves to it.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    private String nextLink() {
        Intent started = host.shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        String link = started.getDataString();
        // Checks that runIntent started exactly one activity, so no fallback also fired.
        assertNull(host.shadowApp.getNextStartedActivity());
        return link;
    }
}
