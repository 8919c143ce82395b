/*
 * Drives the recording hint dialog. showRecordingDialog builds and shows a new untitled dialog
 * with a transparent background and caches its icon, volume bar and label. recording, wantToCnacel
 * and tooShort then swap the icon and text, and the volume bar is visible only while recording.
 * All updates are ignored unless a dialog is showing. dismissDialog drops the dialog, so the next
 * showRecordingDialog starts fresh.
 */
package com.cydavio.audiorecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydavio.R;

/**
 * 录音时的提示对话框: 录音中(带音量条)、想要取消、时间过短
 */
public class AudioDialogManager {

    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ProgressBar mVoiceLevel;
    private TextView mLabel;

    public AudioDialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_recorder);
        // A transparent window background lets only the layout's own background show around the
        // content.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mIcon = (ImageView) mDialog.findViewById(R.id.dialog_recorder_icon);
        mVoiceLevel = (ProgressBar) mDialog.findViewById(R.id.dialog_recorder_voice_level);
        mLabel = (TextView) mDialog.findViewById(R.id.dialog_recorder_label);
        mDialog.show();
    }

    public void recording() {
        setState(R.drawable.dialog_recorder_recording, "手指上滑，取消发送", true);
    }

    public void wantToCnacel() {
        setState(R.drawable.dialog_recorder_cancel, "松开手指，取消发送", false);
    }

    public void tooShort() {
        setState(R.drawable.dialog_recorder_too_short, "录音时间过短", false);
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing the reference makes later state and level calls do nothing until
            // showRecordingDialog runs again.
            mDialog = null;
        }
    }

    /**
     * @param level 音量等级 1~7
     */
    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // The level is used unchanged as the progress value.
            mVoiceLevel.setProgress(level);
        }
    }

    /**
     * Shared by the three state methods. showVoiceLevel is true only for recording, so the bar is
     * hidden in the cancel and too-short states.
     */
    private void setState(int iconResId, String text, boolean showVoiceLevel) {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(iconResId);
            mVoiceLevel.setVisibility(showVoiceLevel ? View.VISIBLE : View.GONE);
            mLabel.setText(text);
        }
    }
}
