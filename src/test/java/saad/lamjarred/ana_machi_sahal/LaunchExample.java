/*
 * Prints the action bar title, the playlist manager's status, each list row's two text lines, and
 * the player's title and times, then draws the whole window into a PNG. Everything is read after
 * AppHost.start() has let the services and loaders finish, so the output is the settled first
 * screen.
 */
package saad.lamjarred.ana_machi_sahal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: the README's start command runs it. It starts the launcher
 * activity with its services, prints what the screen shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        Audio94148 activity = new AppHost().start();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Playlist manager: " + Audio94148_PlaylistManager.readStatus(activity));
        ListAdapter adapter = activity.getListAdapter();
        // The null check skips the rows when no adapter was set, instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter, without a recycled view.
            View row = adapter.getView(i, null, activity.getListView());
            System.out.println("Row " + i + ": " + text(row, android.R.id.text1) + " - " + text(row, android.R.id.text2));
        }
        System.out.println("Track: " + text(activity.getWindow().getDecorView(), R.id.track_title));
        System.out.println("Time: " + text(activity.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(activity.getWindow().getDecorView(), R.id.time_total));
        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw produce real pixels. The bitmap takes the decor's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/launch.png");
    }

    private static CharSequence text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // A missing view prints "(none)" rather than failing.
        return view != null ? view.getText() : "(none)";
    }
}
