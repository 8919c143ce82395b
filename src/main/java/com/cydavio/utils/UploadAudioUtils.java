/*
 * Uploads audio files as a multipart POST and reports the outcome to a Handler. post first checks
 * connectivity, then sends the token and files with a one-minute timeout. The response's JSON
 * "code" field decides between success and resend, while unreadable responses and transport
 * failures are reported as no response. The mode passed in comes back in arg1, so one handler can
 * serve both upload kinds.
 */
package com.cydavio.utils;

import android.content.Context;
import android.os.Handler;

import com.cydavio.bean.IMFileInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 上传语音文件, 结果以消息发给调用者的 Handler, arg1 为 post 时的 mode:
 * 200 上传成功 (mode 为 2 时 obj 为服务器返回的 IMFileInfo), 10024 服务器无响应,
 * 10025 没有网络或服务器返回失败, 需要重发
 */
public class UploadAudioUtils {

    private static final int MSG_SUCCESS = 200;
    private static final int MSG_NO_RESPONSE = 10024;
    private static final int MSG_RESEND = 10025;

    private Context mContext;

    /**
     * Private; each getUploadAudioUtil call builds a new instance bound to the given context.
     */
    private UploadAudioUtils(Context context) {
        mContext = context;
    }

    public static UploadAudioUtils getUploadAudioUtil(Context context) {
        return new UploadAudioUtils(context);
    }

    /**
     * @param mode  1 提问上传, 2 聊天中的文件上传(服务器返回文件地址)
     * @param files 以 file0, file1... 为名的 multipart 文件
     */
    public void post(final int mode, String url, String token, List<File> files, final Handler handler) {
        if (!NetworkStateUtils.isNetworkConnected(mContext)) {
            // When offline, no request is made and the caller is told to resend.
            handler.obtainMessage(MSG_RESEND, mode, 0).sendToTarget();
            return;
        }
        RequestParams params = new RequestParams();
        params.addHeader("api-version", "3.35");
        params.addBodyParameter("token", token);
        // Field names follow list order, so the third file goes up as file2.
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter("file" + i, files.get(i));
        }
        // The timeout is given in milliseconds, 60 000 here.
        new HttpUtils(60 * 1000).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtils.e(result);
                try {
                    // Only code 0 counts as success; a non-zero code asks for a resend.
                    if (new JSONObject(result).getInt("code") == 0) {
                        // For mode 2 the whole response body is parsed into IMFileInfo; other
                        // modes send null.
                        Object info = mode == 2 ? new Gson().fromJson(result, IMFileInfo.class) : null;
                        handler.obtainMessage(MSG_SUCCESS, mode, 0, info).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_RESEND, mode, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that has no integer code, is treated as no
                    // response.
                    handler.obtainMessage(MSG_NO_RESPONSE, mode, 0).sendToTarget();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The error code and message are logged before the handler is notified.
                LogUtils.e("onFailure" + error.getExceptionCode() + msg);
                handler.obtainMessage(MSG_NO_RESPONSE, mode, 0).sendToTarget();
            }
        });
    }
}
