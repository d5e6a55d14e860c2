/*
 * Every request follows the same path. A public method hands off to the shared thread pool;
 * execute builds the address, opens the connection, writes any body, reads the answer and unwraps
 * the envelope; deliver then posts the outcome to the main thread, where it is dropped if the
 * bound activity is gone. upload differs only in building its multipart body on the worker thread
 * before calling execute. Instances hold nothing but the activity, and the pool and handler are
 * shared by all of them.
 */
package com.ralvizo.hejing.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's server. Paths are Constant's relative ones; the base address is the
 * server_url resource, or the system property hejing.server when set. Requests run off the main
 * thread; the answer's envelope {code, msg, data} is unwrapped and data, as JSON text, or the
 * error code reaches the callback on the main thread.
 */
public class ApiClient {
    public static final String SERVER_PROPERTY = "hejing.server";

    /**
     * Cached pool: each request takes an idle or new thread, so several requests run at once and
     * their answers may arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created when the class loads; all answers from every client are posted through it to the
     * main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Checked only when an answer is delivered; with null, answers are always delivered.
     */
    private final Activity activity;

    private ApiClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * A client whose answers are dropped once the given activity is destroyed; null for none.
     */
    public static ApiClient forActivity(Activity activity) {
        return new ApiClient(activity);
    }

    public void get(String url, ResultCallback callback) {
        get(url, callback, true);
    }

    /**
     * withUser: whether the stored user's id goes with the request.
     */
    public void get(String url, ResultCallback callback, boolean withUser) {
        send("GET", url, null, null, callback, withUser);
    }

    public void post(String url, ResultCallback callback) {
        // An empty string still counts as a body, so the request goes out with the JSON content
        // type and zero bytes.
        post(url, "", callback);
    }

    public void post(String url, String json, ResultCallback callback) {
        send("POST", url, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), callback, true);
    }

    /**
     * Sends the file as the multipart field "file".
     */
    public void upload(final String url, final File file, final ResultCallback callback) {
        // The boundary is taken from the clock, so uploads started in different milliseconds use
        // different separators.
        final String boundary = "----hejing" + System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The whole file is read into memory, between the part header and the closing
                // boundary, before execute sends it.
                byte[] body;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    body = out.toByteArray();
                } catch (IOException e) {
                    // A failure to read the file reaches the callback as BAD_ANSWER, since nothing
                    // has been sent yet.
                    deliver(callback, null, ErrorMessages.BAD_ANSWER);
                    return;
                }
                // Called directly because this already runs on a pool thread; the user id is
                // always attached.
                execute("POST", url, "multipart/form-data; boundary=" + boundary, body, callback, true);
            }
        });
    }

    private void send(final String method, final String url, final String contentType, final byte[] body,
                      final ResultCallback callback, final boolean withUser) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, contentType, body, callback, withUser);
            }
        });
    }

    private void execute(String method, String path, String contentType, byte[] body, ResultCallback callback, boolean withUser) {
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address(path, withUser)).openConnection();
            // Timeouts are in milliseconds, 10 s to connect and 20 s for each read; hitting either
            // throws an IOException and is reported as NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Status 400 and above read the error stream, so a server error that still carries an
            // envelope reports its own code; with no body the text stays empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, answer);
                in.close();
            }
            connection.disconnect();
            text = answer.toString("UTF-8");
        } catch (IOException e) {
            deliver(callback, null, ErrorMessages.NETWORK);
            return;
        }
        try {
            // An empty or non-object answer, or one without a numeric code, throws here and is
            // reported as BAD_ANSWER. For example, empty text parses to JSON null, and
            // getAsJsonObject then throws.
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            JsonElement data = envelope.get("data");
            if (code == 0) {
                // Data is passed on as JSON text; a success without data gives an empty string,
                // which is still non-null and so still goes to onResult.
                deliver(callback, data == null ? "" : data.toString(), 0);
            } else {
                // Any non-zero code goes to onError unchanged, whether or not ErrorMessages has
                // text for it.
                deliver(callback, null, code);
            }
        } catch (RuntimeException e) {
            deliver(callback, null, ErrorMessages.BAD_ANSWER);
        }
    }

    /**
     * Constant's paths end in '?' or '&', or carry their own parameters; the common ones follow.
     */
    private static String address(String path, boolean withUser) {
        // Example: with stored userId 7, path user/devices gives
        // base/user/devices?os=android&userid=7; path a?x=1 gets &os=android; a path ending in ?
        // or & gets the parameters directly.
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = BaseApplication.getInstance().getString(R.string.server_url);
        }
        // A slash is added after the base only when the base does not already end in one.
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base : base + "/").append(path);
        if (!path.contains("?")) {
            url.append('?');
        } else if (!path.endsWith("?") && !path.endsWith("&")) {
            url.append('&');
        }
        url.append("os=android");
        // When withUser is false the parameter is left off, even if a user is stored.
        User user = PreferenceStore.getInstance().getUser();
        if (withUser && user != null && user.getUserId() > 0) {
            url.append("&userid=").append(user.getUserId());
        }
        return url.toString();
    }

    private void deliver(final ResultCallback callback, final String data, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; an answer for a destroyed activity is dropped silently,
                // so neither callback method runs.
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                // A non-null data string signals success; the code is used only when data is null.
                if (data != null) {
                    callback.onResult(data);
                } else {
                    callback.onError(code);
                }
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops at end of stream, when read returns -1; neither stream is closed here.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
