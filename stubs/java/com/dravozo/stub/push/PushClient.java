/*
 * Stand-in for the push service SDK (client-id registration and message delivery), which can't be
 * had here. The app registers its listener with init(); the host side (a test, or whatever plays the
 * push server) hands a message to the app with deliver(), as the service would. Callbacks run on the
 * main thread.
 */
package com.dravozo.stub.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushClient {

    public interface Listener {
        void onClientId(String clientId);

        void onMessage(String taskId, String msgId, String payload);
    }

    private static Listener listener;
    private static String clientId;

    private PushClient() {
    }

    /** Registers the app; it gets its client id back. */
    public static synchronized void init(Context context, Listener l) {
        listener = l;
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        String id = clientId;
        post(() -> l.onClientId(id));
    }

    /** The host side delivering one message; false when no app has registered. */
    public static synchronized boolean deliver(String taskId, String msgId, String payload) {
        Listener l = listener;
        if (l == null) return false;
        post(() -> l.onMessage(taskId, msgId, payload));
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
