/*
 * Downloads a URI to a file path with an HTTP GET through AndroidAsync's shared client. The
 * returned Future lets the caller wait for or cancel the transfer, and on completion the optional
 * callback receives the error and the resulting file.
 */
package com.zalretro.network.download;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.io.File;
import java.util.concurrent.Future;

public class Downloader {
    public static Future<File> download(String uri, String path, final DownloadCallback callback) {
        return AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(uri), path,
                new AsyncHttpClient.FileCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse response, File result) {
                        // A null callback is allowed; the download still runs and only the Future
                        // reports the outcome.
                        if (callback != null) {
                            callback.onComplete(e, result);
                        }
                    }
                });
    }

    /**
     * Receives the exception from the client on failure together with the file it wrote.
     */
    public interface DownloadCallback {
        void onComplete(Exception error, File file);
    }
}
