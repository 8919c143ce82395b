/*
 * Each test logs in through Env.login before it runs, opens one screen from a freshly built main
 * screen's left menu and works it through Robolectric shadows. Results are then checked in three
 * places: the ApiServer account record for the phone, the PatientInfo kept in
 * BaseApplication.patientInfoManager under "patientInfo", and the views of the main screen held in
 * the main field. A popup is reached by clicking its opener and taking the application's latest
 * PopupWindow. Intents the screen starts are read back from the shadow, and answers from the
 * picker, camera and crop are fed in with receiveResult. AccountTest's static helpers do the
 * typing, clicking, toast checks and following of started activities.
 */
package com.cydavio;

import static com.cydavio.AccountTest.click;
import static com.cydavio.AccountTest.next;
import static com.cydavio.AccountTest.open;
import static com.cydavio.AccountTest.text;
import static com.cydavio.AccountTest.toast;
import static com.cydavio.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.PatientInfo;
import com.cydavio.global.Constans;
import com.cydavio.protocol.LogoutProtocol;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.GuideActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyQRCodeActivity;
import com.cydavio.ui.activity.PersonalCenterActivity;
import com.cydavio.ui.activity.PhotoPickerActivity;
import com.cydavio.ui.activity.ServiceProtocolActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.ui.activity.SweepActivity;
import com.cydavio.utils.PhotoPickerIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Profile, photo, QR code, feedback and settings, each from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Number returned by Env.login for this test's account; the server record is looked up by it
     * and the kept profile must carry it.
     */
    private String phone;
    /**
     * Set by fromMenu and read after the screen under test has saved, so menu and head photo
     * checks see the same instance that opened it.
     */
    private MainActivity1 main;

    @Before
    public void login() throws Exception {
        // Runs before every test, so each test starts with a logged-in account.
        phone = Env.login();
    }

    /** The main screen, with its left menu's item clicked. */
    private <T extends Activity> T fromMenu(int item, Class<T> type) {
        // A new main screen on each call, replacing the previous one in the field.
        main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // click returns the intent that the menu item started, and open builds the activity from
        // it as the given type.
        return open(click(main, item), type);
    }

    @Test
    public void profileIsSavedShownOnMenuAndReadBack() throws Exception {
        PersonalCenterActivity center = fromMenu(R.id.main_left_title_user_head_image, PersonalCenterActivity.class);
        // Name, gender, height, weight and e-mail are set once; only the birthday and blood type
        // are exercised by the two rounds below.
        type(center, R.id.patient_center_set_name_editext, "张三");
        center.findViewById(R.id.patient_center_select_girl_raidobutton).performClick();
        type(center, R.id.patient_center_set_height_edittext, "165");
        type(center, R.id.patient_center_set_weight_edittext, "52");
        type(center, R.id.patient_center_set_mailadd_edittext, "zs@example.cn");
        // twice: the second open of each popup must save what it shows
        for (int round = 0; round < 2; round++) {
            View age = popup(center, R.id.patient_center_select_age_layout);
            DatePicker picker = (DatePicker) age.findViewById(R.id.set_age_datePicker);
            // Only round 0 sets a date (month 2 is March, since DatePicker months count from 0);
            // round 1 leaves the picker as it opens, which must be the saved date.
            if (round == 0) {
                picker.updateDate(1990, 2, 7);
            }
            // Unpadded, as the server value is compared: 1990-3-7 for the date set above.
            String shown = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
            age.findViewById(R.id.set_age_sure_button).performClick();
            View blood = popup(center, R.id.patient_center_select_blood_layout);
            // The rows dragged equal the code expected below: 3 in round 0, 4 in round 1.
            drag(blood.findViewById(R.id.set_blood_wheelview), 3 + round);
            blood.findViewById(R.id.set_blood_sure_button).performClick();
            // The save sends the profile, shows the success toast and starts the main screen,
            // which next checks.
            click(center, R.id.base_activity_title_right_text);
            toast("保存成功");
            next(center, MainActivity1.class);
            // Read after each round, so the birthday and blood type of both rounds are checked,
            // not only the last.
            JsonObject profile = apiserver.ApiServer.account(phone).profile;
            assertEquals(shown, profile.get("birthday").getAsString());
            assertEquals(String.valueOf(3 + round), profile.get("bloodtype").getAsString());
        }
        JsonObject profile = apiserver.ApiServer.account(phone).profile;
        assertEquals("张三", profile.get("realname").getAsString());
        // The girl button is sent as gender_id 2.
        assertEquals(2, profile.get("gender_id").getAsInt());
        assertEquals("165", profile.get("height").getAsString());
        // The weight travels in the field named stature.
        assertEquals("52", profile.get("stature").getAsString());
        assertEquals("zs@example.cn", profile.get("email").getAsString());
        // The locally kept profile must hold the server's birthday and the logged-in phone.
        PatientInfo saved = (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
        assertEquals(profile.get("birthday").getAsString(), saved.getBirthday());
        assertEquals(phone, saved.getPhoneNum());
        // The menu of the main screen from fromMenu shows the new name without being rebuilt.
        assertEquals("张三", text(main, R.id.activity_main_left_menu_patient_nickname));

        // A freshly built center fills every field from the stored profile.
        PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("张三", text(again, R.id.patient_center_set_name_editext));
        assertTrue(((RadioButton) again.findViewById(R.id.patient_center_select_girl_raidobutton)).isChecked());
        assertEquals(saved.getBirthday(), text(again, R.id.patient_center_select_age_text));
        // Stored blood type 4, from round 1, is shown with this label.
        assertEquals("O型血", text(again, R.id.patient_center_select_blood_text));
        assertEquals("165", text(again, R.id.patient_center_set_height_edittext));
        assertEquals("52", text(again, R.id.patient_center_set_weight_edittext));
        assertEquals("zs@example.cn", text(again, R.id.patient_center_set_mailadd_edittext));
        // the blood picker opened and cancelled keeps the stored type
        popup(again, R.id.patient_center_select_blood_layout).findViewById(R.id.set_blood_cancle_button).performClick();
        // Saving after the cancel must still send 4.
        click(again, R.id.base_activity_title_right_text);
        toast("保存成功");
        assertEquals("4", apiserver.ApiServer.account(phone).profile.get("bloodtype").getAsString());
    }

    @Test
    public void photoFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
        PersonalCenterActivity center = fromMenu(R.id.main_left_title_user_head_image, PersonalCenterActivity.class);
        // Test images are written under the app's external cache directory.
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();

        // the album: a picker of one photo, no camera cell; its choice goes to the crop
        Intent picker = tap(popup(center, R.id.patient_center_set_head_layout), R.id.set_head_photo_album_button, center);
        // The defaults given to the getters make a missing extra fail: 0 for the count, true for
        // the camera flag.
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra(PhotoPickerIntent.EXTRA_PHOTO_COUNT, 0));
        assertFalse(picker.getBooleanExtra(PhotoPickerIntent.EXTRA_SHOW_CAMERA, true));
        // A 400x300 image; jpeg paints it rgb(144, 120, 44), from 400 % 256 and 300 % 256.
        File album = jpeg(new File(dir, "album.jpg"), 400, 300);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(album.getPath());
        // Answers as the picker does: a one-path list under SELECTED_PHOTOS.
        shadowOf(center).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));
        Intent albumCrop = next(center, CropImageActivity.class);
        assertEquals(Uri.fromFile(album), albumCrop.getData());
        // the crop cancelled, the profile saves without a photo
        shadowOf(center).receiveResult(albumCrop, Activity.RESULT_CANCELED, null);
        click(center, R.id.base_activity_title_right_text);
        toast("保存成功");
        // The save after the cancelled crop also returns to the main screen.
        next(center, MainActivity1.class);

        // the camera writes its photo where it was asked to; the crop makes it a 300x300 square
        Intent camera = tap(popup(center, R.id.patient_center_set_head_layout), R.id.set_head_photo_camera_button, center);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result intent carries no data, so the test writes the 640x480 shot itself at the
        // EXTRA_OUTPUT path.
        jpeg(new File(shot.getPath()), 640, 480);
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = next(center, CropImageActivity.class);
        assertEquals(shot, crop.getData());
        // Aspect 1:1 and a 300 limit per side are the crop library's extras; the default 0 makes
        // their absence fail.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        assertEquals(300, crop.getIntExtra("max_x", 0));
        assertEquals(300, crop.getIntExtra("max_y", 0));
        // Built from the same intent, so the crop reads its source and output paths from these
        // extras.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // "done" works once the photo is loaded in the crop frame
        Env.waitFor("crop", () -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
        // The cropper's result code and intent are passed back to the center as the system would
        // on return.
        shadowOf(center).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        // Bounds-only decoding reads width and height without loading pixels: the 640x480 shot
        // must come out 300x300.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), bounds);
        assertEquals(300, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
        // Before upload the head view loads the local crop output.
        assertShows(center.findViewById(R.id.patient_center_user_head_image), output.toString());

        click(center, R.id.base_activity_title_right_text);
        toast("保存成功");
        String url = ((PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo")).getUser_photo_url();
        assertEquals(apiserver.ApiServer.account(phone).profile.get("user_photo_url").getAsString(), url);
        // The server serves back exactly the cropped file's bytes, so the upload was the crop
        // output and not the camera shot.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        // The main screen from fromMenu shows the uploaded url in both its menu head image and its
        // photo view.
        assertShows(main.findViewById(R.id.main_left_title_user_head_image), url);
        assertShows(main.findViewById(R.id.photo), url);
    }

    @Test
    public void qrCodeOfMyUidIsMadeSavedAndDecodes() throws Exception {
        // Emptying and removing the folder means the qrcode.jpg read below can only come from this
        // test's save.
        File folder = new File(Constans.SD_FILE_PHOTO_PATH);
        for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
            f.delete();
        }
        folder.delete();
        // The name goes into the kept profile before the screen opens, so the screen has it to
        // show.
        PatientInfo info = (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
        info.setRealname("张三");
        BaseApplication.patientInfoManager.putObject("patientInfo", info);
        MyQRCodeActivity qr = fromMenu(R.id.main_left_user_info_my_qr_code, MyQRCodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.qrcode_activity_qrcode);
        // Polls until the code's image view holds a drawable.
        Env.waitFor("QR code", () -> image.getDrawable() != null);
        assertEquals("张三", text(qr, R.id.qrcode_activity_name));

        // The intent tap returns is not used; only the toast and the MediaStore insert are
        // checked.
        tap(popup(qr, R.id.myorder_activity_title_more), R.id.save, qr);
        toast("保存成功");
        // The content resolver shadow records every insert; one must target external images.
        assertTrue(shadowOf(qr.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())));
        // The sweep item of the same menu starts the scanner, built here for its decoder.
        SweepActivity sweep = open(tap(popup(qr, R.id.myorder_activity_title_more), R.id.sweep, qr), SweepActivity.class);

        // the scanner's decoder reads the code back from the luminance of the saved image
        Bitmap code = BitmapFactory.decodeFile(Constans.SD_FILE_PHOTO_PATH + "/qrcode.jpg");
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // A YUV frame of w*h*3/2 bytes; only its first w*h bytes, the Y plane, are filled and the
        // chroma half stays zero, e.g. 90000 of 135000 bytes for a 300x300 image.
        byte[] luminance = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // The green channel is taken as each pixel's luminance.
            luminance[i] = (byte) Color.green(pixels[i]);
        }
        // The decoded text must be the relation link ending in the logged-in user's uid.
        assertEquals("http://app.example/download/patient?act_type=relation&id=" + info.getUid(), sweep.decode(luminance, w, h));
    }

    @Test
    public void feedbackIsKeptAndReturnsToMain() throws Exception {
        FeedBackActivity feedback = fromMenu(R.id.main_left_user_info_my_feedback_layout, FeedBackActivity.class);
        assertEquals("反馈", text(feedback, R.id.myorder_activity_title_menu_text));
        // A send with empty content is refused by toast; the typed text then goes through.
        click(feedback, R.id.myorder_activity_title_send);
        toast("请输入反馈内容");
        type(feedback, R.id.feedback_activity_content, "希望增加夜间问诊");
        click(feedback, R.id.myorder_activity_title_send);
        toast("反馈已经提交");
        next(feedback, MainActivity1.class);
        // The account's first feedback record on the server holds the typed text.
        assertEquals("希望增加夜间问诊", apiserver.ApiServer.account(phone).feedback.get(0).get("content").getAsString());
    }

    @Test
    public void settingsShowVersionAgreementAndLogOut() throws Exception {
        SettingActivity setting = fromMenu(R.id.main_left_user_info_my_set_layout, SettingActivity.class);
        assertEquals("版本 3.3.5", text(setting, R.id.setting_activity_version));
        // click returns the intent the agreement row started; its url is checked, then the screen
        // is opened from it.
        Intent agreement = click(setting, R.id.setting_activity_service_protocol);
        assertEquals("http://app.clinic.example/protocol/patservice.html", agreement.getStringExtra("url"));
        assertEquals("服务协议", text(open(agreement, ServiceProtocolActivity.class), R.id.myorder_activity_title_menu_text));
        // Opening and closing the stream checks that the agreement address answers; a failing
        // request throws and fails the test.
        new URL(agreement.getStringExtra("url")).openStream().close();

        // Taken before logout so it can be tried again afterwards.
        String token = apiserver.ApiServer.account(phone).token;
        click(setting, R.id.setting_activity_logout);
        next(setting, GuideActivity.class);
        assertTrue(setting.isFinishing());
        // Logout clears the login flag in the kept store.
        assertFalse(BaseApplication.patientInfoManager.getBoolean("login"));
        AtomicReference<String> refused = new AtomicReference<>();
        // A logout with the old token must be refused; callBack's second reference receives the
        // refusal message.
        new LogoutProtocol(token, AccountTest.callBack(new AtomicReference<>(), refused)).loadNet();
        Env.waitFor("refusal", () -> refused.get() != null);
        assertEquals("请先登录", refused.get());
    }

    /** Clicks the view that opens a popup; answers the popup's content. */
    private static View popup(Activity activity, int opener) {
        // Takes the application's latest popup window; an opener that shows nothing leaves a null
        // or closed one, and the test fails.
        activity.findViewById(opener).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Clicks an item of a popup and returns the next start recorded for activity, taking it off
     * the shadow's queue; null when nothing was started.
     */
    private static Intent tap(View popup, int id, Activity activity) {
        popup.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertShows(View drawee, String uri) {
        // Relies on the drawee controller's string form naming the image it loads.
        assertTrue(((SimpleDraweeView) drawee).getController().toString().contains(uri));
    }

    /** Drags the wheel up by rows rows, as a finger does. */
    private static void drag(View wheel, int rows) {
        // Rows are taken as 40 dp each: at density 1.0, 3 rows move the finger from y 500 to 380.
        float y = 500 - rows * 40 * wheel.getResources().getDisplayMetrics().density;
        // Down, move and up at x 0 with times 0, one gesture upward.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour from the size, so images of different sizes differ: 640x480 gives
        // rgb(128, 120, 224).
        bitmap.eraseColor(Color.rgb(width % 256, 120, height % 256));
        // The camera's target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
