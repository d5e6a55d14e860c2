package com.ralvizo.hejing;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each test gets its own server stand-in on a free port of 127.0.0.1, a fresh EventBus, the
 * update flag cleared and clicks enabled (statics outlive a Robolectric test).
 */
public abstract class AppTestBase {
    protected AppServer server;
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private HttpServer odd;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0, new PrintStream(console, true, "UTF-8"));
        System.setProperty(ApiClient.SERVER_PROPERTY, server.baseUrl());
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BaseApplication.needUpdate = false;
        // ButterKnife turns clicks back on from a message that a test's end may have dropped
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    @After
    public void stopServer() {
        server.stop();
        if (odd != null) {
            odd.stop(0);
        }
    }

    /**
     * Points the app at a server on 127.0.0.1 whose every answer is a success carrying this data.
     */
    protected void answerEverythingWith(String data) throws IOException {
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] body = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        odd.start();
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + odd.getAddress().getPort() + "/");
    }

    /**
     * Runs the main looper, with time moving, until the condition holds (answers come from
     * other threads).
     */
    protected static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400 && !condition.call(); i++) {
                step();
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A private field of the object's own class.
     */
    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets requests in flight finish and their answers arrive.
     */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    private static void step() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected String lastCaptcha(String phone) {
        Matcher matcher = Pattern.compile("captcha for " + phone + ": (\\d+)").matcher(console.toString());
        String captcha = null;
        while (matcher.find()) {
            captcha = matcher.group(1);
        }
        return captcha;
    }

    /**
     * Logs a phone in at the server, as LoginActivity does, and stores the user.
     */
    protected User loginAs(String phone) throws Exception {
        call("GET", "get-phone-captcha?phone=" + phone, null);
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("captcha", lastCaptcha(phone));
        User user = new Gson().fromJson(call("POST", "user/login", body.toString()).get("data"), User.class);
        PreferenceStore.getInstance().saveUser(user);
        return user;
    }

    protected JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
