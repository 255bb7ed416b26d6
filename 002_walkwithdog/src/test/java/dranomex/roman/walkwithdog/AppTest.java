package dranomex.roman.walkwithdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import dranomex.roman.walkwithdog.Activities.LoginActivity;
import dranomex.roman.walkwithdog.Activities.MainActivity;
import dranomex.roman.walkwithdog.Utilities.Authentication;
import dranomex.roman.walkwithdog.Utilities.Utility;

/**
 * Starts the app's screens as it joins them, against the service running on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Registers a new user with the password "pw" and returns its name. */
    protected static String newUser() {
        String name = "a" + System.nanoTime();
        JsonObject json = new JsonObject();
        json.addProperty("username", name);
        json.addProperty("email", name + "@test");
        json.addProperty("password", Utility.getInstance().hashPassword("pw"));
        assertEquals("{\"result\":\"success\"}", Authentication.getInstance().performJson(json, "register"));
        return name;
    }

    protected static int idOf(String name) {
        JsonObject json = new JsonObject();
        json.addProperty("username", name);
        json.addProperty("password", Utility.getInstance().hashPassword("pw"));
        String reply = Authentication.getInstance().performJson(json, "login");
        return Integer.parseInt(reply.replaceAll("\\D", ""));
    }

    /**
     * The app's tasks run one after another: once a last one has run, every reply of this test is
     * handed to the screens here, so none lands in the next test.
     */
    @After
    public void tasksEnd() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's tasks back, as a slow server would, until the latch is counted down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch slow = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return slow;
    }

    /** Runs the main looper until the condition holds, while the app's tasks talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, started as Android would start it. */
    protected static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs the user in as the login screen stores it, grants the location, and starts the app up
     * to the main screen.
     */
    protected static MainActivity mainScreenOf(String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_login", 0).edit()
                .putBoolean("user_login", true).putInt("user_id", idOf(name)).commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        return started(MainActivity.class);
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
