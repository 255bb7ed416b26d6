/*
 * Drives the login screen under Robolectric against the running service. A good login finishes the
 * screen, starts the main screen and stores the login flag and user id in the "user_login"
 * preferences. A stored login skips the form, and a wrong password leaves the screen open with a
 * status message. Empty fields show required errors, and an offline attempt shows a dialog. The
 * tests type into the fields, trigger sign-in, then run the main looper until the background
 * task's reply has been applied.
 */
package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dranomex.roman.walkwithdog.Activities.LoginActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Entities.User;

/** Logging in. */
public class LoginTest extends AppTest {

    private static void signIn(Activity login, String name, String password) {
        type(login.getWindow().getDecorView(), R.id.editTextLoginUsername, name);
        type(login.getWindow().getDecorView(), R.id.editTextLoginPassword, password);
        // Clicking the button starts the same attempt that the keyboard action starts.
        login.findViewById(R.id.buttonSignIn).performClick();
    }

    @Test
    public void registeredUserLogsInAndIsRemembered() throws Exception {
        String name = newUser();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editTextLoginUsername, name);
        EditText password = (EditText) login.findViewById(R.id.editTextLoginPassword);
        password.setText("pw");
        // the keyboard's action key, labelled and sent as the field gives it
        assertEquals(login.getString(R.string.action_sign_in), password.getImeActionLabel().toString());
        // Sending the field's own action id submits the form the way the keyboard key does,
        // without touching the button.
        password.onEditorAction(password.getImeActionId());
        // The login screen finishing is the sign of success, and waitFor keeps the looper running
        // until it does.
        waitFor(() -> login.isFinishing());

        started(MainActivity.class);
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("user_login", 0);
        assertTrue(stored.getBoolean("user_login", false));
        // idOf logs in again to get the id that the server assigned.
        assertEquals(idOf(name), stored.getInt("user_id", 0));
        assertEquals(idOf(name), User.getInstance().getId());
    }

    @Test
    public void storedLoginSkipsTheForm() throws Exception {
        String name = newUser();
        // mainScreenOf stores the login and starts the login screen. started then asserts that the
        // login screen went straight on to MainActivity.
        mainScreenOf(name);
        assertEquals(idOf(name), User.getInstance().getId());
    }

    @Test
    public void wrongPasswordShowsWrongUser() throws Exception {
        String name = newUser();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, name, "wrong");
        String wrong = login.getString(R.string.message_login_wrong_user);
        waitFor(() -> text(login.getWindow().getDecorView(), R.id.textViewLoginStatus).equals(wrong));
        // A wrong password leaves the user on the login screen.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRequiredAndOfflineShowsDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A name of spaces is trimmed to empty, so both fields report as required.
        signIn(login, "  ", "");
        String required = login.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) login.findViewById(R.id.editTextLoginUsername)).getError().toString());
        assertEquals(required, ((EditText) login.findViewById(R.id.editTextLoginPassword)).getError().toString());

        offline();
        // No dialog exists yet, so the one found below must come from the offline attempt.
        assertNull(ShadowDialog.getLatestDialog());
        signIn(login, "someone", "pw");
        // Runs the posted work so that the dialog is actually shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonNoInternetOk));
    }
}
