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
    private static final int PORT = 12345;
    private ServerSocket serverSocket;
    private Thread serverThread;
    private OnMessageReceivedListener listener;

    public SocketServer(OnMessageReceivedListener listener) {
        this.listener = listener;
    }

    public void startServer() {
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(PORT);
                    Log.d("SocketServer", "Server started on port " + PORT);

                    while (!serverSocket.isClosed()) {
                        Socket clientSocket = serverSocket.accept();
                        Log.d("SocketServer", "Client connected");
                        handleClient(clientSocket);
                    }
                } catch (IOException e) {
                    Log.e("SocketServer", "Error starting server socket", e);
                }
            }
        });
        serverThread.start();
    }

    private void handleClient(Socket clientSocket) {
        try {
            InputStream inputStream = clientSocket.getInputStream();
            OutputStream outputStream = clientSocket.getOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                final String receivedMessage = new String(buffer, 0, bytesRead);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMessageReceived(receivedMessage);
                        }
                    }
                });
                // Echo received message back to the client
                outputStream.write(("Message received: " + receivedMessage).getBytes());
            }

            clientSocket.close();
            Log.d("SocketServer", "Client disconnected");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SocketServer", "Error handling client", e);
        }
    }

    public void stopServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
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

    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    }
}
