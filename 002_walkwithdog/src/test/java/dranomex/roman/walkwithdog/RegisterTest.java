/*
 * Registers through the login screen's registration form. It checks the accepted case, where the
 * form closes and the same name and password then sign in to the main screen, and the refused
 * cases: a name already in use and a blank e-mail field.
 */
package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import dranomex.roman.walkwithdog.Activities.LoginActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Activities.RegisterActivity;

/** Registering from the login screen. */
public class RegisterTest extends AppTest {

    /**
     * Opens registration from the given login screen, fills name, e-mail and password, and presses
     * Register. It returns without waiting because each caller waits for a different outcome.
     */
    private static RegisterActivity register(LoginActivity login, String name, String email, String password) {
        login.findViewById(R.id.buttonShowRegistration).performClick();
        RegisterActivity register = started(RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.editTextRegisterUsername, name);
        type(form, R.id.editTextRegisterEmail, email);
        type(form, R.id.editTextRegisterPassword, password);
        register.findViewById(R.id.buttonRegister).performClick();
        return register;
    }

    @Test
    public void newUserRegistersThenLogsIn() throws Exception {
        // A nanoTime suffix makes the name new to the service on each run.
        String name = "r" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = register(login, name, name + "@test", "secret");
        // The form finishes only after the service accepts the registration, which happens later
        // than the click.
        waitFor(() -> register.isFinishing());

        type(login.getWindow().getDecorView(), R.id.editTextLoginUsername, name);
        type(login.getWindow().getDecorView(), R.id.editTextLoginPassword, "secret");
        login.findViewById(R.id.buttonSignIn).performClick();
        // The login screen finishing and MainActivity starting together show that sign-in
        // succeeded.
        waitFor(() -> login.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void takenNameShowsExistsAndEmptyFieldIsMarked() throws Exception {
        String name = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The name is taken, but the e-mail is fresh, so only the name clashes.
        RegisterActivity taken = register(login, name, "new" + name + "@test", "pw");
        String exist = taken.getString(R.string.message_register_exist);
        waitFor(() -> exist.equals(text(taken.getWindow().getDecorView(), R.id.textViewRegisterStatus)));
        // On a clash the status line shows the exists message and the form stays open.
        assertFalse(taken.isFinishing());

        // The e-mail here is a single space, which must count as empty. The filled-in username
        // must get no error.
        RegisterActivity empty = register(login, "someone", " ", "pw");
        EditText email = (EditText) empty.findViewById(R.id.editTextRegisterEmail);
        assertEquals(empty.getString(R.string.error_field_required), email.getError().toString());
        assertNull(((EditText) empty.findViewById(R.id.editTextRegisterUsername)).getError());
    }
}
