// Stand-in for xUtils 2's HttpHandler (not served by any registry): runs one request and posts its callbacks to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpHandler<T> implements Runnable {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod mMethod;
    private final String mUrl;
    private final RequestParams mParams;
    private final String mTarget;
    private final int mTimeout;
    private final String mUserAgent;
    private final RequestCallBack<T> mCallBack;
    private volatile HttpURLConnection mConnection;
    private volatile boolean mCancelled;

    /** target: the file to save the answer to, or null to answer with the body as UTF-8 text. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                       int timeout, String userAgent, RequestCallBack<T> callBack) {
        mMethod = method;
        mUrl = url;
        mParams = params;
        mTarget = target;
        mTimeout = timeout;
        mUserAgent = userAgent;
        mCallBack = callBack;
    }

    /** Stops the request; no callback is called after this. */
    public void cancel() {
        // Unlike xUtils, whose cancel also calls the callback's onCancelled, this stub calls no
        // callback on cancel. The flag also drops callbacks that were already posted to the main
        // thread but have not run yet.
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // No onStart callback is sent before the request here, unlike xUtils, which calls the
        // callback's onStart first.
        if (mCancelled) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setRequestMethod(mMethod.name());
            if (mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            if (mParams != null) {
                for (String[] header : mParams.headers) {
                    connection.addRequestProperty(header[0], header[1]);
                }
                if (mMethod == HttpRequest.HttpMethod.POST) {
                    writeBody(connection);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                String reason = connection.getResponseMessage();
                failure(new HttpException(code, reason), reason);
                return;
            }
            InputStream in = connection.getInputStream();
            final Object result;
            if (mTarget == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, connection.getContentLength(), 0, false);
                result = out.toString("UTF-8");
            } else {
                File file = new File(mTarget);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, connection.getContentLength(), 0, false);
                } finally {
                    out.close();
                }
                result = file;
            }
            in.close();
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (IOException e) {
            failure(new HttpException(e), e.getMessage());
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

    /** Url-encoded UTF-8 form, or multipart/form-data when a file is among the parameters. */
    private void writeBody(HttpURLConnection connection) throws IOException {
        boolean multipart = false;
        for (Object[] param : mParams.bodyParams) {
            multipart |= param[1] instanceof File;
        }
        List<Object> parts = new ArrayList<Object>();
        if (multipart) {
            String boundary = "----HttpUtils" + System.nanoTime();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] param : mParams.bodyParams) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
                if (param[1] instanceof File) {
                    parts.add((head + "; filename=\"" + ((File) param[1]).getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    parts.add(param[1]);
                    parts.add("\r\n".getBytes("UTF-8"));
                } else {
                    parts.add((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param[1] + "\r\n")
                            .getBytes("UTF-8"));
                }
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Object[] param : mParams.bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) param[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode((String) param[1], "UTF-8"));
            }
            parts.add(form.toString().getBytes("UTF-8"));
        }
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long done = 0;
        for (Object part : parts) {
            InputStream in = part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
            try {
                done = copy(in, out, total, done, true);
            } finally {
                in.close();
            }
        }
        out.close();
    }

    /** Copies in to out, reporting onLoading after each block; returns done plus the bytes copied. */
    private long copy(InputStream in, OutputStream out, final long total, long done, final boolean isUploading)
            throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            final long current = done;
            // Progress is posted after every block of up to 8192 bytes, whereas xUtils limits
            // onLoading calls to the callback's rate, once a second by default.
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onLoading(total, current, isUploading);
                }
            });
        }
        return done;
    }

    private void failure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFailure(error, msg);
            }
        });
    }

    private void post(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    callback.run();
                }
            }
        });
    }
}
