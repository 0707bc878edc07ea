package sytanix.kannada.old.songs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: opens the list of the app's category, titled with the app's name.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, Main2Activity.class);
        i.putExtra("category", getString(R.string.category));
        i.putExtra("app_title", getString(R.string.app_name));
        startActivity(i);
        // Finishing here means Back from the list leaves the app rather than returning to this
        // screen, which shows nothing.
        finish();
    }
}
