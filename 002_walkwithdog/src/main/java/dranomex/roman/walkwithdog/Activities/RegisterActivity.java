/*
 * Validates the three fields, hashes the password and posts a "register" request on an AsyncTask,
 * then handles the reply on the main thread. A single task field blocks repeat submissions until
 * the reply or a cancellation clears it. The reply's "result" word decides the outcome: "success"
 * shows a toast and closes the screen, "exist" shows a message, and a missing reply or any other
 * word shows a server error in the status text.
 */
package dranomex.roman.walkwithdog.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dranomex.roman.walkwithdog.Dialogs.NoConnectionDialog;
import dranomex.roman.walkwithdog.R;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Register Activity with user name, e-mail and password of a new account. Success returns to the
 * login screen.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Non-null while a registration is in flight. It is cleared in both onPostExecute and
     * onCancelled, so a new attempt is possible after either.
     */
    private UserRegisterTask registerTask = null;
    private EditText editTextUserName;
    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        editTextUserName = (EditText) findViewById(R.id.editTextRegisterUsername);
        editTextEmail = (EditText) findViewById(R.id.editTextRegisterEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextRegisterPassword);

        Button buttonRegister = (Button) findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
    }

    /**
     * Checks that every field is filled, then sends the registration.
     */
    private void attemptRegister() {
        // A second tap while a request is pending is ignored, so the same account is never sent
        // twice at once.
        if (registerTask != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline, only the dialog appears. No field is checked and no request is sent.
        if (!Utility.getInstance().isOnline(cm)) {
            NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
            // The dialog goes on the platform fragment manager, so getFragmentManager is used and
            // not the support one.
            noConnectionDialog.show(getFragmentManager(), "a");
        } else {
            // Reset errors.
            editTextUserName.setError(null);
            editTextEmail.setError(null);
            editTextPassword.setError(null);

            // Trimming makes whitespace-only input count as empty. A password with surrounding
            // spaces is therefore registered without them.
            String userName = editTextUserName.getText().toString().trim();
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();
            boolean cancel = false;
            // All three fields are checked before deciding, so every empty field shows its error
            // at once. Each check overwrites focusView, so focus goes to the last empty field: the
            // password if all three are empty.
            View focusView = null;

            if (TextUtils.isEmpty(userName)) {
                editTextUserName.setError(getString(R.string.error_field_required));
                focusView = editTextUserName;
                cancel = true;
            }
            if (TextUtils.isEmpty(email)) {
                editTextEmail.setError(getString(R.string.error_field_required));
                focusView = editTextEmail;
                cancel = true;
            }
            if (TextUtils.isEmpty(password)) {
                editTextPassword.setError(getString(R.string.error_field_required));
                focusView = editTextPassword;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                registerTask = new UserRegisterTask(userName, email, password);
                // The "" argument is not read by doInBackground. The task runs on AsyncTask's
                // default serial executor.
                registerTask.execute("");
            }
        }
    }

    /**
     * Represents an asynchronous registration of a new user.
     */
    public class UserRegisterTask extends AsyncTask<String, Void, String> {

        private final String userName;
        private final String email;
        private final String password;

        UserRegisterTask(String userName, String email, String password) {
            this.userName = userName;
            this.email = email;
            // Hashed as the login hashes it, so the new account can log in.
            this.password = Utility.getInstance().hashPassword(password);
        }

        @Override
        protected String doInBackground(String... params) {
            JsonObject json = new JsonObject();
            json.addProperty("username", userName);
            json.addProperty("email", email);
            json.addProperty("password", password);
            // Blocks on the network off the main thread and returns the reply body, or null.
            return Authentication.getInstance().performJson(json, "register");
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared before the reply is handled, so a failed attempt can be retried right away.
            registerTask = null;
            TextView status = (TextView) findViewById(R.id.textViewRegisterStatus);
            // null means the server could not be reached or answered with an error status.
            if (success == null) {
                status.setText(getResources().getString(R.string.message_server_error));
            } else {
                JsonObject result = new JsonParser().parse(success).getAsJsonObject();
                // The toast uses the application context so it stays visible after finish() closes
                // this screen and returns to the one that opened it.
                if (result.get("result").getAsString().equals("success")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_registered),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else if (result.get("result").getAsString().equals("exist")) {
                    status.setText(getResources().getString(R.string.message_register_exist));
                } else {
                    // Any other result word is reported the same way as an unreachable server.
                    status.setText(getResources().getString(R.string.message_server_error));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Without this, a cancelled task would leave the field set, and registerTask would
            // block every later attempt.
            registerTask = null;
        }
    }
}
