/*
 * Shows a fixed about screen whose toolbar up arrow behaves like the back key.
 */
package dranomex.roman.walkwithdog.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import dranomex.roman.walkwithdog.R;

/**
 * Shows the app's name and what it does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.title_activity_about));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back to whichever screen opened this one rather than to a fixed parent.
        // Returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
