/*
 * Wraps xUtils HttpUtils for POST calls to the app's API and for file downloads. Both submitData
 * variants first check connectivity, then set a timeout, a 3000 ms cache expiry, a user agent and
 * an api-version header. They read the JSON "code" of the reply: 0 goes to getResult, 1010 sends
 * the user to LoginActivity without calling back, and any other code goes to requestFailed with
 * the server's message. Transport errors and bodies that can't be parsed also reach requestFailed,
 * and when offline each method only shows a toast.
 */
package com.cydavio.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.BaseInfo;
import com.cydavio.ui.activity.LoginActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Shows msg as a toast when it is non-empty; a null or empty msg is only logged.
     */
    private static void resultInfo(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            UIUtils.showToast(msg);
        } else {
            LogUtils.e(msg);
        }
    }

    /**
     * getResult runs only for code 0; requestFailed receives the server message, a fixed
     * parse-error text or a transport error text.
     */
    public interface IHttpCallBack<T> {
        void getResult(T result);
        void requestFailed(String errormsg);
    }

    /**
     * Posts params to url and, when the JSON code is 0, parses the whole body into infoClass with Gson;
     * without a network only a toast is shown and callBack is never called.
     */
    public static <T extends BaseInfo> void
    submitData(String url, RequestParams params, final IHttpCallBack<T> callBack, final Class<T> infoClass) {
        if (NetworkStateUtils.isNetworkConnected(UIUtils.getContext())) {
            // 60 000 ms timeout, twice that of the String variant and of download.
            HttpUtils http = new HttpUtils(60 * 1000);
            http.configCurrentHttpCacheExpiry(3000); // 设置缓存时间
            // 设置Agent
            http.configUserAgent("java_patient/" + UIUtils.getVersionName() + "(" + RuntimeUtil.getPhoneModels() + " " + RuntimeUtil.getOSVersion() + ")");
            // The header is added to the caller's own RequestParams object.
            params.addHeader("api-version", "3.35");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i("onSuccess");
                    String result = responseInfo.result;
                    LogUtils.e(result);
                    sendResult(result);
                }

                private void sendResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // Code 1010 means the account signed in elsewhere: on the UI thread the
                        // user gets a toast, LoginActivity opens over the foreground activity and
                        // login is stored as false; the callback gets neither result nor failure.
                        if (1010 == code) {
                            UIUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast("您的账号在其他地方登录,请重新登录!");
                                    BaseActivity.getForegroundActivity().startActivity(new Intent(
                                            BaseActivity.getForegroundActivity(), LoginActivity.class));
                                    BaseApplication.patientInfoManager.putBoolean("login", false);
                                }
                            });

                        } else if (code == 0) {
                            Gson gson = new Gson();
                            // Gson maps the whole body, envelope fields included, so infoClass
                            // must describe the top-level JSON.
                            callBack.getResult(gson.fromJson(result, infoClass));
                        } else {
                            // A nonzero code with no "message" key throws here and lands in the
                            // catch, so the caller gets the parse-error text instead.
                            callBack.requestFailed(json.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e("Json解析错误" + e.toString());
                        UIUtils.showToast("解析异常！");
                        callBack.requestFailed("解析异常！");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e("onFailure" + error.getExceptionCode() + msg);
                    // The error text is the exception code followed directly by msg, so 500 and
                    // "Internal Server Error" give "500Internal Server Error".
                    callBack.requestFailed(error.getExceptionCode() + msg);
                }
            });
        } else {
            UIUtils.showToast("网络不给力，请稍候再试试把~~~");
        }
    }

    /**
     * Same flow as the typed variant but hands back the raw JSON string, with a 30 s timeout; JSON
     * errors are logged and handed to requestFailed, with no toast of their own.
     */
    public static void submitData(String url, RequestParams params, final IHttpCallBack<String> callBack) {
        if (NetworkStateUtils.isNetworkConnected(UIUtils.getContext())) {
            HttpUtils http = new HttpUtils(30 * 1000);
            http.configCurrentHttpCacheExpiry(3000); // 设置缓存时间
            // 设置Agent
            http.configUserAgent("java_patient/" + UIUtils.getVersionName() + "(" + RuntimeUtil.getPhoneModels() + " "
                    + RuntimeUtil.getOSVersion() + ")");
            params.addHeader("api-version", "3.35");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    sendResult(result);
                }

                private void sendResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // Handles 1010 like the typed variant, except that login is not stored as
                        // false here.
                        if (1010 == code) {
                            UIUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showToast("您的账号在其他地方登录,请重新登录!");
                                    BaseActivity.getForegroundActivity().startActivity(new Intent(
                                            BaseActivity.getForegroundActivity(), LoginActivity.class));
                                }
                            });

                        } else if (code == 0) {
                            // The unparsed body is passed on, so the caller must parse it again.
                            callBack.getResult(result);
                        } else {
                            // org.json returns the numeric code as text, so code 3 with message
                            // "error" logs "3error".
                            LogUtils.e(json.getString("code")+json.getString("message"));
                            callBack.requestFailed(json.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e("Json解析错误" + e.toString());
                        callBack.requestFailed("解析异常！");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e(error.toString() + msg);
                    // Only msg is passed on; the exception itself is just logged.
                    callBack.requestFailed(msg);
                }
            });
        } else {
            UIUtils.showToast("网络不给力，请稍候再试试把~~~");
        }
    }
    /**
     * Downloads url to filename with GET, no params, no resume and no renaming, and without the
     * api-version header. It returns the xUtils HttpHandler for the transfer, or null when
     * offline, in which case callback is never called.
     */
    public static HttpHandler<File> download(String url, String filename, RequestCallBack<File> callback){
        HttpHandler<File> httpHandler =null;
        if (NetworkStateUtils.isNetworkConnected(UIUtils.getContext())) {
            HttpUtils http = new HttpUtils(30 * 1000);
            http.configCurrentHttpCacheExpiry(3000); // 设置缓存时间
            // 设置Agent
            http.configUserAgent("java_patient/" + UIUtils.getVersionName() + "(" + RuntimeUtil.getPhoneModels() + " "
                    + RuntimeUtil.getOSVersion() + ")");
            httpHandler= http.download(HttpRequest.HttpMethod.GET,url,// 下载路径
                    filename, // 保存路径
                    null, // 请求参数
                    false, // 不自动续传
                    false,// 不自动重命名
                    callback);
        }else {
            UIUtils.showToast("网络不给力，请稍候再试试把~~~");
        }
        return httpHandler;
    }
}
