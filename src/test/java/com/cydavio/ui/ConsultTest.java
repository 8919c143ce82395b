/*
 * Robolectric tests that drive the main screen's consult entries (the text popup, the photo picker
 * with its camera cell, the video recorder and the hold-to-talk voice button) and then check what
 * the API server kept for the logged-in account. Each consult test calls Env.login before
 * MainScreenTest.open, because open builds MainActivity1 from the intent that login leaves as the
 * application's next started activity. Child activities return their results only when the test
 * passes them back with receiveResult. Server-side effects are awaited with Env.waitFor. Helpers
 * fake the microphone, the camera preview surface and touch events, and read uploads back from
 * target/apiserver-files.
 */
package com.cydavio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydavio.Env;
import com.cydavio.R;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.PhotoPickerActivity;
import com.cydavio.ui.activity.RecordVideoActivity;
import com.cydavio.ui.widget.VoiceRecorderButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

/** Consulting from the main screen's circle menu by text, photo, video and voice. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    /**
     * Whitespace-only input must leave the popup open. Real text must then come back as the
     * success toast, be stored as the account's first consult and close the popup.
     */
    @Test
    public void consultByText() throws Exception {
        // The phone Env.login returns is the key for every later lookup of this account's consults
        // on the server.
        final String phone = Env.login();
        MainActivity1 main = MainScreenTest.open().get();
        main.findViewById(R.id.send_text).performClick();
        // The popup the send_text click opened is the latest one the application shadow recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = (EditText) pop.getContentView().findViewById(R.id.input);
        input.setText("   ");
        pop.getContentView().findViewById(R.id.send).performClick();
        // Three spaces count as empty, so the send click is expected not to dismiss the popup.
        assertTrue("blank text is not sent", pop.isShowing());
        input.setText("头疼三天了");
        pop.getContentView().findViewById(R.id.send).performClick();
        // The toast is compared as literal text, and waitFor repeats the check until it holds.
        Env.waitFor("answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's sendtext route keeps the content trimmed, as one consult with an empty file
        // list.
        assertEquals("头疼三天了", consults(phone).get(0).get("content").getAsString());
        assertFalse(pop.isShowing());
    }

    /**
     * Grid cell 0 of the picker starts the camera. The test writes a shipped JPEG where the camera
     * would write it and hands both results back up the chain. The main screen must then upload a
     * consult whose one kept file matches the JPEG byte for byte.
     */
    @Test
    public void consultByAPhotoTakenFromThePicker() throws Exception {
        final String phone = Env.login();
        MainActivity1 main = MainScreenTest.open().get();
        main.findViewById(R.id.send_photo).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ((GridView) picker.findViewById(R.id.photo_picker_gridview)).performItemClick(null, 0, 0); // the camera cell
        IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File("stubs/apiserver/files/img1.jpg");
        // REPLACE_EXISTING lets the copy succeed even if a file is already at the EXTRA_OUTPUT
        // path.
        Files.copy(photo.toPath(), new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING); // what the camera app writes
        // The data intent is null because, with EXTRA_OUTPUT, the photo is read from the file
        // rather than from the result.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are forwarded by hand, since nothing passes them to
        // the main screen in this setup.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Env.waitFor("consult", () -> consults(phone).size() == 1);
        // stored() asserts exactly one file and reads it back. The server renames uploads but
        // writes their bytes unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored(consults(phone).get(0)));
    }

    /**
     * Two cameras are registered: index 0 with orientation 90 and index 1 with default info. The
     * switch button must toggle 0, 1, 0. A 2.5 s recording shows 00:02, and stopping it finishes
     * the recorder with a videoPath extra.
     */
    @Test
    public void consultByARecordedVideo() throws Exception {
        final String phone = Env.login();
        MainActivity1 main = MainScreenTest.open().get();
        main.findViewById(R.id.record_video).performClick();
        IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        // Both cameras are registered before the recorder is built, so they exist when it opens
        // one.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, record.intent).setup().get();
        // The preview surface is never created by Robolectric itself, so its callbacks are fired
        // by hand. The assertion after it expects camera 0 to have been opened by then.
        previewAppears(recorder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        recorder.findViewById(R.id.record_video_change_carmer_button).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        recorder.findViewById(R.id.record_video_change_carmer_button).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        recorder.findViewById(R.id.record_video_stop_or_play_layout).performClick();
        // This advances the main looper's clock by 2.5 s and runs the timer messages due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 s the label reads 00:02, so the partial second is dropped rather than rounded
        // up.
        assertEquals("00:02", ((TextView) recorder.findViewById(R.id.record_video_time_text)).getText().toString());
        recorder.findViewById(R.id.record_video_stop_or_play_layout).performClick();
        assertTrue(recorder.isFinishing());
        File video = new File("stubs/apiserver/files/clip.mp4");
        // The shadow camera records nothing, so clip.mp4 is put at the returned path. Files.copy
        // without options needs that path not to exist yet.
        Files.copy(video.toPath(), new File(shadowOf(recorder).getResultIntent().getStringExtra("videoPath")).toPath()); // what the camera recorded
        shadowOf(main).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Env.waitFor("consult", () -> consults(phone).size() == 1);
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored(consults(phone).get(0)));
    }

    /** A recording cancelled by its cancel button stops its clock. */
    @Test
    public void cancelledRecordingStopsItsClock() throws Exception {
        // Only the servers are started; there is no login, and the recorder is built without an
        // intent.
        Env.servers();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        previewAppears(recorder);
        recorder.findViewById(R.id.record_video_stop_or_play_layout).performClick();
        // The clock has run 1.5 s when the recording is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        recorder.findViewById(R.id.record_video_cancle_button).performClick();
        assertTrue(recorder.isFinishing());
        TextView time = (TextView) recorder.findViewById(R.id.record_video_time_text);
        String shown = time.getText().toString();
        // Two more seconds of looper time must leave the label unchanged, so no clock message may
        // still be pending after the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, time.getText().toString());
    }

    /**
     * down() holds the button past the long press, which shows the recorder dialog. hold() then
     * lets one real second of the fake tone be recorded. Releasing must dismiss the dialog and
     * send the voice, and the kept file must begin with an MP3 frame header.
     */
    @Test
    public void consultByVoice() throws Exception {
        final String phone = Env.login();
        MainActivity1 main = MainScreenTest.open().get();
        // speak() must run before the press, so the recording reads the fake tone from its first
        // sample.
        speak();
        View button = main.findViewById(R.id.record_audio);
        down(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        hold(1000);
        assertEquals("手指上滑，取消发送", ((TextView) dialog.findViewById(R.id.dialog_recorder_label)).getText().toString());
        // The level bar shows the value the ±3000 square wave from speak() produces.
        assertEquals(5, ((ProgressBar) dialog.findViewById(R.id.dialog_recorder_voice_level)).getProgress());
        up(button);
        assertFalse(dialog.isShowing());
        Env.waitFor("answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        byte[] mp3 = stored(consults(phone).get(0));
        // Bytes are masked with 0xFF before combining, because Java bytes are signed. For example
        // 0xFF is -1, and (-1 & 0xFF) << 8 | (-13 & 0xFF) gives 0xFF00 | 0xF3 = 0xFFF3.
        assertEquals(0xFFF3, (mp3[0] & 0xFF) << 8 | mp3[1] & 0xFF); // an MPEG-2 layer III frame
    }

    /**
     * Releasing right after the long press shows the too-short label, and the dialog closes within
     * the next 1.1 s. A voice recorded with no network brings up a resend dialog and stores
     * nothing. Restoring the network and confirming must store exactly one consult.
     */
    @Test
    public void tooShortVoiceSendsNothingAndFailedVoiceIsResent() throws Exception {
        final String phone = Env.login();
        MainActivity1 main = MainScreenTest.open().get();
        speak();
        View button = main.findViewById(R.id.record_audio);
        down(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        up(button);
        // down() already ran the looper for 1 s; the release is immediate, so almost nothing is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(dialog.isShowing());
        assertEquals("录音时间过短", ((TextView) dialog.findViewById(R.id.dialog_recorder_label)).getText().toString());
        // The second 1.1 s must close the dialog, so the too-short label stays for between 1.1 and
        // 2.2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active NetworkInfo makes the connectivity manager report that there is no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        down(button);
        hold(1000);
        up(button);
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1个文件发送失败，是否重新发送？", shadowOf(resend).getMessage().toString());
        assertTrue(consults(phone).isEmpty());
        // The network is restored before the positive button is pressed, so the resend can reach
        // the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.waitFor("resent", () -> consults(phone).size() == 1);
    }

    /**
     * The button runs on its own in a bare Activity, and the listener records only the held
     * seconds.
     */
    @Test
    public void voiceButtonReportsHowLongItWasHeld() throws Exception {
        Env.servers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceRecorderButton button = new VoiceRecorderButton(activity);
        activity.setContentView(button);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. -1 stays there if onFinish never runs, and that fails the check at the end.
        final float[] seconds = {-1};
        button.setOnAudioRecorderListener(new VoiceRecorderButton.AudioRecorderListener() {
            public void onStart() {
            }

            public void wantCancel() {
            }

            public void onFinish(float held, String filePath) {
                seconds[0] = held;
            }

            public void wantRecording() {
            }

            public void tooShort() {
            }

            public void onCancel() {
            }
        });
        speak();
        down(button);
        hold(1000);
        up(button);
        assertTrue("held " + seconds[0], seconds[0] >= 0.5f);
    }

    /** The microphone hears a steady tone (level 5 of 7), in real time. */
    private static void speak() {
        // The source replaces the data of every AudioRecord read until another source is set.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n persists across reads, so the wave continues from one buffer into the next.
            private int n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // n / 20 % 2 flips the sign every 20 samples. Samples 0 to 19 are +3000,
                    // samples 20 to 39 are -3000, and so on.
                    buffer[offset + i] = (short) (n++ / 20 % 2 == 0 ? 3000 : -3000);
                }
                try {
                    // Each read is paced as 16 kHz audio in real time. For example, 1600 samples
                    // sleep 1600 * 1000 / 16000 = 100 ms.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 samples read.
                    return 0;
                }
                return size;
            }
        });
    }

    /** The recorder's preview surface appears. */
    private static void previewAppears(RecordVideoActivity recorder) {
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.record_video_surfaceview);
        // Every callback registered on the fake holder gets surfaceCreated, in registration order.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** Presses the button until its long press starts the recording. */
    private static void down(View button) {
        // Advancing 1 s passes the platform's long-press timeout, so the long press fires while
        // the button is still down.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Real time passes in 20 ms sleeps, and main-looper messages due at each step are run. Work
     * paced by wall-clock time, such as the speak() source, and work posted to the main thread
     * both move forward.
     */
    private static void hold(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void up(View button) {
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // idle() runs only the messages already due; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both taken from SystemClock, and (10, 10) is a point inside
        // the button.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static List<JsonObject> consults(String phone) {
        // This is the server's live list for the account, not a snapshot. account gives null for a
        // phone the server does not know.
        return apiserver.ApiServer.account(phone).consults;
    }

    /** The one file the server kept of this consult. */
    private static byte[] stored(JsonObject consult) throws Exception {
        // Each consult the tests send carries exactly one file.
        assertEquals(1, consult.getAsJsonArray("files").size());
        String url = consult.getAsJsonArray("files").get(0).getAsString();
        return Files.readAllBytes(new File("target/apiserver-files", url.substring(url.lastIndexOf('/') + 1)).toPath());
    }
}
