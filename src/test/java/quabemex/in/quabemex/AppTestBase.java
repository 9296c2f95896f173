package quabemex.in.quabemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabemex.in.quabemex.Authentication.User;
import quabemex.in.quabemex.Authentication.UserLocalStore;

/**
 * Starts the stand-in server (stubs/backend.py) once, points the app's server setting at it, and
 * drives screens the way the app joins them: the next screen is built from the Intent the app
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static Process backend;
    static int port;
    /**
     * Lists are keyed by mobile in the order printed. The reader thread and otp() share them under
     * the map's own lock.
     */
    static final Map<String, List<String>> otps = new HashMap<>();
    static final Random random = new Random();
    Application app;

    @Before
    public void pointAppAtBackend() throws Exception {
        startBackendOnce();
        // Reset before every test because silentServer points the property elsewhere.
        System.setProperty("quabemex.server", "http://127.0.0.1:" + port);
        app = RuntimeEnvironment.getApplication();
    }

    static synchronized void startBackendOnce() throws Exception {
        // backend is static and the method synchronized, so one backend process serves the whole
        // run.
        if (backend != null) {
            return;
        }
        backend = new ProcessBuilder("python3", "stubs/backend.py", "0").redirectErrorStream(true).start();
        // The hook ends the backend when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream(), StandardCharsets.UTF_8));
        // This blocks until the backend prints its first line, "listening on <port>", so the port
        // is known before any test runs.
        port = Integer.parseInt(out.readLine().replace("listening on ", "").trim());
        // Keeps reading the merged output so the pipe is drained. Only lines matching the OTP
        // pattern are kept.
        Thread reader = new Thread(() -> {
            Pattern otpLine = Pattern.compile("OTP for (\\S+): (\\d+)");
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    Matcher m = otpLine.matcher(line);
                    if (m.matches()) {
                        synchronized (otps) {
                            otps.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(m.group(2));
                            otps.notifyAll();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so it does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The n-th OTP (from 0) the stand-in sent to that mobile, waiting for it to be printed. */
    static String otp(String mobile, int n) throws InterruptedException {
        // The deadline is 10 s. The 100 ms wait wakes the loop to check it even if no OTP arrives.
        long deadline = System.nanoTime() + 10_000_000_000L;
        synchronized (otps) {
            // n counts from 0, so the list must hold more than n entries.
            while (otps.getOrDefault(mobile, new ArrayList<>()).size() <= n) {
                if (System.nanoTime() > deadline) {
                    fail("no OTP number " + n + " for " + mobile);
                }
                otps.wait(100);
            }
            return otps.get(mobile).get(n);
        }
    }

    static String newMobile() {
        // Always 10 characters, for example 42 gives "9000000042", so the mobile passes the app's
        // length check.
        return "9" + String.format("%09d", random.nextInt(1_000_000_000));
    }

    /** A JSON POST straight to the stand-in, for setting up what a test starts from. */
    static JSONObject post(String path, String... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        // Arguments come in key, value pairs. An odd count throws at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above throws here instead of returning a body.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A user signed up and verified on the stand-in (password "secret1"), not logged in here. */
    static JSONObject registeredUser() throws Exception {
        String mobile = newMobile();
        post("/signup", "name", "Asha", "email", mobile + "@mail.test", "mobile", mobile, "password", "secret1");
        // The mobile is fresh, so OTP number 0 is the one sent for this sign-up.
        return post("/verify", "mobile", mobile, "otp", otp(mobile, 0)).getJSONObject("user");
    }

    /** A registered user stored in the app as logged in, the way the OTP screens store one. */
    JSONObject loggedInUser() throws Exception {
        JSONObject u = registeredUser();
        UserLocalStore store = new UserLocalStore(app);
        // The password "a" matches what Login stores for a user.
        store.storeUserData(new User(u.getString("name"), u.getString("mobile"), "a", "", u.getString("email"),
                u.getString("remember_digest"), u.getString("id")));
        store.setUSerLoggedin(true);
        return u;
    }

    /** A Honda City of that user, created on the stand-in. */
    static JSONObject vehicleOf(JSONObject user) throws Exception {
        return post("/vehicles", "user_id", user.getString("id"), "manufacturer_id", "1", "model", "City",
                "registration_number", "MH12AB1234", "remember_digest", user.getString("remember_digest"))
                .getJSONObject("vehicle");
    }

    /**
     * Points the app at a server that takes one request and never answers it, giving up after two
     * seconds; the flag turns true just before it gives up.
     */
    static AtomicBoolean silentServer() throws Exception {
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        AtomicBoolean gaveUp = new AtomicBoolean();
        Thread silent = new Thread(() -> {
            // Accepts one connection and never answers it. The socket closes only after the flag
            // is set, so a client that fails on the close already sees gaveUp true.
            try (ServerSocket s = server; Socket connection = s.accept()) {
                Thread.sleep(2000);
                gaveUp.set(true);
            } catch (Exception ignored) {
            }
        });
        silent.setDaemon(true);
        silent.start();
        // Only later Server.url calls see this port. The next test's @Before points back at the
        // backend.
        System.setProperty("quabemex.server", "http://127.0.0.1:" + server.getLocalPort());
        return gaveUp;
    }

    /**
     * Recreates a list screen while its list is still loading (its load waits in the app's task
     * queue behind one held task): the old instance's spinner goes at once and its load is
     * dropped, and the new instance loads the list again.
     */
    static <T extends Activity> void recreateWhileLoading(Class<T> type, Intent intent, int listId)
            throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so the screen's load queues behind this task
        // until the latch opens.
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            ListView oldList = (ListView) screen.get().findViewById(listId);
            // Taken right after setup, this is the spinner of the pending load.
            Dialog spinner = ShadowDialog.getLatestDialog();
            screen.recreate();
            assertFalse(spinner.isShowing());
            // Released only after recreate, so the old instance's load cannot finish before it is
            // dropped.
            held.countDown();
            ListView newList = (ListView) screen.get().findViewById(listId);
            idleUntil(() -> newList.getAdapter() != null);
            assertNull(oldList.getAdapter());
        } finally {
            // Opens the latch even if an assertion failed, so later tasks are not left blocked. A
            // second countDown does nothing.
            held.countDown();
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Runs 10 ms of main-looper time for posted results, then sleeps for real to let
            // background threads move on. Gives up after 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The Intent of the next screen the app started, waiting for it, checked to open that screen. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the Intent, so each call takes the next started screen
        // in turn.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the next screen the app started, as the app started it. */
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // The app's own Intent is used, so the extras arrive as the app sent them.
        return start(screen, started(screen));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
