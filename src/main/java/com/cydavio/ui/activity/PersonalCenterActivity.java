/*
 * Lets the signed-in patient view and edit their profile. init() fills the form from the stored
 * PatientInfo through setInfo(). Three bottom popups (photo source, birthday date picker,
 * blood-type wheel) write their choices into the form's text views. A new head photo goes camera
 * or album, then onActivityResult, then a square crop into a timestamped file whose path is kept
 * in headPhoto. saveInfo() sends the form, the gender_id kept by the radio listener and that file
 * through SavePaitentInfoProtocol; on success it copies the reply into the cached PatientInfo,
 * stores it again and posts it on EventBus.
 */
package com.cydavio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Login;
import com.cydavio.bean.PatientInfo;
import com.cydavio.global.Constans;
import com.cydavio.manager.ImageCaptureManager;
import com.cydavio.protocol.SavePaitentInfoProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.PhotoPickerIntent;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.WheelView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 修改个人基本信息页面
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the camera and album launches; onActivityResult matches them to tell which
     * picker returned, while the crop result comes back under Crop.REQUEST_CROP.
     */
    private static final int CAMEAR_REQUEST_CODE = 1;
    private static final int PHOTP_REQUEST_CODE = 2;
    private static final int PHOTO_REQUEST_CUT = 511;
    /**
     * Birthday chosen in the date popup, with month 1-based. setAge() resets all three to today,
     * the picker listener updates them, and the sure button joins them without zero padding, e.g.
     * 1990, 3, 7 gives "1990-3-7".
     */
    private int year;
    private int month;
    private int day;

    @ViewInject(R.id.base_activity_title_image_back)
    private ImageView backView;
    @ViewInject(R.id.base_activity_title_text)
    private TextView titleView;
    @ViewInject(R.id.base_activity_title_right_text)
    private TextView rightView;
    @ViewInject(R.id.patient_center_user_head_image)
    private SimpleDraweeView headView;//头像
    @ViewInject(R.id.patient_center_set_name_editext)
    private EditText setNameEdit;//姓名
    @ViewInject(R.id.patient_center_select_sex_radiogroup)
    private RadioGroup setSexRadioGroup;//性别
    @ViewInject(R.id.patient_center_select_age_text)
    private TextView setAgeText;//出生
    @ViewInject(R.id.patient_center_set_height_edittext)
    private EditText setHeightEdit;//身高
    @ViewInject(R.id.patient_center_set_weight_edittext)
    private EditText setWeightEdit;//体重
    @ViewInject(R.id.patient_center_select_blood_text)
    private TextView setBloodText;//血型
    @ViewInject(R.id.patient_center_set_mailadd_edittext)
    private EditText setMailEdit;//邮箱地址

    /*******
     * popupwindow
     ************/
    @ViewInject(R.id.patient_center_set_head_layout)
    private RelativeLayout setHeadLayout;
    @ViewInject(R.id.patient_center_select_age_layout)
    private RelativeLayout setAgeLayout;
    @ViewInject(R.id.patient_center_select_blood_layout)
    private RelativeLayout setBloodLayout;
    /**
     * Each popup is created on first use and kept for later openings; dissPopWindow() closes one
     * only when it exists and is showing.
     */
    private PopupWindow setHeadPop;
    private PopupWindow setBloodPop;
    private PopupWindow setAgePop;
    /****** photo ***********/
    private ImageCaptureManager captureManager;
    /**
     * Source image returned by the camera or album; it is only read to build the crop input URI.
     */
    private String photoPath;
    private String headPhoto;//头像本地地址

    /***** data ******/
    private int gender_id;//性别
    /**
     * Snapshot taken from getUserInfo() in setInfo(); initListener() seeds gender_id from it and
     * saveInfo() falls back to its blood-type code.
     */
    private PatientInfo patientInfo;//个人基本信息
    /******* 滑动选择血型 *****/
    private WheelView wheelView;
    /**
     * Text the wheel last settled on through endSelect. It stays null until the user scrolls the
     * wheel, and it keeps its value across later openings of the popup.
     */
    private String selecedBlood;
    /**
     * Shared by every instance of this page. init() clears and refills it, so the list holds each
     * entry once. The list position is the blood-type code: setInfo() turns the stored code back
     * into a label by index, and saveInfo() sends the shown label's index. Keep the order
     * fixed.
     */
    private static final ArrayList<String> bloods = new ArrayList<String>();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_center_layout);
    }

    @Override
    public void init() {
        titleView.setText("个人中心");
        rightView.setText("保存");
        rightView.setVisibility(View.VISIBLE);
        captureManager = new ImageCaptureManager(this);
        // The list must be refilled before setInfo() runs, because setInfo() looks blood-type
        // labels up by index in it.
        bloods.clear();
        bloods.add("保密");
        bloods.add("A型血");
        bloods.add("B型血");
        bloods.add("AB型血");
        bloods.add("O型血");
        bloods.add("稀有型血");
        setInfo();
        // Creates the directory that onActivityResult names as the crop destination, before any
        // crop can write there.
        File file = new File(Constans.SD_FILE_PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 设置信息
     */
    private void setInfo() {
        patientInfo = getUserInfo();
        setHeadPhoto();
        setNameEdit.setText(patientInfo.getRealname());
        // Gender codes: 0 clears the group, 1 checks the boy button, 2 the girl button; any other
        // value leaves the group as the layout set it.
        if (patientInfo.getGender_id() == 0) {
            setSexRadioGroup.clearCheck();
        } else if (patientInfo.getGender_id() == 1) {
            setSexRadioGroup.check(R.id.patient_center_select_boy_raidobutton);
        } else if (patientInfo.getGender_id() == 2) {
            setSexRadioGroup.check(R.id.patient_center_select_girl_raidobutton);
        }
        if (!TextUtils.isEmpty(patientInfo.getBirthday())) {
            setAgeText.setText(patientInfo.getBirthday());
        }
        if (!TextUtils.isEmpty(patientInfo.getHeight())) {
            setHeightEdit.setText(patientInfo.getHeight());
        }
        if (!TextUtils.isEmpty(patientInfo.getStature())) {
            setWeightEdit.setText(patientInfo.getStature());
        }
        if (!TextUtils.isEmpty(patientInfo.getBloodtype())) {
            // The stored blood type must be an integer string from 0 to 5; e.g. "2" shows B型血 and
            // "0" shows 保密.
            setBloodText.setText(bloods.get(Integer.parseInt(patientInfo.getBloodtype())));
        }
        if (!TextUtils.isEmpty(patientInfo.getEmail())) {
            setMailEdit.setText(patientInfo.getEmail());
        }
    }

    @Override
    public void initListener() {
        // With no key listener these fields take no typed input, so they change only through the
        // popups.
        setAgeText.setKeyListener(null);
        setBloodText.setKeyListener(null);
        // Seeded from the stored code so an untouched group saves the original value. Because it
        // reads patientInfo, setInfo() has to have run first. clearCheck() reports id -1, which
        // matches no case, so it leaves the value unchanged.
        gender_id = patientInfo.getGender_id();
        setSexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.patient_center_select_boy_raidobutton:
                        gender_id = 1;
                        break;
                    case R.id.patient_center_select_girl_raidobutton:
                        gender_id = 2;
                        break;
                }
            }
        });
    }

    /**
     * 设置头像
     */
    private void setHeadPhoto() {
        // Reads the URL through getUserInfo() rather than the patientInfo field; this local
        // photoPath hides the field of the same name.
        String photoPath = getUserInfo().getUser_photo_url();
        headView.setImageURI(UIUtils.getPhotoUri(photoPath));
    }

    /*********
     * 背景半透明的方法
     ******/
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole activity window: each popup opener sets 0.5, and PoponDismissListener
        // puts it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 返回
     *
     * @param view
     */
    @OnClick(R.id.base_activity_title_image_back)
    private void back(View view) {
        // Hides the keyboard before the activity closes.
        hintSoft(setNameEdit);
        finish();
    }

    /************ 保存数据 ****************************/
    @OnClick(R.id.base_activity_title_right_text)
    private void saveInfo(View view) {
        // Fields are sent as displayed, so the birthday is the stored text or the picker's
        // unpadded year-month-day string; only the name is trimmed.
        String name = setNameEdit.getText().toString().trim();
        String age = setAgeText.getText().toString();
        String height = setHeightEdit.getText().toString();
        String weight = setWeightEdit.getText().toString();
        String bloodType;
        // The blood type shown is the one last confirmed in the picker (a cancelled picker leaves
        // it). Until one is shown the stored code is sent back unchanged.
        int shownBlood = bloods.indexOf(setBloodText.getText().toString());
        if (shownBlood < 0) {
            bloodType = patientInfo.getBloodtype();
        } else {
            bloodType = String.valueOf(shownBlood);
        }
        String email = setMailEdit.getText().toString();
        // Stays null when no crop has finished, so the request then carries no photo file.
        File file = null;
        if (!TextUtils.isEmpty(headPhoto)) {
            file = new File(headPhoto);
        }
        SavePaitentInfoProtocol savePaitentInfoProtocol = new SavePaitentInfoProtocol(getToken(),
                file, name, String.valueOf(gender_id), age,
                height, weight, bloodType, email, new HttpHelper.IHttpCallBack<Login>() {
            @Override
            public void getResult(Login login) {
                // Any result other than success shows the no-changes toast, and a transport
                // failure is only logged, so the user sees no message in that case.
                LoadResult result = check(login);
                if (result.getValue() == LoadResult.SUCCEDD.getValue()) {
                    // Every returned profile field is copied onto the cached object, so the local
                    // copy matches what the server stored.
                    PatientInfo info = getUserInfo();
                    info.setBirthday(login.getData().getBirthday());
                    info.setBloodtype(login.getData().getBloodtype());
                    info.setEmail(login.getData().getEmail());
                    info.setGender_id(login.getData().getGender_id());
                    info.setHeight(login.getData().getHeight());
                    info.setJid(login.getData().getJid());
                    info.setOpenfire_ip(login.getData().getOpenfire_ip());
                    info.setRealname(login.getData().getRealname());
                    info.setStature(login.getData().getStature());
                    info.setUser_photo_url(login.getData().getUser_photo_url());
                    // The old entry is removed before the new one is put under the same
                    // "patientInfo" key.
                    BaseApplication.patientInfoManager.remove("patientInfo");
                    BaseApplication.patientInfoManager.putObject("patientInfo", info);
                    Intent intent = new Intent(PersonalCenterActivity.this, MainActivity1.class);
                    startActivity(intent);
                    UIUtils.showToast("保存成功");
                    // Posts the updated PatientInfo so any EventBus subscriber can refresh its
                    // view of the profile.
                    EventBus.getDefault().post(info);
                } else {
                    UIUtils.showToast("没有任何修改");
                }
            }

            @Override
            public void requestFailed(String msg) {
                LogUtils.e(msg);
            }
        });
        savePaitentInfoProtocol.loadNet();

    }

    /**
     * 设置头像
     *
     * @param view
     */
    @OnClick(R.id.patient_center_set_head_layout)
    public void setHeadPhoto(View view) {
        backgroundAlpha(0.5f);//0.0-1.0
        // Inflated on every call; the PopupWindow itself is built only once.
        View setHeadView = getLayoutInflater().inflate(R.layout.popwindow_set_head_photo_layout, null);
        if (setHeadPop == null) {
            setHeadPop = new PopupWindow(setHeadView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        TextView cameraView = (TextView) setHeadView.findViewById(R.id.set_head_photo_camera_button);
        TextView albumView = (TextView) setHeadView.findViewById(R.id.set_head_photo_album_button);
        TextView cancleView = (TextView) setHeadView.findViewById(R.id.set_head_photo_cancle_button);
        setHeadPop.setFocusable(true);
        // A background drawable combined with setFocusable(true) lets the popup close on an
        // outside touch or the Back key.
        setHeadPop.setBackgroundDrawable(new BitmapDrawable());
        setHeadPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setHeadPop.update();
        // Closing the popup in any way restores full window alpha.
        setHeadPop.setOnDismissListener(new PoponDismissListener());
        cameraView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancleView.setOnClickListener(this);
    }

    /**
     * Shared click handler for the buttons inside all three popups, routed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_age_cancle_button:
                dissPopWindow(setAgePop);
                break;
            case R.id.set_age_sure_button:
                // month is already 1-based here, so no adjustment is needed.
                setAgeText.setText(year + "-" + month + "-" + day);
                dissPopWindow(setAgePop);
                break;
            case R.id.set_blood_cancle_button:
                dissPopWindow(setBloodPop);
                break;
            case R.id.set_blood_sure_button:
                // selecedBlood is null until the wheel reports the end of a scroll, so confirming
                // without scrolling takes the wheel's current text.
                if (TextUtils.isEmpty(selecedBlood)) {
                    setBloodText.setText(wheelView.getSelectedText());
                } else {
                    setBloodText.setText(selecedBlood);
                }
                dissPopWindow(setBloodPop);
                break;
            case R.id.set_head_photo_camera_button:
                try {
                    // Any exception while preparing or launching the capture intent is caught with
                    // no action, so the popup simply stays open.
                    Intent intent = captureManager.dispatchTakePictureIntent();
                    startActivityForResult(intent, CAMEAR_REQUEST_CODE);
                } catch (Exception e) {
                }
                break;
            case R.id.set_head_photo_album_button:
                PhotoPickerIntent intent = new PhotoPickerIntent(this);
                // Allows one photo only and hides the camera tile, since the camera has its own
                // button.
                intent.setPhotoCount(1);
                intent.setShowCamera(false);
                startActivityForResult(intent, PHOTP_REQUEST_CODE);
                break;
            case R.id.set_head_photo_cancle_button:
                dissPopWindow(setHeadPop);
                break;
        }
    }

    private void dissPopWindow(PopupWindow popupWindow) {
        // Guards both null (popup never opened) and already-closed popups, so callers need no
        // check of their own.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置生日
     *
     * @param view
     */
    @OnClick(R.id.patient_center_select_age_layout)
    private void setAge(View view) {
        backgroundAlpha(0.5f);//0.0-1.0
        // After the first opening, the existing content view is reused, so the picker keeps its
        // widgets.
        View ageView = setAgePop == null ? getLayoutInflater().inflate(R.layout.popwindow_set_age_layout, null) : setAgePop.getContentView();
        if (setAgePop == null) {
            setAgePop = new PopupWindow(ageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        TextView cancleView = (TextView) ageView.findViewById(R.id.set_age_cancle_button);
        TextView sureView = (TextView) ageView.findViewById(R.id.set_age_sure_button);
        DatePicker datePicker = (DatePicker) ageView.findViewById(R.id.set_age_datePicker);
        Calendar c = Calendar.getInstance();
        // 与日期选择器的初始日期保持一致
        year = c.get(Calendar.YEAR);
        // Calendar months are 0-based: on 7 March Calendar.MONTH is 2, so month becomes 3 while
        // the picker receives 2.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                PersonalCenterActivity.this.year = year;
                PersonalCenterActivity.this.month = monthOfYear + 1;
                PersonalCenterActivity.this.day = dayOfMonth;
                // The text follows the picker as it moves, so the cancel button only closes the
                // popup and does not undo the date shown.
                setAgeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        });
        setAgePop.setFocusable(true);
        setAgePop.setBackgroundDrawable(new BitmapDrawable());
        setAgePop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setAgePop.update();
        setAgePop.setOnDismissListener(new PoponDismissListener());
        cancleView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    /**
     * 设置血型
     *
     * @param view
     */
    @OnClick(R.id.patient_center_select_blood_layout)
    private void setBlood(View view) {
        View bloodView = setBloodPop == null ? getLayoutInflater().inflate(R.layout.popwindow_set_blood_layout, null) : setBloodPop.getContentView();
        if (setBloodPop == null) {
            setBloodPop = new PopupWindow(bloodView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        TextView cancleView = (TextView) bloodView.findViewById(R.id.set_blood_cancle_button);
        TextView sureView = (TextView) bloodView.findViewById(R.id.set_blood_sure_button);
        wheelView = (WheelView) bloodView.findViewById(R.id.set_blood_wheelview);
        wheelView.setData(bloods);
        // Each opening moves the wheel back to index 0 (保密).
        wheelView.setDefault(0);
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                selecedBlood = text;
            }
        });
        setBloodPop.setFocusable(true);
        setBloodPop.setBackgroundDrawable(new BitmapDrawable());
        setBloodPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setBloodPop.update();
        setBloodPop.setOnDismissListener(new PoponDismissListener());
        cancleView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path in SELECTED_PHOTOS is used, matching the photo count of 1 set when
        // the picker was launched.
        if (resultCode == RESULT_OK && requestCode == PHOTP_REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> imagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                photoPath = imagePaths.get(0);
                // A new timestamped file name for each crop, so an earlier crop is never
                // overwritten.
                headPhoto = Constans.SD_FILE_PHOTO_PATH + "/" + System.currentTimeMillis() + ".jpg";
                // The crop is square and at most 300 by 300, and it writes to headPhoto; its
                // result returns to this method under Crop.REQUEST_CROP.
                Crop.of(Uri.parse("file://" + photoPath), Uri.parse("file://" + headPhoto)).asSquare()
                        .withMaxSize(300, 300)
                        .start(this);
            }
        } else if (resultCode == RESULT_OK && requestCode == CAMEAR_REQUEST_CODE) {
            // The camera writes to the path captureManager chose when it built the capture intent.
            photoPath = captureManager.getCurrentPhotoPath();
            headPhoto = Constans.SD_FILE_PHOTO_PATH + "/" + System.currentTimeMillis() + ".jpg";
            Crop.of(Uri.parse("file://" + photoPath), Uri.parse("file://" + headPhoto)).asSquare().withMaxSize(300, 300)
                    .start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {//Crop.REQUEST_CROP=6709
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // Shows the cropped file right away, before anything is saved.
                    headView.setImageURI(Uri.parse("file://" + headPhoto));
                }
            } else {
                // The crop was cancelled or failed, so no file was written to upload.
                headPhoto = null;
            }

        }
        // Runs for every result, so the photo popup closes once the camera, album or crop screen
        // returns.
        dissPopWindow(setHeadPop);
    }

    /****
     * 点击空白，隐藏软件盘
     *********************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent sees only touches that no view consumed, so a tap on empty space
        // hides the keyboard of the focused field.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /*********
     * popwindow消失监听
     ******/
    class PoponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes the 0.5 dimming set when a popup opened.
            backgroundAlpha(1f);
        }

    }
}
