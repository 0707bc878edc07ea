/*
 * Shows one selected song: its title and second line from the launching intent's extras, plus the
 * YouTube thumbnail for the y_url video id. The watch button opens that video, preferring an app
 * that handles the vnd.youtube scheme and falling back to the web page. The share button offers
 * this app's Play Store page through a chooser. onCreate also reads the b3 row of master_ads in
 * the local PersonDB database and adds a banner ad when that row enables one; the database handle
 * stays open until onDestroy closes it.
 */
package sytanix.kannada.old.songs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class Main22Activity extends AppCompatActivity {
    private AdView adView;
    String app_title,title,y_url,movie;
    String othApp;
    String other_app_text;
    String other_app_package;
    NetworkImageView imgList;
    private ImageLoader imageLoader;
    private SQLiteDatabase db;
    private String cur_ads_id = "0000";
    private String cur_ads_type = "N";
    private String cur_ads_stat = "N";
    private String cur_ads_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main22);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Extras must be present, since getExtras returns null for an intent started without any;
        // Main2Activity supplies all four.
        Bundle extras = getIntent().getExtras();
        app_title = extras.getString("app_title");
        title = extras.getString("title");
        y_url = extras.getString("y_url");
        movie = extras.getString("movie");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(app_title);

        TextView contTxt = (TextView) findViewById(R.id.contText);
        contTxt.setText(title);

        TextView contTxt2 = (TextView) findViewById(R.id.contText2);
        contTxt2.setText(movie);

        String imageUrl = "https://img.youtube.com/vi/" + y_url + "/default.jpg";
        imgList = (NetworkImageView) findViewById(R.id.imageView1);
        imageLoader = CustomVolleyRequest.getInstance(this).getImageLoader();
        imageLoader.get(imageUrl, ImageLoader.getImageListener(imgList,
                R.drawable.notice, android.R.drawable.ic_dialog_alert));

        imgList.setImageUrl(imageUrl, imageLoader);

        Button watchButton = (Button) findViewById(R.id.b1_btn);
        Button shareButton = (Button) findViewById(R.id.b2_btn);
        watchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                watchYoutubeVideo(y_url);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareApp();
            }
        });
        // This screen only reads master_ads and does not create it, so the table must already
        // exist; Main2Activity.createDatabase creates it before its list can launch this screen.
        db = openOrCreateDatabase("PersonDB", Context.MODE_PRIVATE, null);
        cur_ads_name = "b3";
        Cursor c = db.rawQuery("SELECT ads_name,ads_id,ads_type,ads_stat FROM master_ads where ads_name ='"+cur_ads_name+"' ORDER BY id ASC", null);
        if (c.moveToFirst()) {
            // When several rows share the name, the loop keeps the values of the last one in id
            // order; with no row the defaults stay and no ad is loaded.
            do {
                cur_ads_id = ""+c.getString(1);
                cur_ads_type = ""+c.getString(2);
                cur_ads_stat = ""+c.getString(3);
            } while (c.moveToNext());
        }
        c.close();
        // A banner is added only when the row has stat Y, type FB and an id read from the table
        // rather than the 0000 default.
        if(cur_ads_stat.equals("Y")&&cur_ads_type.equals("FB")&&!cur_ads_id.equals("0000")){
            loadAds(cur_ads_id);
        }
    }

    private String getStringFromResourcesByName(String stringName){
        String mPackageName = getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException rather than returning null.
        int resId = getResources().getIdentifier(stringName , "string", mPackageName);
        return getString(resId);
    }
    public void loadAds(String PID) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);

        adView = new AdView(this, PID, AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
    }

    public void shareApp() {
        // The shared text is the store page for this app's package name, and the subject is the
        // app_name string followed by a download hint.
        String word = "http://play.google.com/store/apps/details?id="+getPackageName();
        String shareBody = this.getResources().getString(R.string.app_name);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody+" (Open it in Google Play Store to Download the Application)");
        sendIntent.putExtra(Intent.EXTRA_TEXT, word);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public void watchYoutubeVideo(String id){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        intent.putExtra("finish_on_ended",true);

        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));

        // When no installed app handles the vnd.youtube URI, startActivity throws
        // ActivityNotFoundException and the same video id is opened as a web URL instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(webIntent);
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
        // The ad view, if one was created, is destroyed before the database opened in onCreate is
        // closed.
        db.close();
        super.onDestroy();
    }
}
