/*
 * Signs a user in with a username and password, and skips the form when a login was remembered.
 * onCreate checks the "user_login" flag in the "user_login" SharedPreferences file; if it is set,
 * it opens MainActivity, finishes and restores the stored user id into the User singleton.
 * Otherwise the sign-in button or the keyboard action calls attemptLogin, which checks
 * connectivity and non-empty fields and then starts UserLoginTask. That task sends the username
 * and the hashed password to the "login" request. On "success" it stores the flag and the id, sets
 * the id on User and opens MainActivity as the start of a new task. A non-null loginTask blocks a
 * second attempt, and showProgress switches between the form and the spinner while the request
 * runs.
 */
package dranomex.roman.walkwithdog.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dranomex.roman.walkwithdog.Dialogs.NoConnectionDialog;
import dranomex.roman.walkwithdog.Entities.User;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Login Activity which contains fields for user authentication and link to register activity.
 * If user was already logged in, he is moved to main activity.
 *
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Non-null while a login request is running; attemptLogin returns early in that state.
     */
    private UserLoginTask loginTask = null;
    private EditText editTextUserName;
    private EditText editTextPassword;
    private View loginFormView;
    private View progressView;
    /**
     * Application context, set in onCreate and used to start MainActivity from the task.
     */
    private static Context context;
    /**
     * Preferences holding the "user_login" flag and the "user_id" int; returned by
     * getSharedPreferences(), which gives null before any onCreate.
     */
    private static SharedPreferences login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editTextUserName = (EditText) findViewById(R.id.editTextLoginUsername);
        editTextPassword = (EditText) findViewById(R.id.editTextLoginPassword);
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom login action or IME_NULL, the Enter key, submits the form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button buttonRegister = (Button) findViewById(R.id.buttonShowRegistration);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        context=getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        login= context.getSharedPreferences("user_login", 0);
        // A remembered login skips the form; the stored id defaults to 0 when missing.
        if (login.getBoolean("user_login", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            int id = login.getInt("user_id", 0);
            User user = User.getInstance();
            user.setId(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static SharedPreferences getSharedPreferences() {
        return login;
    }

    /**
     * Directs user to register page.
     */
    private void register() {
        Intent register = new Intent(this, RegisterActivity.class);
        startActivity(register);
    }

    /**
     * Checks if provided user data are valid
     */
    private void attemptLogin() {
        // Ignores taps while a request is already running, so only one login is sent at a time.
        if (loginTask != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline, only the no-connection dialog is shown and no fields are checked.
        if(!Utility.getInstance().isOnline(cm)){
            NoConnectionDialog noConnectionDialog= new NoConnectionDialog();
            noConnectionDialog.show(getFragmentManager(),"a");
        }else{
            // Reset errors.
            editTextUserName.setError(null);
            editTextPassword.setError(null);

            // Store values at the time of the login attempt.
            String userName = editTextUserName.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();
            boolean cancel = false;
            View focusView = null;


            // Check if the user entered a user name.
            if (TextUtils.isEmpty(userName)) {
                editTextUserName.setError(getString(R.string.error_field_required));
                focusView = editTextUserName;
                cancel = true;
            }

            // Check if the user entered a password.
            if (TextUtils.isEmpty(password)) {
                editTextPassword.setError(getString(R.string.error_field_required));
                focusView = editTextPassword;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus a
                // form field with an error.
                focusView.requestFocus();
            } else {
                // The form is hidden until onPostExecute or onCancelled calls showProgress(false).
                showProgress(true);
                loginTask = new UserLoginTask(userName, password);
                loginTask.execute("");
            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both right away and when the animation ends, so each view ends in
            // the right state whichever fires last.
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {

        private final String userName;
        private final String password;

        UserLoginTask(String userName, String password) {
            this.userName = userName;
            // The password is hashed when the task is built, so only the hash is kept in the task
            // and sent.
            this.password = Utility.getInstance().hashPassword(password);
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                JsonObject json= new JsonObject();
                json.addProperty("username",userName);
                json.addProperty("password",password);
                // Sends {"username": ..., "password": hash} to the "login" request; any exception
                // gives null, which shows the login error.
                result = Authentication.getInstance().performJson(json, "login");

            } catch (Exception e) {
                e.printStackTrace();
                // A failure is returned as null, which shows the login error.
                result=null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Clears the task and restores the form first, so the user can retry after any
            // outcome.
            loginTask = null;
            showProgress(false);
            if(success == null){
                TextView status= (TextView) findViewById(R.id.textViewLoginStatus);
                status.setText(LoginActivity.this.getResources().getString(R.string.message_login_error));
            }else{
                JsonParser parser = new JsonParser();
                JsonObject result= parser.parse(success).getAsJsonObject();
                // A "result" of "success" logs in, "error" shows the wrong-user message, and any
                // other value shows the generic login error.
                if(result.get("result").getAsString().equals("success")) {
                    Intent intent = new Intent(LoginActivity.context, MainActivity.class);
                    // Clearing the task means back from MainActivity does not return to this
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    // The id arrives as a string, e.g. "42" becomes 42, and it is saved with the
                    // flag so the next launch skips the form.
                    int userId= Integer.parseInt(result.get("id").getAsString());
                    SharedPreferences.Editor ed = login.edit();
                    ed.putBoolean("user_login", true);
                    ed.putInt("user_id", userId);
                    // commit() writes the preferences synchronously before the id is set on the
                    // User singleton.
                    ed.commit();
                    User.getInstance().setId(userId);
                }else if(result.get("result").getAsString().equals("error")){
                    TextView status= (TextView) findViewById(R.id.textViewLoginStatus);
                    status.setText(LoginActivity.this.getResources().getString(R.string.message_login_wrong_user));
                }else{
                    TextView status= (TextView) findViewById(R.id.textViewLoginStatus);
                    status.setText(LoginActivity.this.getResources().getString(R.string.message_login_error));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the guard and shows the form again when the task is cancelled.
            loginTask = null;
            showProgress(false);
        }
    }
}
