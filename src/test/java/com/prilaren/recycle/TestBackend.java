package com.prilaren.recycle;

import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;

/** Test helper: the backend stand-in on the app's ports, and waiting for the app's network work. */
final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the stand-in in-process, unless one already runs on this machine (stubs/start). */
    static synchronized BackendServer start() throws Exception {
        if (server == null && !listening(Integer.parseInt(BuildConfig.API_PORT))) {
            server = new BackendServer(Integer.parseInt(BuildConfig.API_PORT), Integer.parseInt(BuildConfig.FILE_PORT));
            server.start();
        }
        return server;
    }

    /** Starts Debian's mosquitto (loopback only, as it runs with no config) on the MQTT port unless a broker listens there (.ci/run starts one). */
    static void startBroker() throws Exception {
        int port = Integer.parseInt(BuildConfig.MQTT_PORT);
        if (!listening(port)) {
            new ProcessBuilder("mosquitto", "-d", "-p", String.valueOf(port)).inheritIO().start().waitFor();
            for (int i = 0; i < 50 && !listening(port); i++) {
                Thread.sleep(100);
            }
        }
    }

    /** The SMS code the stand-in last sent to the phone; asks the running one for a new code otherwise. */
    static String smsCode(String phone, String scene) throws Exception {
        if (server != null) {
            return server.getLastSmsCode(phone);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BuildConfig.BASE_URL + "/prilaren/recycle/sms/sendVerifyCode?phone="
                + phone + "&scene=" + scene).openConnection();
        c.setRequestMethod("POST");
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("result").get("code").getAsString();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a list's tab, again about every second, until the condition holds: the first tab's answer may land after the click. */
    static void awaitTab(final android.view.View tab, final Callable<Boolean> shown) throws Exception {
        final int[] polls = {0};
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean done = shown.call();
                if (!done && polls[0]++ % 50 == 0) {
                    tab.performClick();
                }
                return done;
            }
        });
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
