/*
 * Fetches the URL passed as the first execute argument into filePath on AsyncTask's background
 * thread, and reports start, percentage progress, completion with the path, or a failure text to
 * an optional DownloadListener on the main thread. doInBackground returns null on success and an
 * error string otherwise, which onPostExecute turns into onFinish or onFail. A partial wake lock
 * is held from onPreExecute until onPostExecute or onCancelled releases it.
 */
package com.dravozo.aike.update.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Must be set before execute: with the default empty path, opening the output throws and the
     * task fails with that exception's text.
     */
    public String filePath = "";

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // onPostExecute reports this result to the listener, on the main thread.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // Is -1 when the server sends no length, in which case no progress is published.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A cancelled task returns null; the finally block still closes the output,
                // leaving whatever was already written in the file.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, including a failed connect or write, becomes the result string passed
            // to onFail.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // Null marks success for onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen may turn off; the class name
        // serves as its tag.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        if (null != downloadListener) {
            downloadListener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (null != downloadListener) {
            downloadListener.onProgressUpdate(progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so the wake lock is released here.
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(String result) {
        // Released before notifying, on both the success and failure paths.
        mWakeLock.release();
        if (result != null) {
            if (null != downloadListener) {
                downloadListener.onFail("Download error: " + result);
            }
        }
        else {
            if (null != downloadListener) {
                downloadListener.onFinish(filePath);
            }
        }
    }

    private DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Its methods are called on the main thread from onPreExecute, onProgressUpdate and
     * onPostExecute; none is called after a cancel.
     */
    public interface DownloadListener {
        void onFinish(String filePath);
        void onFail(String error);
        void onStart();
        void onProgressUpdate(int progress);
    }
}
