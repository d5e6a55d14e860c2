package com.ralvizo.hejing.net;

/**
 * Answer of one ApiClient request, delivered on the main thread: the server's data as JSON text,
 * or an error code that ErrorMessages names.
 */
public interface ResultCallback {
    void onResult(String data);

    void onError(int code);
}
