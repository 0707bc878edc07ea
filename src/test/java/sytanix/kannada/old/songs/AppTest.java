/*
 * Before each test, an in-process HTTP server is bound where R.string.url points and answers every
 * path with the current feed and status fields, logging each request URI. Tests set those fields,
 * call launch, and then read what the list, the PersonDB tables, toasts and started intents show.
 * launch goes through MainActivity to Main2Activity and waits until a new request was seen and
 * refreshing has stopped. The database file stays between launch calls within one test, so a
 * second launch shows how a refresh merges into cached rows. Detail-screen tests reach
 * Main22Activity through openFirstRow.
 */
package sytanix.kannada.old.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app from its launcher, with the feed served on this machine where R.string.url points. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private HttpServer server;
    /**
     * It is read on the server thread, hence volatile, and it defaults to a feed with no entries,
     * so a bare launch caches nothing.
     */
    private volatile String feed = feed();
    /**
     * A status of 500 makes the app's request fail even though the feed text is still sent as the
     * body.
     */
    private volatile int status = 200;
    /**
     * Request URIs in arrival order, filled on the server thread and read on the test thread, so
     * both sides lock on the list itself.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void serveFeed() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.url));
        // Binding to the host and port of the app's own feed URL makes the app's requests land
        // here with no change to its code.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
            }
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the char count, so bodies with
            // non-ASCII text are sent whole.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopFeed() {
        // A delay of 0 stops the server at once, so the next test can bind the same port again.
        server.stop(0);
    }

    private static String feed(String... entries) {
        // With no arguments this gives an empty entry array: {"feed":{"entry":[]}}.
        return "{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}";
    }

    /**
     * Values are inserted unescaped, so callers pass text without quotes or backslashes; the self
     * link comes first, so the app must pick the alternate link by its rel.
     */
    private static String entry(String title, String content, String link) {
        return "{\"title\":{\"$t\":\"" + title + "\"},\"content\":{\"$t\":\"" + content + "\"},"
                + "\"link\":[{\"rel\":\"self\",\"href\":\"x\"},{\"rel\":\"alternate\",\"href\":\"" + link + "\"}]}";
    }

    private int requestCount() {
        synchronized (requests) {
            return requests.size();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 seconds, and idles the main looper each time,
        // because the app's response callbacks are posted there and would not run otherwise; the
        // assert below fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the launcher and the list it opens, and lets the refresh on start finish. */
    private Main2Activity launch() throws InterruptedException {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity forwards and finishes in onCreate, so its started intent carries the
        // category and title extras.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Counting requests first means the wait needs this launch's own request, not just a
        // spinner that is not running.
        int before = requestCount();
        Main2Activity list = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        waitFor(() -> requestCount() > before && !list.mSwipeRefreshLayout.isRefreshing());
        return list;
    }

    /** The rows that the list shows, each as "title|id|movie". */
    private static List<String> rows(Main2Activity list) {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Rows are built through the adapter rather than from child views, so every row is read
        // even if the list has not laid them out.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(text(row, R.id.listTitle) + "|" + text(row, R.id.listCnt) + "|" + text(row, R.id.listPO));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> dbRows() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("PersonDB", 0, null);
        List<String> rows = new ArrayList<>();
        // Ordering by id gives insert order; in the refresh test the database holds Old, Blank,
        // New while the list shows New, Blank, Old, newest id first.
        try (Cursor c = db.rawQuery("SELECT title,content,link,title2,category FROM master_data_one ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
            }
        }
        return rows;
    }

    private Main22Activity openFirstRow(Main2Activity list) {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Position 0 is the top row, which is the only row when the feed has one entry.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(Main22Activity.class, detail).setup().get();
    }

    @Test
    public void launcherOpensTheCategoryListTitledWithTheAppName() throws Exception {
        Main2Activity list = launch();
        assertEquals("Kannada Old Songs", list.getSupportActionBar().getTitle());
        // Path with category songs, JSON format and at most 100 results.
        assertEquals("/feeds/posts/default/-/songs/?alt=json&max-results=100", requests.get(0));
    }

    @Test
    public void refreshOnStartInsertsNewEntriesOnTopAndUpdatesExistingOnes() throws Exception {
        feed = feed(entry("Old", "o1:~~:Y:~~:Movie O", "o1"));
        launch();
        // Content is id:~~:flag:~~:movie. Bad has no separators and is left out. Blank keeps an
        // empty movie. Old matches by title and takes id o2 and the new movie instead of gaining a
        // second row. New is inserted with its full link stored, while the list shows only the id
        // n1. New is inserted after Blank, in reverse feed order, so the first feed entry ends up
        // on top.
        feed = feed(entry("New", "n1:~~:Y:~~:Movie N", "n1:~~:extra"), entry("Bad", "b1", "b1"),
                entry("Blank", "b2:~~:Y:~~:", "b2"), entry("Old", "o2:~~:Y:~~:Movie O2", "o2"));
        Main2Activity list = launch();
        assertEquals(List.of("New|n1|Movie N", "Blank|b2|", "Old|o2|Movie O2"), rows(list));
        // The columns are title, content id, link, movie (title2) and category.
        assertEquals(List.of("Old|o2|o2|Movie O2|songs", "Blank|b2|b2||songs", "New|n1|n1:~~:extra|Movie N|songs"), dbRows());
    }

    @Test
    public void cachedRowsShowAtOnceNewestFirstAndANetworkErrorThenShowsNoToast() throws Exception {
        feed = feed(entry("First", "f:~~:Y:~~:M1", "f"), entry("Second", "s:~~:Y:~~:M2", "s"));
        launch();
        status = 500;
        // After a good load, a 500 still leaves the cached rows showing, with First on top as
        // before.
        assertEquals(List.of("First|f|M1", "Second|s|M2"), rows(launch()));
        // Unlike the empty case in the next test, no error toast appears here.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void networkErrorWhileNothingIsCachedToasts() throws Exception {
        status = 500;
        launch();
        assertEquals("Network Connection Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedThatCannotBeParsedToasts() throws Exception {
        // A body that is not the feed leaves ParseJSON's arrays null, and the app reports that
        // with the same toast as a failed request.
        feed = "<html>not a feed</html>";
        launch();
        assertEquals("Network Connection Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryFlaggedForRemovalLeavesTheListAndTheDatabase() throws Exception {
        feed = feed(entry("Keep", "k:~~:Y:~~:M1", "k"), entry("Drop", "d:~~:Y:~~:M2", "d"));
        launch();
        // Flag N on a title that is already cached removes its row from both the list and
        // master_data_one.
        feed = feed(entry("Keep", "k:~~:Y:~~:M1", "k"), entry("Drop", "d:~~:N:~~:M2", "d"));
        Main2Activity list = launch();
        assertEquals(List.of("Keep|k|M1"), rows(list));
        assertEquals(List.of("Keep|k|k|M1|songs"), dbRows());
    }

    @Test
    public void swipeDownRefreshesFromTheFeed() throws Exception {
        Main2Activity list = launch();
        feed = feed(entry("Fresh", "fr:~~:Y:~~:M", "fr"));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.mSwipeRefreshLayout)).onRefresh();
        // The earlier empty feed gave 0 rows, so a count of 1 means the new feed has been applied.
        waitFor(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        assertEquals(List.of("Fresh|fr|M"), rows(list));
    }

    @Test
    public void tapOnARowOpensTheDetailScreenWithItsTitleIdAndMovie() throws Exception {
        feed = feed(entry("Song", "v1:~~:Y:~~:The Movie", "v1:~~:more"));
        Main22Activity detail = openFirstRow(launch());
        assertEquals("Kannada Old Songs", detail.getSupportActionBar().getTitle());
        assertEquals("Song", text(detail.getWindow().getDecorView(), R.id.contText));
        assertEquals("The Movie", text(detail.getWindow().getDecorView(), R.id.contText2));
        // y_url is the id taken from the content, v1, not the link v1:~~:more.
        assertEquals("v1", detail.getIntent().getStringExtra("y_url"));
    }

    @Test
    public void playOpensTheYoutubeAppElseTheWebWatchUrl() throws Exception {
        feed = feed(entry("Song", "v1:~~:Y:~~:M", "v1"));
        Main22Activity detail = openFirstRow(launch());
        detail.findViewById(R.id.b1_btn).performClick();
        assertEquals(Uri.parse("vnd.youtube:v1"), shadowOf(detail).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=v1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here an intent that resolves to no activity throws ActivityNotFoundException, so
        // the vnd.youtube intent fails and the web watch intent, resolvable through the browser
        // entry registered above, is the one started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        detail.findViewById(R.id.b1_btn).performClick();
        assertEquals(web.getData(), shadowOf(detail).getNextStartedActivity().getData());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLinkAndTheAppName() throws Exception {
        feed = feed(entry("Song", "v1:~~:Y:~~:M", "v1"));
        Main22Activity detail = openFirstRow(launch());
        detail.findViewById(R.id.b2_btn).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=sytanix.kannada.old.songs",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // startsWith allows more text after the app name.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Kannada Old Songs"));
    }

    @Test
    public void upClosesEitherScreen() throws Exception {
        feed = feed(entry("Song", "v1:~~:Y:~~:M", "v1"));
        Main2Activity list = launch();
        Main22Activity detail = openFirstRow(list);
        // clickMenuItem returns true only when the activity handled the home item.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
        assertTrue(list.isFinishing());
    }

    @Test
    public void bannerAdShowsWhereMasterAdsEnablesIt() throws Exception {
        feed = feed(entry("Song", "v1:~~:Y:~~:M", "v1"));
        Main2Activity plain = launch();
        // With master_ads still empty, no banner is added, so the container has no children.
        assertEquals(0, ((LinearLayout) plain.findViewById(R.id.linearLayout1)).getChildCount());
        SQLiteDatabase db = plain.openOrCreateDatabase("PersonDB", 0, null);
        // Enables the two ad rows b2 and b3, so the next list launch and the detail screen it
        // opens each put an AdView first in linearLayout1.
        db.execSQL("INSERT INTO master_ads(ads_name,ads_id,ads_type,ads_stat) VALUES ('b2','111_222','FB','Y'),('b3','333_444','FB','Y')");
        Main2Activity list = launch();
        assertTrue(((LinearLayout) list.findViewById(R.id.linearLayout1)).getChildAt(0) instanceof AdView);
        Main22Activity detail = openFirstRow(list);
        assertTrue(((LinearLayout) detail.findViewById(R.id.linearLayout1)).getChildAt(0) instanceof AdView);
    }
}
