/*
 * Wraps the blocking HttpRequest.get and HttpRequest.post calls. Each request starts its own
 * thread and runs the call there. The result, null on failure, is then posted to the main looper,
 * so the callback may touch views.
 */
package org.zalronia.fangewords.Tools.Data;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs HttpRequest on a worker thread and hands the answer (null on failure) to the callback on
 * the main thread.
 */
public class HttpRequestAsync {

    public interface Callback {
        void onResponse(String response);
    }

    public static void get(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(HttpRequest.get(url), callback);
            }
        }).start();
    }

    public static void post(final String url, final String postString, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(HttpRequest.post(url, postString), callback);
            }
        }).start();
    }

    /**
     * A new main-looper Handler is made for each delivery. The callback runs later on the main
     * thread, and a null callback fails there rather than on the worker thread.
     */
    private static void deliver(final String response, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
