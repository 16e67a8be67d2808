/*
 * Tests build one AppHost before anything starts. Its constructor installs the media player hooks
 * and creates the two bound services, and start() brings up the activity and then calls run()
 * until the app settles. run() alternates idle(), which drains every looper and retires services
 * that stopped themselves, with deliver(), which hands each recorded start to the cached instance
 * from service(). Because services is shared, a test that calls service() gets the same instance
 * the app talks to, until that instance stops itself and is dropped.
 */
package saad.lamjarred.ana_machi_sahal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a start under Robolectric, as Android would do it: the launcher activity,
 * each service the app starts or binds as its real class (one instance per class, a bind answered
 * with the service's own onBind binder), the loopers idled between, and the media player's
 * device part (a media entry for every data source; asset descriptors are keyed by their offset).
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    /**
     * One live instance per service class. An entry leaves only when idle() sees its service stop
     * itself, so the next service() call builds a fresh one.
     */
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * The intents registered by bindable(), which deliver() uses to tell binds from starts.
     */
    private final List<Intent> bindIntents = new ArrayList<Intent>();
    /**
     * The last start id handed to onStartCommand. It is pre-incremented, so the first delivered
     * start gets 1.
     */
    private int startId;

    AppHost() {
        // Every data source reports a length of 3000 ms, which the screen shows as 0:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Sources opened from a file descriptor are named by their offset alone, so a test can
        // rebuild an asset's source from its start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Both services are created here, before the activity binds, so a bind can be answered
        // with a binder at once.
        bindable(new Intent("saad.lamjarred.ana_machi_sahal.audio.action.START", null, app, AudioService.class));
        bindable(new Intent(app, AudioCacheService.class));
    }

    /**
     * Answers binds with an intent equal to this one with the service's own binder.
     */
    void bindable(Intent intent) {
        // Creates or reuses the instance, so the binder comes from the same object that later
        // starts reach.
        Service service = service(serviceClass(intent));
        bindIntents.add(intent);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // Throws IllegalStateException when the component names no loadable class, and
            // ClassCastException when the class is not a Service.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // create() runs onCreate, so the service is ready before any onBind or onStartCommand
            // reaches it.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    Audio94148 start() {
        // setup() takes the activity through create, start, resume and visible. run() then lets
        // its services and loaders finish.
        Audio94148 activity = Robolectric.buildActivity(Audio94148.class).setup().get();
        run();
        return activity;
    }

    /**
     * Delivers started services and idles every looper until nothing has happened for a while.
     */
    void run() {
        // Counts consecutive passes with nothing to do. Ten quiet passes with the 20 ms sleep give
        // background threads about 200 ms to post more work before the loop ends.
        int quiet = 0;
        while (quiet < 10) {
            // Only main looper work, a delivered start or a retired service counts as activity.
            // Background loopers are idled but do not reset the count.
            boolean busy = idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent != null) {
                deliver(intent);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            sleep(20);
        }
    }

    /**
     * Robolectric records binds among the started services: those are not started.
     */
    private void deliver(Intent intent) {
        // filterEquals compares action, data, type, component and categories but not extras, so a
        // bind intent that carries extras still matches its registration.
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return;
            }
        }
        service(serviceClass(intent)).onStartCommand(intent, 0, ++startId);
    }

    private boolean idle() {
        boolean busy = false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        if (!main.isIdle()) {
            main.idle();
            busy = true;
        }
        // Iterates a copy, because removing from services while iterating it directly would throw
        // ConcurrentModificationException.
        for (Map.Entry<Class<?>, Service> entry : new HashMap<Class<?>, Service>(services).entrySet()) {
            ShadowService shadow = shadowOf(entry.getValue());
            if (shadow.isStoppedBySelf()) {
                // Robolectric only records stopSelf, so onDestroy is called here to end the
                // service's life.
                entry.getValue().onDestroy();
                services.remove(entry.getKey());
                busy = true;
            }
        }
        return busy;
    }

    /**
     * The options menu ActionBarSherlock built at setup: SherlockListActivity keeps it from
     * Robolectric's shadow, so it is read from ABS's own menu wrapper.
     */
    static Menu optionsMenu(Audio94148 activity) throws Exception {
        // getSherlock is looked up on SherlockListActivity because that class declares it.
        Method getSherlock = SherlockListActivity.class.getDeclaredMethod("getSherlock");
        getSherlock.setAccessible(true);
        Object sherlock = getSherlock.invoke(activity);
        Field menu = sherlock.getClass().getDeclaredField("mMenu");
        menu.setAccessible(true);
        return ((MenuWrapper) menu.get(sherlock)).unwrap();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupted flag so a caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
