package com.obmenia.sdk.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, asking only for what follows any content already on disk.
 */
public class FileDownloader {
    private DownloadListener listener;
    private HttpURLConnection connection;
    private int totalLength;

    public interface DownloadListener {
        void onComplete();

        void onProgress(int total, int progress);

        void onError();

        void onCancel();
    }

    /**
     * One download per instance at a time. The connection and listener fields are overwritten, and
     * cancel acts on the latest ones.
     */
    public void downloadFile(String url, File file, DownloadListener listener) {
        this.listener = listener;
        InputStream input = null;
        OutputStream output = null;

        try {
            this.connection = (HttpURLConnection) (new URL(url)).openConnection();
            this.connection.setRequestMethod("GET");
            byte[] buffer = new byte[1024];
            int responseLength = 0;
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Resume from the bytes already on disk
                responseLength = (int) file.length();
                // The connection is opened again so the Range header is set before the request is
                // sent.
                this.connection = (HttpURLConnection) (new URL(url)).openConnection();
                this.connection.setRequestMethod("GET");
                // Example: 500 bytes on disk give "bytes=500-", the rest of the file.
                this.connection.setRequestProperty("Range", "bytes=" + responseLength + "-");
                // totalLength is known once an earlier download on this instance has begun
                if (this.totalLength > 0 && responseLength == this.totalLength) {
                    this.listener.onComplete();
                    return;
                }
            }

            int responseCode = this.connection.getResponseCode();
            // 206 is the partial-content reply to a Range request, and its body is appended to the
            // file. A 200 body is the whole file, so it replaces what is on disk.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                this.listener.onError();
            } else {
                input = this.connection.getInputStream();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseLength = 0;
                }
                output = new FileOutputStream(file, responseCode == HttpURLConnection.HTTP_PARTIAL);
                this.totalLength = responseLength + this.connection.getContentLength();

                int len;
                do {
                    // read returns -1 at end of stream, and zero-length reads write nothing.
                    len = input.read(buffer);
                    if (len > 0) {
                        output.write(buffer, 0, len);
                        responseLength += len;
                        // Progress counts the resumed bytes as well as the new ones.
                        this.listener.onProgress(this.totalLength, responseLength);
                    }
                } while (len != -1);

                this.listener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onError();
        } finally {
            if (this.connection != null) {
                this.connection = null;
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A download must have set the listener first. onCancel is called even when no connection is
     * open.
     */
    public void cancel() {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        this.listener.onCancel();
    }
}
