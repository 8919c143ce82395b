/*
 * Login screen that sends the phone number, password and a stored push token to the login
 * protocol. On success it marks the user as logged in and replaces the saved patient record with
 * one built from the response. It also posts that record on EventBus. It then opens either the
 * main screen as a fresh task, or the novice guide if the noviceGuide flag is not set. Other taps
 * open registration or password reset, or close the screen.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Login;
import com.cydavio.bean.PatientInfo;
import com.cydavio.protocol.LoginProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.login_activity_iv_cancel)
    private ImageView loginActivityImageCancel;
    @ViewInject(R.id.login_activity_input_phone_num)
    private EditText loginActivityInputPhoneNum;
    @ViewInject(R.id.login_activity_input_pwd)
    private EditText loginActivityInputPwd;
    @ViewInject(R.id.login_activity_btn_login)
    private Button loginActivityBtnLogin;
    @ViewInject(R.id.login_activity_tv_regist_account)
    private TextView loginActivityTvRegistAccount;
    @ViewInject(R.id.login_activity_tv_forget_pwd)
    private TextView loginActivityTvForgetPwd;
    private String phoneNum;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void init() {

    }

    /**
     * The listener allows digits and a decimal point but no sign character in the phone field.
     */
    @Override
    public void initListener() {
        //数字键盘
        loginActivityInputPhoneNum.setKeyListener(new DigitsKeyListener(false, true));
    }

    //登录
    @OnClick(R.id.login_activity_btn_login)
    private void login(View view) {
        phoneNum = loginActivityInputPhoneNum.getText().toString().trim();
        String pwd = loginActivityInputPwd.getText().toString().trim();
        // The push token is read from its own store at each tap and sent with the credentials.
        String source_token = BaseApplication.pushTokenSpManager.getString("token");
        LogUtils.w("信鸽的token======" + source_token);

        //网络请求
        loadNet(phoneNum, pwd, source_token);
    }

    private void loadNet(final String phoneNum, String pwd, final String source_token) {
        // Three of the protocol's arguments are passed as null.
        LoginProtocol loginProtocol = new LoginProtocol(phoneNum, pwd, null, null, source_token, null, new HttpHelper.IHttpCallBack<Login>() {
            @Override
            public void getResult(Login data) {
                UIUtils.showToast("登录成功");
                // The login flag is set and the old patientInfo is removed before saveBaseInfo
                // writes the new one.
                BaseApplication.patientInfoManager.putBoolean("login",true);
                BaseApplication.patientInfoManager.remove("patientInfo");
                //判断是否已经进行了新手引导
                boolean isGuide = BaseApplication.patientInfoManager.getBoolean("noviceGuide");
                //保存数据 联系人
                saveBaseInfo(data, phoneNum);
                Intent intent;
                if (isGuide) {//已经进行了新手引导
                    intent = new Intent(LoginActivity.this, MainActivity1.class);
                    // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh task, so
                    // back cannot return to login or to screens opened before it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("phoneNum", phoneNum);
                    startActivity(intent);
                } else {//新手引导
                    // The guide screen is started without clearing the task, so earlier screens
                    // stay below it.
                    intent = new Intent(LoginActivity.this, NoviceGuideActivity.class);
                    startActivity(intent);
                }
                // Runs in both branches, so login is gone from the stack either way.
                finish();
            }

            @Override
            public void requestFailed(String exceptionMsg) {
                UIUtils.showToast(exceptionMsg);
            }
        });
        loginProtocol.loadNet();
    }


    //注册新账号
    @OnClick(R.id.login_activity_tv_regist_account)
    private void regist(View view) {
        startActivity(new Intent(this, RegistActivity.class));
    }

    //忘记密码  重置密码
    @OnClick(R.id.login_activity_tv_forget_pwd)
    private void resetPwd(View view) {
        startActivity(new Intent(this, FindpwdActivity.class));
    }

    //关闭登录页面
    @OnClick(R.id.login_activity_iv_cancel)
    private void close(View view) {
        finish();
    }

    /**
     * 保存联系人信息
     */
    private void saveBaseInfo(Login data, String phoneNum) {


        // Every field is copied from data.getData(), so that object must be non-null on success.
        // The phone number comes from the input rather than from the response.
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setAccount_type(data.getData().getAccount_type());
        patientInfo.setJid(data.getData().getJid());
        patientInfo.setNickname(data.getData().getNickname());
        patientInfo.setOpenfire_ip(data.getData().getOpenfire_ip());
        patientInfo.setRealname(data.getData().getRealname());
        patientInfo.setUid(data.getData().getUid());
        patientInfo.setToken(data.getData().getToken());
        patientInfo.setBirthday(data.getData().getBirthday());
        patientInfo.setBloodtype(data.getData().getBloodtype());
        patientInfo.setEmail(data.getData().getEmail());
        patientInfo.setGender_id(data.getData().getGender_id());
        patientInfo.setRealname(data.getData().getRealname());
        patientInfo.setHeight(data.getData().getHeight());
        patientInfo.setStature(data.getData().getStature());
        patientInfo.setUser_photo_url(data.getData().getUser_photo_url());
        patientInfo.setPhoneNum(phoneNum);
        //保存患者信息
        BaseApplication.patientInfoManager.putObject("patientInfo", patientInfo);

        // Any EventBus subscriber for PatientInfo gets the same object that was just stored.
        EventBus.getDefault().post(patientInfo);

    }
}
