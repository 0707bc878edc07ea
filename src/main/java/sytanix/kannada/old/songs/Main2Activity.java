/*
 * Lists the entries of one category, named in the launching intent, and keeps them in step with a
 * remote JSON feed. onCreate loads that category's cached rows from master_data_one in the local
 * PersonDB database into four parallel lists, newest id first, and shows them through
 * CompleteListAdapter. A fetch runs at start and on each pull to refresh. showJSON then walks the
 * entries parsed by ParseJSON, inserting, updating or deleting each valid one in both the table
 * and the lists, before telling the adapter to redraw. Tapping a row opens Main22Activity with
 * that row's displayed texts, and the b2 row of master_ads decides whether a banner ad is shown.
 */
package sytanix.kannada.old.songs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity {
    private static final int MY_NOTIFICATION_ID = 1;
    String category;
    private ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parallel lists indexed alike: mItems titles, cItems link strings, pItems row ids as text and
     * tItems title2 values; every insertion or removal must touch all four at the same index.
     */
    private List<String> mItems,pItems,cItems,tItems;
    private CompleteListAdapter mListAdapter;
    String app_title;
    private SQLiteDatabase db;
    private RequestQueue requestQueue;
    Notification myNotification;
    NotificationManager notificationManager;
    /**
     * max_id holds the newest row id seen, from the cache load or the last insert; it stays 0
     * while nothing is cached or inserted, and the error listener relies on that.
     */
    int max_id = 0,notif_cnt=0;
    String[] dataArr = new String[0];
    private AdView adView;
    /**
     * These defaults remain when master_ads has no b2 row, and with them no ad is loaded.
     */
    private String cur_ads_id = "0000";
    private String cur_ads_type = "N";
    private String cur_ads_stat = "N";
    private String cur_ads_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        category = extras.getString("category");
        app_title = extras.getString("app_title");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(app_title);
        String BASE_URL = getResources().getString(R.string.url);
        // Passing true does nothing, so this touches no view even though mSwipeRefreshLayout is
        // not assigned until further down.
        setRefreshActionButtonState(true);
        createDatabase();
        // For a category music this gives BASE_URL/music/?alt=json&max-results=100, asking the
        // feed for at most 100 entries.
        String url = BASE_URL+"/"+category+"/?alt=json&max-results=100";
        listView = (ListView) findViewById(R.id.listView);
        mItems = new ArrayList<String>();
        cItems = new ArrayList<String>();
        pItems = new ArrayList<String>();
        tItems = new ArrayList<String>();
        db.close();
        // The handle from createDatabase is closed and the same PersonDB file reopened; this
        // second handle serves every later query, insert and delete until onDestroy closes it.
        db = openOrCreateDatabase("PersonDB", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT title,content,read_stat,id,link,title2 FROM master_data_one where category=? ORDER BY id ASC", new String[]{String.valueOf(category)});
        if (c.moveToFirst()) {
            do {
                // Rows arrive in ascending id order, so after the loop max_id is the largest id in
                // this category.
                max_id = Integer.parseInt(String.valueOf(c.getString(3)));
                // Adding at index 0 reverses the order: rows with ids 3, 7 and 9 end up as 9, 7,
                // 3, newest on top.
                mItems.add(0, String.valueOf(c.getString(0)));
                cItems.add(0, String.valueOf(c.getString(4)));
                pItems.add(0, String.valueOf(c.getString(3)));
                tItems.add(0, String.valueOf(c.getString(5)));
            } while (c.moveToNext());
        }
        c.close();
        // pItems fills the adapter's list1 parameter and tItems its plist, so the second line
        // shows title2 while row ids stay off screen.
        mListAdapter = new CompleteListAdapter(this, mItems,cItems,pItems,tItems);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Values are read from the tapped row's views, not the lists: listCnt holds the
                // video id cut from the link, and listPO holds the title2 text.
                TextView paneTitle = (TextView) view.findViewById(R.id.listTitle);
                String paneTitle_val = paneTitle.getText().toString();

                TextView mlistCnt = (TextView) view.findViewById(R.id.listCnt);
                String mlistCnt_val = mlistCnt.getText().toString();

                TextView plistPO = (TextView) view.findViewById(R.id.listPO);
                String plistPO_val = plistPO.getText().toString();

                Intent i = new Intent(Main2Activity.this, Main22Activity.class);
                // Concatenating with an empty string makes a null app_title arrive as the text
                // null.
                i.putExtra("app_title", ""+app_title);
                i.putExtra("title", ""+paneTitle_val);
                i.putExtra("y_url", ""+mlistCnt_val);
                i.putExtra("movie", ""+plistPO_val);
                startActivity(i);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.blue,R.color.red);
        // setRefreshing(true) does not fire onRefresh, so the posted runnable shows the spinner
        // itself and starts the first fetch.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                mSwipeRefreshLayout.setRefreshing(true);
                loadData(url,category);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already shown the spinner, so only the fetch is started;
                // showJSON or the error listener turns it off.
                loadData(url,category);
            }
        });
        cur_ads_name = "b2";
        // This is the same ad lookup as in Main22Activity, but for the b2 row; the last matching
        // row in id order wins.
        Cursor c1 = db.rawQuery("SELECT ads_name,ads_id,ads_type,ads_stat FROM master_ads where ads_name ='"+cur_ads_name+"' ORDER BY id ASC", null);
        if (c1.moveToFirst()) {
            do {
                cur_ads_id = ""+c1.getString(1);
                cur_ads_type = ""+c1.getString(2);
                cur_ads_stat = ""+c1.getString(3);
            } while (c1.moveToNext());
        }
        c1.close();
        if(cur_ads_stat.equals("Y")&&cur_ads_type.equals("FB")&&!cur_ads_id.equals("0000")){
            loadAds(cur_ads_id);
        }
    }

    public void loadAds(String PID) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);

        adView = new AdView(this, PID, AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
    }

    private void syncfun(final String myURL, final String category) {
        Handler handler = new Handler();
        // Each run fetches and then schedules itself again, so one call repeats the fetch every
        // 2*60*1000 = 120000 ms on the calling thread's looper.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadData(myURL,category);
                syncfun(myURL,category);
            }
        }, 2*60*1000);
    }

    public void setRefreshActionButtonState(final boolean refreshing) {
        if (!refreshing) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * One RequestQueue is made on the first call and reused, then stopped in onDestroy.
     */
    private void loadData(String url, final String category){
        // Volley delivers both callbacks on the main thread, so showJSON may change the lists and
        // the adapter directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                showJSON(s,category);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setRefreshActionButtonState(false);
                // With max_id still 0 there are no cached entries on screen, so the failure is
                // reported; otherwise the cached list stays up without a message.
                if(max_id == 0){
                    Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_LONG).show();
                }
            }
        });
        // This tag lets onDestroy cancel the request with cancelAll(this).
        stringRequest.setTag(this);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

    }

    private void showJSON(String json, String category){
        try {
            ParseJSON pj = new ParseJSON(json);
            pj.parseJSON();
            // Walking from the last entry to the first leaves the feed's first new entry on top
            // after the prepends: feed A, B, C is processed C, B, A and the list starts A, B, C.
            int i=ParseJSON.titles.length-1;
            while(i>=0){
                // Each content value is expected as "id:~~:flag:~~:title2". A flag of "Y" upserts
                // the entry and anything else deletes it. An entry with fewer than three parts
                // is skipped; an empty title2 still counts as a part.
                String[] link_data = ParseJSON.contents[i].split(":~~:", -1);
                if(link_data.length < 3){
                    i--;
                    continue;
                }
                if(link_data[1].equals("Y")){
                    insertIntoDB(ParseJSON.titles[i], ParseJSON.links[i], link_data[0], category,link_data[2]);
                }else{
                    deleteIntoDB(ParseJSON.titles[i], category);
                }
                i--;
            }
            // One notify after the whole batch redraws the list with every insert, update and
            // delete made above.
            mListAdapter.notifyDataSetChanged();

        }catch(NullPointerException e){
            Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_LONG).show();
        }
        // This runs after both the success path and the caught exception, so the spinner stops
        // either way.
        setRefreshActionButtonState(false);
    }

    public void watchYoutubeVideo(String id){
        // Uses the same app-first, web-fallback launch as Main22Activity, with extras asking the
        // player for fullscreen, autoplay and closing when playback ends.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        intent.putExtra("force_fullscreen",true);
        intent.putExtra("finish_on_ended",true);
        intent.putExtra("force_autoplay",true);

        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(webIntent);
        }
    }

    /**
     * Removes the row from the database and the entry from the in-memory lists, so that the
     * adapter drops it on the next notifyDataSetChanged.
     */
    protected void deleteIntoDB(String title,String category) {
        // The lists hold only this category, so the title alone finds the entry; indexOf returns
        // the first match, or -1, which leaves the lists untouched.
        int index = mItems.indexOf(title);
        if (index >= 0) {
            mItems.remove(index);
            cItems.remove(index);
            pItems.remove(index);
            tItems.remove(index);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("Delete from master_data_one");
        sb.append(" WHERE title = ? and category= ?");
        final SQLiteStatement stmt = db.compileStatement(sb.toString());
        stmt.bindString(1, title);
        stmt.bindString(2, category);
        stmt.executeUpdateDelete();
    }

    protected void createDatabase() {
        db = openOrCreateDatabase("PersonDB", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets this run on every start without touching cached rows or ad settings
        // already stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS master_data_one(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR,title2 VARCHAR,link VARCHAR,content TEXT,read_stat CHAR(1),category VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS master_ads(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ads_name VARCHAR,ads_id VARCHAR,ads_type VARCHAR,ads_stat CHAR(1));");
    }

    protected void insertIntoDB(String title,String link,String content,String category,String title2) {
        // The count decides between insert and update, so fetching a stored title again for this
        // category updates its row instead of adding a second one.
        final SQLiteStatement stmt1 = db.compileStatement("Select count(*) from master_data_one where title = ? and category = ?");
        stmt1.bindString(1, title);
        stmt1.bindString(2, category);
        final long result = stmt1.simpleQueryForLong();
        if (result <= 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO master_data_one ");
            sb.append("(title,link,content,read_stat,category,title2) VALUES ");
            sb.append("(?,?,?,?,?,?)");
            final SQLiteStatement stmt = db.compileStatement(sb.toString());
            stmt.bindString(1, title);
            stmt.bindString(2, link);
            stmt.bindString(3, content);
            // New rows start with read_stat N.
            stmt.bindString(4, "N");
            stmt.bindString(5, category);
            stmt.bindString(6, title2);
            final long rowId = stmt.executeInsert();
            // executeInsert returns the new row id (-1 on failure); it becomes max_id and is
            // prepended as text to pItems alongside the other three lists.
            max_id = (int)rowId;
            mItems.add(0, String.valueOf(title));
            cItems.add(0, String.valueOf(link));
            pItems.add(0, String.valueOf(max_id));
            tItems.add(0, String.valueOf(title2));
            // notif_cnt counts entries newly inserted by fetches.
            notif_cnt++;
        }else{
            // This branch expects the title to be in mItems, which holds for rows loaded in
            // onCreate or inserted since, because both the count and the lists cover this category
            // only.
            int index = mItems.indexOf(title);
            cItems.set(index, link);
            tItems.set(index, title2);
            final StringBuilder sb = new StringBuilder();
            sb.append("Update master_data_one");
            // mItems and pItems stay as they are because title and id do not change; only the link
            // and title2 shown in the row can change.
            sb.append(" SET content = ?,title2 = ?,link = ? WHERE title = ? and category = ?");
            final SQLiteStatement stmt = db.compileStatement(sb.toString());
            stmt.bindString(1, content);
            stmt.bindString(2, title2);
            stmt.bindString(3, link);
            stmt.bindString(4, title);
            stmt.bindString(5, category);
            stmt.executeUpdateDelete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen, returning to whichever activity launched it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (requestQueue != null) {
            // Cancelling by this tag before stopping the queue keeps pending responses from
            // reaching showJSON after the database below is closed.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        db.close();
        super.onDestroy();
    }
}
