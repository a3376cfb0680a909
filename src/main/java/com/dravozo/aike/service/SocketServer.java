/*
 * Runs a TCP server on a fixed port that takes text from clients, hands each read to a listener on
 * the main thread and echoes it back. startServer opens the socket on a background thread and
 * starts one more thread per accepted client. stopServer closes the socket, which ends the accept
 * loop. The stopped flag and serverSocket are shared between the two and guarded by the instance
 * lock, so a stop issued before the socket opens keeps it from opening. A static helper reports
 * the device's Wi-Fi IPv4 address as text.
 */
package com.dravozo.aike.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer {
    /**
     * If another server or process already holds this port, the ServerSocket constructor throws,
     * and that is only logged in the catch below.
     */
    private static final int PORT = 12345;
    private ServerSocket serverSocket;
    private Thread serverThread;
    /**
     * Written by stopServer and read under the instance lock just before the socket is opened.
     */
    private boolean stopped;
    private OnMessageReceivedListener listener;

    public SocketServer(OnMessageReceivedListener listener) {
        this.listener = listener;
    }

    public void startServer() {
        // Reset here so the server can be started again after a stop.
        stopped = false;
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // stopServer may run before this point: then no socket is opened.
                    synchronized (SocketServer.this) {
                        if (stopped) return;
                        serverSocket = new ServerSocket(PORT);
                    }
                    Log.d("SocketServer", "Server started on port " + PORT);

                    // When stopServer closes the socket, accept throws, so the loop normally ends
                    // through the catch below rather than through this check, and a normal stop is
                    // logged there too.
                    while (!serverSocket.isClosed()) {
                        final Socket clientSocket = serverSocket.accept();
                        Log.d("SocketServer", "Client connected");
                        // Each client on its own thread, so the next one is accepted meanwhile.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handleClient(clientSocket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    Log.e("SocketServer", "Error starting server socket", e);
                }
            }
        });
        serverThread.start();
    }

    /**
     * The try-with-resources closes the client socket when the peer ends its stream or a read or
     * write fails.
     */
    private void handleClient(Socket clientSocket) {
        try (Socket socket = clientSocket) {
            InputStream inputStream = clientSocket.getInputStream();
            OutputStream outputStream = clientSocket.getOutputStream();
            // Each read returns at most 1024 bytes, so a long message comes in pieces and two
            // short ones can arrive in one read; each read is handled as one message.
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Decodes with the platform default charset, so a multi-byte character split
                // across two reads decodes badly.
                final String receivedMessage = new String(buffer, 0, bytesRead);
                // The listener runs on the main looper, so it may touch UI; the echo below is sent
                // without waiting for it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at each post, so with a null listener messages are still echoed
                        // but otherwise dropped.
                        if (listener != null) {
                            listener.onMessageReceived(receivedMessage);
                        }
                    }
                });
                // Echo received message back to the client
                outputStream.write(("Message received: " + receivedMessage).getBytes());
            }

            Log.d("SocketServer", "Client disconnected");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SocketServer", "Error handling client", e);
        }
    }

    /**
     * Holds the same lock as the open step in startServer. If it runs first, the flag stops the
     * socket from opening; if it runs after, closing the socket unblocks accept. With no socket
     * yet, it only sets the flag. Client threads are not stopped and keep serving until their
     * peers disconnect.
     */
    public synchronized void stopServer() {
        stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
                // Interrupting does not unblock a java.net accept; the close above is what ends
                // the loop.
                serverThread.interrupt();
                Log.d("SocketServer", "Server stopped");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SocketServer", "Error stopping server", e);
        }
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(String message);
    }

    /**
     * Needs a Context that can reach the Wi-Fi service. formatIpAddress handles IPv4 only, and
     * with no Wi-Fi connection the address is 0, giving 0.0.0.0.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    }
}
