/*
 * Fills the account screen from the shared User instance and sends no request of its own, so it
 * shows whatever that object holds when the screen opens. Fields that were never set are shown
 * empty.
 */
package dranomex.roman.walkwithdog.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;

/**
 * Shows the user's name, e-mail and registration date, as MainActivity loaded them into User.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.title_activity_account));

        // User is one object for the whole process, so this reads the same instance that other
        // screens fill.
        User user = User.getInstance();
        ((TextView) findViewById(R.id.textViewAccountUsername)).setText(user.getUsername());
        ((TextView) findViewById(R.id.textViewAccountEmail)).setText(user.getEmail());
        ((TextView) findViewById(R.id.textViewAccountRegistered)).setText(user.getRegistered());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back takes the user to the screen that opened this one, and true marks the up event as
        // handled.
        onBackPressed();
        return true;
    }
}
