package sytanix.kannada.old.songs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test (the normal test run leaves it out): starts the app from its launcher as a device
 * would, against the feed stand-in in stubs/, prints the rows that the list shows and saves the
 * screen as target/screen.png. The README's Run command starts it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void run() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Main2Activity list = Robolectric.buildActivity(Main2Activity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Waits while the refresh indicator is on, up to 400 × 25 ms (about 10 s), idling the main
        // looper so the network callbacks run.
        for (int i = 0; i < 400 && list.mSwipeRefreshLayout.isRefreshing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // getChildCount counts only the rows laid out on screen, so rows below the bottom edge are
        // not printed.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.listTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.listCnt)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.listPO)).getText());
        }
        View screen = list.getWindow().getDecorView();
        // The size comes from the layout done in setup(). The NATIVE graphics mode on this class
        // is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
