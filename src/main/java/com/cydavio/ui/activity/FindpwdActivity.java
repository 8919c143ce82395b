/*
 * Password-reset screen: tapping get-code reads the phone number into userName, starts a 60-second
 * countdown that locks that button, and asks the server for a code. Submit sends userName, the new
 * password and the typed code. Success shows a toast, opens the login screen and closes this one.
 * MyCountDownTimer uses the get-code button's selected flag to mark a running countdown, and
 * submit's failure path reads that flag to decide whether to re-enable the button.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.BaseInfo;
import com.cydavio.protocol.ForgetPwdProtocol;
import com.cydavio.protocol.VerifyCodeProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//找回密码
public class FindpwdActivity extends BaseActivity {
    /**
     * Read from the inputs only when submit is tapped, so they hold whatever was typed at that
     * moment.
     */
    private String pwd;
    private String verifyCode;
    @ViewInject(R.id.findpwd_activity_iv_back)
    private ImageView findpwdActivityImageBack;//重置密码上的Backbutton

    @ViewInject(R.id.findpwd_activity_input_phone_num)
    private EditText findpwdActivityInputPhoneNum;//重置密码手机号输入框
    @ViewInject(R.id.findpwd_activity_input_verify)
    private EditText findpwdActivityInputVirify;//重置密码验证码输入框
    @ViewInject(R.id.findpwd_activity_btn_verify)
    private Button findpwdActivityBtnGetVirify;//重置密码获取验证码
    @ViewInject(R.id.findpwd_activity_input_pwd)
    private EditText findpwdActivityInputPwd;//重置密码新密码输入框
    @ViewInject(R.id.findpwd_activity_btn_submit)
    private Button findpwdActivityBtnSubmit;//重置密码点击提交
    /**
     * Set only in getVerify, so get-code must be tapped before submit. Editing the phone field
     * afterwards does not change the number that submit sends.
     */
    private String userName;
    /**
     * Replaced on each get-code tap. onDestroy cancels whichever timer is stored here.
     */
    private MyCountDownTimer timer;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_findpwd);
    }

    @Override
    public void init() {

    }

    @Override
    public void initListener() {

    }


    //重置密码,提交
    @OnClick(R.id.findpwd_activity_btn_submit)
    private void submit(View view) {
        //让验证码按钮不可点击
        findpwdActivityBtnGetVirify.setEnabled(false);
        // Both values are trimmed, so input that is only spaces becomes an empty string before it
        // is sent.
        pwd = findpwdActivityInputPwd.getText().toString().trim();
        verifyCode = findpwdActivityInputVirify.getText().toString().trim();
        // The literal 1 is passed to the protocol unchanged. Either callback may re-enable the
        // get-code button.
        ForgetPwdProtocol forgetPwdProtocol = new ForgetPwdProtocol(userName, pwd, 1, verifyCode, new HttpHelper.IHttpCallBack<BaseInfo>() {
            @Override
            public void getResult(BaseInfo data) {
                UIUtils.showToast("密码修改成功,请重新登录");
                // Login is started before this screen finishes, so the user lands on login rather
                // than on the screen below this one.
                Intent intent = new Intent(FindpwdActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void requestFailed(String exceptionMsg) {
                UIUtils.showToast(exceptionMsg);
                // the get-code button is released again unless its countdown is still running
                findpwdActivityBtnGetVirify.setEnabled(!findpwdActivityBtnGetVirify.isSelected());
            }
        });
        forgetPwdProtocol.loadNet();
    }

    //重置密码,获取验证码
    @OnClick(R.id.findpwd_activity_btn_verify)
    private void getVerify(View view) {
        userName = findpwdActivityInputPhoneNum.getText().toString().trim();
        // 60000 ms total with a 1000 ms interval, so the button label counts down about once per
        // second for a minute.
        timer = new MyCountDownTimer(60000, 1000);
        // The countdown starts before the request is made, so the button stays locked for the full
        // minute even if sending the code fails.
        timer.start();
        // The literal 2 is passed as-is. Neither callback touches the button, which stays under
        // the timer's control.
        VerifyCodeProtocol protocol = new VerifyCodeProtocol(userName, 2, new HttpHelper.IHttpCallBack<BaseInfo>() {
            @Override
            public void getResult(BaseInfo data) {
                UIUtils.showToast("验证码发送成功");
            }

            @Override
            public void requestFailed(String exceptionMsg) {
                UIUtils.showToast("验证码发送失败");
            }
        });
        protocol.loadNet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if get-code was never tapped. Cancelling it stops onTick and onFinish
        // from touching this screen's views after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    //关闭忘记密码页面
    @OnClick(R.id.findpwd_activity_iv_back)
    private void back(View view) {
        finish();
    }

    /**
     * Inner class, so its callbacks reach the activity's get-code button directly.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //当60秒过去的回调函数
        @Override
        public void onFinish() {
            // Clearing selected marks the countdown as over, which lets submit's failure path
            // re-enable the button.
            findpwdActivityBtnGetVirify.setSelected(false);
            findpwdActivityBtnGetVirify.setEnabled(true);
            findpwdActivityBtnGetVirify.setText("重新发送");
        }

        //用来修改每过1秒钟要做什么
        @Override
        public void onTick(long millisUntilFinished) {
            // Re-applied on every tick, so the button stays selected and disabled even if
            // something else changes it mid-countdown.
            findpwdActivityBtnGetVirify.setSelected(true);
            findpwdActivityBtnGetVirify.setEnabled(false);
            // Integer division truncates; for example, 45300 ms left gives 45 and the label
            // "45s后获取".
            findpwdActivityBtnGetVirify.setText(millisUntilFinished / 1000 + "s后获取");
        }
    }
}
