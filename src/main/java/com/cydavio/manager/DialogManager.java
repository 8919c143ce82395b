/*
 * Static helpers that build AlertDialogs and send the positive button to a callback. They cover
 * the resend of failed messages, a non-cancelable notice that a group was dissolved, a
 * confirmation before closing a service, and a version-update offer. Accepting that offer
 * downloads the APK behind a horizontal progress bar, then hands the file to the package
 * installer. Both resend dialogs go through one shared static IReSendMsg, so setIReSendMsg must be
 * called before a resend button is pressed, and the screen that set it last receives every resend.
 */
package com.cydavio.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cydavio.base.BaseActivity;
import com.cydavio.bean.VersionUpdate;
import com.cydavio.event.ICloseService;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's dialogs. Those called without a context show on the foreground activity.
 */
public class DialogManager {

    /** Resends a failed message; type 1 voice, 2 text, 3 photos, 4 video. */
    public interface IReSendMsg {
        void resendMsg(int type);
    }

    public interface IDestroyGroup {
        void destroyGroup();
    }

    /**
     * Read when the resend button is clicked, not when the dialog is built, so the listener set
     * most recently before the click is the one called.
     */
    private static IReSendMsg iReSendMsg;

    /** The screen whose messages the resend dialogs resend. */
    public static void setIReSendMsg(IReSendMsg reSendMsg) {
        iReSendMsg = reSendMsg;
    }

    public static void showReSendMsg(int type, String msg) {
        // The failed text is wrapped in Chinese curly quotes inside the prompt, and type is passed
        // through unchanged to resendMsg.
        showReSendDialog(type, "“" + msg + "”发送失败，是否重新发送？");
    }

    public static void showReSendMediaMsg(int type, ArrayList<File> files) {
        // Only the file count is shown, e.g. three files give a prompt starting "3个文件"; files must
        // be non-null, because size() is called on it.
        showReSendDialog(type, files.size() + "个文件发送失败，是否重新发送？");
    }

    private static void showReSendDialog(final int type, String message) {
        // The context is fetched at build time, and the dialog is created and shown at once on
        // that activity.
        new AlertDialog.Builder(BaseActivity.getForegroundActivity())
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("重新发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iReSendMsg.resendMsg(type);
                    }
                }).show();
    }

    /** The open group was dissolved: closing the dialog removes it. */
    public static void showDestroyGroupDialog(Context context, final IDestroyGroup destroyGroup) {
        // Not cancelable, so Back and outside taps cannot dismiss it; the OK button is the only
        // way out, and it always runs destroyGroup.
        new AlertDialog.Builder(context)
                .setMessage("该群组已解散")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyGroup.destroyGroup();
                    }
                }).show();
    }

    /**
     * Only the positive button acts; "取消" has a null listener, so it just closes the dialog.
     */
    public static void clseServiceDialog(final ICloseService closeService) {
        new AlertDialog.Builder(BaseActivity.getForegroundActivity())
                .setMessage("确定结束本次服务吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeService.closeService();
                    }
                }).show();
    }

    public static void showNewVersionDialog(VersionUpdate versionUpdate) {
        showNewVersionDialog(versionUpdate, BaseActivity.getForegroundActivity());
    }

    /** Offers the new version; accepting downloads it with a progress bar and opens the installer. */
    public static void showNewVersionDialog(final VersionUpdate versionUpdate, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download URL is read from the server's data entity at click time,
                        // and the download runs against the same activity the dialog was shown on.
                        downloadApk(versionUpdate.getData().getDownloadUrl(), activity);
                    }
                }).show();
    }

    private static void downloadApk(String url, final Activity activity) {
        // Not cancelable, so it stays until the download callback dismisses it on success or on
        // failure.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本");
        progress.setCancelable(false);
        // Every update downloads to the same update.apk path in the app's external downloads
        // directory.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        if (HttpHelper.download(url, apk.getPath(), new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The long byte counts are cast to int, which holds them exactly while the file is
                // under 2^31 bytes (about 2 GB).
                progress.setMax((int) total);
                progress.setProgress((int) current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                progress.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The progress dialog is dismissed here as well, since the user cannot close it.
                progress.dismiss();
                UIUtils.showToast("下载失败，请稍后再试");
            }
        }) != null) {
            // The dialog is shown only when download returns a handle, so a request that never
            // starts shows no progress bar.
            progress.show();
        }
    }
}
