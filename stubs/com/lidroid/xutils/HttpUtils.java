// Stand-in for xUtils 2's HttpUtils (not served by any registry): real HTTP over HttpURLConnection on a background executor.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /**
     * Unbounded daemon threads run every request at once, unlike xUtils, whose pool runs three at
     * a time by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int mTimeout;
    private String mUserAgent;

    /** connTimeout (ms) bounds both connecting and each read. */
    public HttpUtils(int connTimeout) {
        mTimeout = connTimeout;
    }

    /** xUtils caches only GET texts; the app sends POSTs and downloads, so nothing is cached here. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        return start(new HttpHandler<String>(method, url, params, null, mTimeout, mUserAgent, callBack));
    }

    /** Saves the answer to target; callers pass false for autoResume and autoRename: the file is rewritten. */
    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        return start(new HttpHandler<File>(method, url, params, target, mTimeout, mUserAgent, callback));
    }

    private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
        EXECUTOR.execute(handler);
        return handler;
    }
}
