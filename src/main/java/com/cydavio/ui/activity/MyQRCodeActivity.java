/*
 * Shows the user's name, photo and a QR code for a link carrying the user's uid, and offers a
 * bottom popup to save the code, open the scanner or cancel. init draws the code as an 800 by 800
 * image file with the app icon as its logo, on a background thread. It shows the image on the UI
 * thread only if writing succeeded. The more button opens the popup and dims the window through
 * the shared lp attributes, and onDismiss restores them.
 */
package com.cydavio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.global.Constans;
import com.cydavio.utils.QRCodeUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyQRCodeActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    private TextView menu;

    private PopupWindow popupWindow;

    private ImageView back;

    private SimpleDraweeView photo;

    private ImageView qrcode;

    private ImageView other;

    private TextView name;

    private WindowManager.LayoutParams lp;

    private TextView save;

    private TextView sweep;

    private TextView cancel;

    @Override
    public void init() {

        menu = (TextView) findViewById(R.id.myorder_activity_title_menu_text);
        back = (ImageView) findViewById(R.id.myorder_activity_title_image_back);
        other = (ImageView) findViewById(R.id.myorder_activity_title_more);
        photo = (SimpleDraweeView) findViewById(R.id.qrcode_activity_photo);
        qrcode = (ImageView) findViewById(R.id.qrcode_activity_qrcode);
        name = (TextView) findViewById(R.id.qrcode_activity_name);

        // Clears the drawables around the title text, leaving plain text.
        menu.setCompoundDrawables(null, null, null, null);
        menu.setText("我的二维码");
        other.setVisibility(View.VISIBLE);
        name.setText(getUserInfo().getRealname());
        photo.setImageURI(UIUtils.getPhotoUri(getUserInfo().getUser_photo_url()));

        // Both values are final so that the worker thread below can read them, and the same path
        // is read again when saving in onClick.
        final String qrcode_content = "http://app.example/download/patient?act_type=relation&id=" + getUserInfo().getUid();
        final String qrcode_path = Constans.SD_FILE_PHOTO_PATH + "/qrcode.jpg";

        // The logo is decoded on the calling thread before the worker starts.
        final Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On false the view is left without an image, which the save branch in onClick
                // detects.
                boolean createstatus = QRCodeUtils.createQRImage(qrcode_content, 800, 800, logo, qrcode_path);
                if (createstatus) {
                    // Views may only be changed on the UI thread, so showing the finished file is
                    // posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrcode.setImageURI(Uri.parse(qrcode_path));
                        }
                    });
                }
            }
        }).start();
        // lp is the window's attribute object. showPop and onDismiss change its alpha and write it
        // back.
        lp = ((Activity) mContext).getWindow().getAttributes();
    }

    @Override
    public void initListener() {

        other.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void setContentView() {

        setContentView(R.layout.activity_qrcode);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.myorder_activity_title_more:
                showPop();
                break;
            case R.id.myorder_activity_title_image_back:
                finish();
                break;
            case R.id.save:
                // This reads the file written in init only once the code is shown, so saving before
                // generation has finished or after it failed saves nothing.
                Bitmap bm = qrcode.getDrawable() == null ? null : BitmapFactory.decodeFile(Constans.SD_FILE_PHOTO_PATH + "/qrcode.jpg");
                if (bm != null) {
                    UIUtils.saveImageToGallery(this, bm);
                    UIUtils.showToast("保存成功");
                }
                dismissPop();
                break;
            case R.id.sweep:
                dismissPop();
                startActivity(new Intent(this, SweepActivity.class));
                break;
            case R.id.cancel:
                dismissPop();
                break;
        }
    }

    private void showPop() {

        //设置屏幕透明度
        lp.alpha = 0.3f;
        ((Activity) mContext).getWindow().setAttributes(lp);

        // A new popup and view are built on every opening, and the save, sweep and cancel fields
        // point to the latest ones.
        View menuView = View.inflate(this, R.layout.pop_save_qrcode, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

        save = (TextView) menuView.findViewById(R.id.save);
        sweep = (TextView) menuView.findViewById(R.id.sweep);
        cancel = (TextView) menuView.findViewById(R.id.cancel);

        //事件监听
        save.setOnClickListener(this);
        sweep.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Anchored to the bottom of the window's decor view.
        popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        if (popupWindow.isShowing()) {

        } else {

        }
        // Set on each new popup, so closing it by a button or an outside touch runs onDismiss and
        // undoes the dimming.
        popupWindow.setOnDismissListener(this);
    }

    private void dismissPop() {
        // Reached only from the popup's own buttons, so popupWindow is set by the time this runs.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Full opacity undoes the 0.3 alpha set in showPop.
        lp.alpha = 1.0f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
