/*
 * Client side of the backend process that every test shares. start launches it once per JVM as a
 * Java source file and, on later calls, only resets its state, so tests run in any order against a
 * fresh backend. call sends every request as a POST to the fixed host; setting, pay, state,
 * balance and order are thin wrappers over it. until and settle pump the main looper so that
 * background answers reach the activities, and signIn writes the user the screens read.
 */
package com.king.playvipclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' side of the backend stand-in: starts it in its own JVM once, and makes the tests'
 * own calls on it (start over, change a setting, mark an order paid, read its state).
 */
final class StandIn {
    /**
     * Kept only so the shutdown hook can stop the process; on a reuse run it stays null, and the
     * backend is left running.
     */
    private static Process server;

    /** Starts the stand-in afresh, with the user signed in and the minimum that Home_Activity loads. */
    static synchronized void start() throws Exception {
        // Sign-in and the minimum are written before every test, because tests change both.
        signIn();
        Home_Activity.add_validation = 100;
        // Anything already accepting connections on local port 443 counts as the running backend,
        // and it is reset instead of relaunched.
        if (listening()) {
            call("/standin/reset");
            return;
        }
        File base = new File(System.getProperty("user.dir"));
        // Runs the backend with this JVM's own java launcher in source-file mode, passing its
        // settings file and keystore; all output goes to target/backend/standin.log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/backend/BackendStandIn.java", "stubs/backend/settings.properties", "target/backend/keystore.p12")
                .directory(base).redirectErrorStream(true).redirectOutput(new File(base, "target/backend/standin.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            // Gives up after 60 seconds, or at once if the process dies, polling every 200 ms.
            if (System.currentTimeMillis() > end || !server.isAlive()) throw new IllegalStateException("backend stand-in did not start");
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            // Only a TCP connect with a 500 ms timeout; no request is sent.
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        // Codes of 400 and above are read from the error stream, so a failing answer returns its
        // body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void setting(String key, String value) throws Exception {
        call("/standin/settings?" + key + "=" + value);
    }

    static void pay(String orderId, String type) throws Exception {
        // The type parameter is omitted when type is null.
        call("/standin/pay?order_id=" + orderId + (type == null ? "" : "&type=" + type));
    }

    static JSONObject state() throws Exception {
        return new JSONObject(call("/standin/state"));
    }

    static int balance(String user) throws Exception {
        JSONArray wallets = state().getJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.getJSONObject(i).getString("user").equals(user)) return wallets.getJSONObject(i).getInt("balance");
        }
        // A user with no wallet reads as 0, so a balance of 0 also covers "never credited".
        return 0;
    }

    static JSONObject order(String id) throws Exception {
        JSONArray orders = state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) return orders.getJSONObject(i);
        }
        return null;
    }

    /** The user that the screens read from the "id" preferences. */
    private static void signIn() {
        // commit writes synchronously, so activities built right after see the user.
        RuntimeEnvironment.getApplication().getSharedPreferences("id", Context.MODE_PRIVATE).edit()
                .putString("id", "7").putString("name", "Asha").putString("mob", "9876543210").commit();
    }

    /** Runs the main looper until done holds, as the answers of the stand-in arrive. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Checks the condition after every idle, with 20 ms between rounds and a 20 second limit
        // that fails the test.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets answers that should not change anything arrive. */
    static void settle() throws InterruptedException {
        // Always runs the full 1.5 seconds; used before checking that something did not happen, so
        // a late answer has time to show.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String snackbar(Activity activity) {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen, which lets until poll for one.
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
