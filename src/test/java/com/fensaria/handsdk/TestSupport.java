/*
 * Gives each Robolectric test the state of a freshly started program, plus helpers for waiting on
 * asynchronous answers. fresh starts the SdkServer once per JVM and lets leftover HTTP threads
 * finish. It then drains the main looper, points both SDK layers' BASE_URL at the server, and
 * nulls singleton statics by reflection. Tests call it first in setUp, before building activities.
 * Answer records one callback from either SDK layer. idleUntil and await pump the main looper in a
 * polling loop, since anything posted to it runs only when it is idled.
 */
package com.fensaria.handsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.meltavio.mutisdk.library.game.SdkUrls;
import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.config.AppConfig;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.standin.SdkServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK server stand-in once, points the SDK at it, and gives each test a freshly started
 * program: the singletons a new process would not have are cleared.
 */
public final class TestSupport {
    /**
     * The field is static so one server serves the whole JVM; tests inspect its request log
     * through the reference fresh returns.
     */
    public static SdkServer server;

    private TestSupport() {
    }

    public static SdkServer fresh() {
        if (server == null) {
            server = SdkServer.start();
        }
        // Answers still on their way to the test before are delivered now, before its state goes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // This matches threads whose class is nested in AppHttpClient, identified by the "$"
            // in the binary class name.
            if (thread.getClass().getName().startsWith(AppHttpClient.class.getName() + "$")) {
                try {
                    // Each thread is given at most ten seconds; one still running after that is
                    // left alone and the reset goes on.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Idling after the joins runs whatever those threads posted, so late answers land on the
        // previous test's objects before its singletons are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Server-side payments fail until a test calls setPaid(true).
        server.setPaid(false);
        AppConfig.BASE_URL = server.getBaseUrl();
        SdkUrls.BASE_URL = server.getBaseUrl();
        UnityPlayer.messages.clear();
        SdkCache.getInstance().setUserId("");
        SdkCache.getInstance().setActivity(null);
        MainActivity.IsEnteredOnResumed = true;
        // Two classes named SdkHandler live in different packages, so the full names pick which
        // static field is cleared.
        clear(com.meltavio.mutisdk.library.game.SdkHandler.class, "instance", null);
        clear(com.meltavio.sdk.library.app.SdkHandler.class, "instance", null);
        clear(com.meltavio.sdk.library.app.AppInit.class, "appInit", null);
        clear(handsdkPlugin.class, "inst", null);
        // Primitive boolean statics are reset with false rather than null, because Field.set with
        // null on a primitive field throws IllegalArgumentException.
        clear(handsdkPlugin.class, "IsInit", false);
        clear(handsdkPlugin.class, "IsInPay", false);
        clear(com.meltavio.sdk.library.view.RealNameAuthViewHandler.class, "instance", null);
        clear(com.meltavio.sdk.library.view.other.OtherViewHandler.class, "instance", null);
        clear(com.meltavio.sdk.library.view.TXLivePlayerView.class, "instance", null);
        clear(com.meltavio.sdk.library.widget.FloatWindowManager.class, "mWindowManager", null);
        clear(com.meltavio.sdk.library.widget.FloatWindowManager.class, "smallWindowParams", null);
        clear(com.meltavio.sdk.library.widget.FloatWindowManager.class, "moveView", null);
        return server;
    }

    /** Base URL of a server on 127.0.0.1 that answers every request with 200 and a body that is no JSON. */
    public static String garbledServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into the returned URL;
        // this server is never stopped.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            // The declared length of 6 matches the six bytes written next; if they disagreed, the
            // response would be malformed.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        garbled.start();
        return "http://127.0.0.1:" + garbled.getAddress().getPort();
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works because every field named here is static. A wrong or renamed
            // field name surfaces as an IllegalStateException that fails the test.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records one answer of either SDK layer's callback. */
    public static class Answer implements com.meltavio.sdk.library.app.SdkResultCallBack,
            com.meltavio.mutisdk.library.game.SdkResultCallBack {
        public volatile Bundle bundle;
        public volatile Integer code;
        public volatile String msg;

        public void onSuccess(Bundle b) {
            bundle = b;
        }

        public void onFailture(int c, String m) {
            code = c;
            msg = m;
        }

        /**
         * The answer counts as done once either branch has fired; a success that delivers a null
         * Bundle is never seen as done.
         */
        public boolean done() {
            return bundle != null || code != null;
        }

        /** Runs the main looper until the answer came. */
        public Answer await() {
            if (!idleUntil(this::done)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so worker threads can progress, giving at most about 500 rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt stops waiting at once and reports false, after restoring the
                // interrupt flag.
                return false;
            }
        }
        return false;
    }
}
