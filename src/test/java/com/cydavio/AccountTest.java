/*
 * Drives the account screens under Robolectric against the stub API server: registration from the
 * guide screen, first and later logins, a password reset, and the forced logout after a replaced
 * token or an other-login broadcast. Each test clicks views and types into fields through the
 * static helpers. It then waits through Env.waitFor for the toast, started screen or stored flag
 * that shows the step ran, because the requests answer off the test thread. Server state is read
 * directly through apiserver.ApiServer (SMS inbox, accounts, settings), and app state through
 * BaseApplication.patientInfoManager. A test that registers itself on the default EventBus gets
 * the PatientInfo posted at login in posted, which assertLoggedIn compares.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Login;
import com.cydavio.bean.PatientInfo;
import com.cydavio.protocol.LoginProtocol;
import com.cydavio.ui.activity.FindpwdActivity;
import com.cydavio.ui.activity.GuideActivity;
import com.cydavio.ui.activity.LoginActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.NoviceGuideActivity;
import com.cydavio.ui.activity.RegistActivity;
import com.cydavio.ui.activity.ServiceProtocolActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.utils.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Register, log in (novice guide), reset the password, a replaced token: from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Last PatientInfo delivered by the EventBus. It stays null unless the test registered this
     * instance before the login, and assertLoggedIn reads it.
     */
    private PatientInfo posted;

    /**
     * EventBus finds this subscriber by its onEvent name and its PatientInfo parameter once
     * EventBus.getDefault().register(this) has run.
     */
    public void onEvent(PatientInfo info) {
        posted = info;
    }

    @Test
    public void registerFromGuideChecksFieldsAndCodeThenLogsIn() throws Exception {
        Env.servers();
        // The guide screen's register button must start RegistActivity synchronously; open checks
        // that and builds the screen from the started intent.
        RegistActivity regist = open(click(Robolectric.buildActivity(GuideActivity.class).setup().get(),
                R.id.guide_activity_btn_regist), RegistActivity.class);
        // A number for the new account; the later null checks on its inbox and account rely on it
        // having neither yet.
        String phone = Env.newPhone();

        // the agreement link opens the served registration protocol
        TextView agreement = (TextView) regist.findViewById(R.id.regist_activity_tv_protocol);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // The span's click starts the protocol screen; next waits for that start and checks its
        // type before the url extra is read.
        Intent protocol = next(regist, ServiceProtocolActivity.class);
        assertEquals("http://app.clinic.example/protocol/patregister.html", protocol.getStringExtra("url"));
        ServiceProtocolActivity page = Robolectric.buildActivity(ServiceProtocolActivity.class, protocol).setup().get();
        assertEquals("注册协议", text(page, R.id.myorder_activity_title_menu_text));
        // The web view must have loaded exactly the url the link passed in its extra.
        assertEquals(protocol.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_protocol)).getLastLoadedUrl());
        // Opening a stream throws if the protocol page is not served, which fails the test.
        new URL(protocol.getStringExtra("url")).openStream().close();

        // checks on this side toast at once and send nothing
        click(regist, R.id.regist_activity_btn_regist);
        toast("请输入您的手机号");
        // This 11-digit number is refused by the app itself: the verify button toasts one message,
        // and the register button, once password and code are filled, toasts another.
        type(regist, R.id.regist_activity_input_phone_num, "12345678901");
        click(regist, R.id.regist_activity_btn_verify);
        toast("无效的手机号码");
        type(regist, R.id.regist_activity_input_pwd, "12345");
        type(regist, R.id.regist_activity_input_verify, "123456");
        click(regist, R.id.regist_activity_btn_regist);
        toast("请输入正确的手机号");
        type(regist, R.id.regist_activity_input_phone_num, phone);
        // With the phone now accepted, the five-character password is the first field the register
        // button refuses, so the phone check runs before the password check.
        click(regist, R.id.regist_activity_btn_regist);
        toast("密码格式不正确");
        // None of the refused clicks reached the server, so no code was sent to this number.
        assertNull(apiserver.ApiServer.smsInbox(phone));

        // a code, counting down on its button; a wrong code gets the server's message
        Button verify = (Button) regist.findViewById(R.id.regist_activity_btn_verify);
        verify.performClick();
        toast("验证码已发送");
        // While counting down, the button reads a number of seconds followed by a fixed suffix.
        assertTrue(verify.getText().toString().matches("\\d+s后获取"));
        assertFalse(verify.isEnabled()); // locked until the countdown ends
        String code = apiserver.ApiServer.smsInbox(phone);
        type(regist, R.id.regist_activity_input_pwd, "secret123");
        // A six-digit code certain to differ from the one sent: if the real code is 000000 it
        // types 111111, otherwise 000000.
        type(regist, R.id.regist_activity_input_verify, code.equals("000000") ? "111111" : "000000");
        click(regist, R.id.regist_activity_btn_regist);
        toast("验证码错误");

        // an expired code is refused: ask again after the countdown, with codes living 0 s
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Sixty seconds of main-looper time run the countdown out; the button then shows the
        // resend label and is enabled again.
        assertEquals("重新发送", verify.getText().toString());
        assertTrue(verify.isEnabled());
        // The finally puts the 300 s lifetime back even if the toast wait fails, so codes issued
        // later are not born expired.
        apiserver.ApiServer.setting("sms_code_seconds", "0");
        try {
            click(regist, R.id.regist_activity_btn_verify);
            toast("验证码已发送");
        } finally {
            apiserver.ApiServer.setting("sms_code_seconds", "300");
        }
        // A few milliseconds pass, so the zero-lifetime code is already past its expiry when it is
        // submitted.
        Thread.sleep(5);
        type(regist, R.id.regist_activity_input_verify, apiserver.ApiServer.smsInbox(phone));
        click(regist, R.id.regist_activity_btn_regist);
        toast("验证码已过期，请重新获取");
        // The refused registration created no account on the server.
        assertNull(apiserver.ApiServer.account(phone));

        // a fresh code registers, and the login that follows opens the main screen
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // After another full countdown the button works again, and this code is issued under the
        // restored lifetime.
        click(regist, R.id.regist_activity_btn_verify);
        toast("验证码已发送");
        type(regist, R.id.regist_activity_input_verify, apiserver.ApiServer.smsInbox(phone));
        // Registering before the click lets onEvent catch the PatientInfo posted by the login that
        // follows registration; assertLoggedIn needs it.
        EventBus.getDefault().register(this);
        click(regist, R.id.regist_activity_btn_regist);
        // A successful registration goes straight to the main screen, with the phone in its
        // phoneNum extra.
        assertEquals(phone, next(regist, MainActivity1.class).getStringExtra("phoneNum"));
        // The server stored the password typed before the wrong-code attempt, kept unchanged
        // since.
        assertEquals("secret123", apiserver.ApiServer.account(phone).pwd);
        assertLoggedIn(phone);
    }

    @Test
    public void firstLoginShowsNoviceGuideLaterOnesMain() throws Exception {
        // Env.register returns the number of the account it created with this password.
        String phone = Env.register(Env.newPhone(), "secret123");
        LoginActivity login = open(click(Robolectric.buildActivity(GuideActivity.class).setup().get(),
                R.id.guide_activity_btn_login), LoginActivity.class);
        EventBus.getDefault().register(this);
        // One character off: the server's wrong-password toast, and the login flag stays false.
        login(login, phone, "secret124");
        toast("密码错误");
        assertFalse(BaseApplication.patientInfoManager.getBoolean("login"));

        login(login, phone, "secret123");
        // On this account's first login the app starts the novice guide instead of the main
        // screen, and finishes the login screen.
        NoviceGuideActivity guide = open(next(login, NoviceGuideActivity.class), NoviceGuideActivity.class);
        assertTrue(login.isFinishing());
        assertLoggedIn(phone);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has four pages; each of next_1 to next_3 moves forward one page, so the
        // current item reads 1, 2, then 3.
        assertEquals(4, pager.getAdapter().getCount());
        int[] nexts = {R.id.next_1, R.id.next_2, R.id.next_3};
        for (int i = 0; i < 3; i++) {
            click(guide, nexts[i]);
            assertEquals(i + 1, pager.getCurrentItem());
        }
        // The last page's button starts the main screen during the click and sets the noviceGuide
        // flag.
        assertEquals(MainActivity1.class.getName(), click(guide, R.id.next_4).getComponent().getClassName());
        assertTrue(BaseApplication.patientInfoManager.getBoolean("noviceGuide"));

        // A fresh login screen in the same process: with noviceGuide now set, the login leads to
        // the main screen instead.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(again, phone, "secret123");
        Intent main = next(again, MainActivity1.class);
        assertEquals(phone, main.getStringExtra("phoneNum"));
        // Masking with both flags checks that each is set while ignoring any other flags the
        // intent carries.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK; // the main screen starts a clean task
        assertEquals(task, main.getFlags() & task);
    }

    @Test
    public void forgottenPasswordIsResetWithCodeOfTypeTwo() throws Exception {
        String phone = Env.register(Env.newPhone(), "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password link starts FindpwdActivity during the click.
        FindpwdActivity find = open(click(login, R.id.login_activity_tv_forget_pwd), FindpwdActivity.class);
        click(find, R.id.findpwd_activity_btn_submit); // no code asked for yet: refused, a code can still be asked for
        // With every field empty, the missing phone is the first thing refused.
        toast("请输入手机号");
        assertTrue(find.findViewById(R.id.findpwd_activity_btn_verify).isEnabled());
        type(find, R.id.findpwd_activity_input_phone_num, phone);
        click(find, R.id.findpwd_activity_btn_verify);
        // With the phone typed, the code request succeeds; its code is then read from the stub
        // inbox.
        toast("验证码发送成功");
        type(find, R.id.findpwd_activity_input_verify, apiserver.ApiServer.smsInbox(phone));
        type(find, R.id.findpwd_activity_input_pwd, "newsecret");
        click(find, R.id.findpwd_activity_btn_submit);
        toast("密码修改成功,请重新登录");
        // A successful reset sends the user back to a login screen.
        LoginActivity relogin = open(next(find, LoginActivity.class), LoginActivity.class);
        // The old password is refused and the new one accepted, so the reset replaced the stored
        // password.
        login(relogin, phone, "secret123");
        toast("密码错误");
        login(relogin, phone, "newsecret");
        toast("登录成功");
    }

    @Test
    public void replacedTokenAndOtherLoginBroadcastSendUserToLogin() throws Exception {
        String phone = Env.register(Env.newPhone(), "secret123");
        // The novice guide is marked as seen, as after the guide test's first login.
        BaseApplication.patientInfoManager.putBoolean("noviceGuide", true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login(login.get(), phone, "secret123");
        // The login screen finishing shows the login succeeded and moved on.
        Env.waitFor("login", () -> login.get().isFinishing());
        // Destroyed so it is no longer among the app's open screens in the checks that follow.
        login.pause().stop().destroy();
        // the same account logs in on another phone: this one's token is replaced
        AtomicReference<Login> other = new AtomicReference<>();
        // A second login for the same account, made directly through LoginProtocol as another
        // phone would; the server issues a new token, and callBack stores the parsed Login in
        // other.
        new LoginProtocol(phone, "secret123", null, null, null, null, callBack(other, null)).loadNet();
        Env.waitFor("other login", () -> other.get() != null);
        // The settings screen's logout uses the token this side still has saved; the app answers
        // with the other-login toast, starts LoginActivity and clears the login flag.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_activity_logout);
        toast("您的账号在其他地方登录,请重新登录!");
        next(setting, LoginActivity.class);
        assertFalse(BaseApplication.patientInfoManager.getBoolean("login"));

        // The flag is set again by hand so its clearing by the broadcast can be seen.
        BaseApplication.patientInfoManager.putBoolean("login", true);
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // Drops any screens the main screen started during setup, so next sees only what the
        // broadcast starts.
        shadowOf(main).clearNextStartedActivities();
        main.sendBroadcast(new Intent("action_account_other_login"));
        next(main, LoginActivity.class);
        assertFalse(BaseApplication.patientInfoManager.getBoolean("login"));
        // again with three screens open (one not bound to the chat service), none in front: one login screen
        BaseApplication.patientInfoManager.putBoolean("login", true);
        // A FindpwdActivity is created and paused, leaving no screen in front while the settings,
        // main and this screen are open.
        Robolectric.buildActivity(FindpwdActivity.class).setup().pause();
        shadowOf(main).clearNextStartedActivities();
        main.sendBroadcast(new Intent("action_account_other_login"));
        next(main, LoginActivity.class);
        // After the one LoginActivity start, nothing more is queued, so the broadcast started a
        // single login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // leaving the app finishes its screens
        main.exitApp();
        // exitApp also finishes screens built through other controllers, such as the settings
        // screen.
        assertTrue(setting.isFinishing() && main.isFinishing());
    }

    /** The server's record and the app's saved, posted PatientInfo agree after a login. */
    private void assertLoggedIn(String phone) {
        apiserver.Store.Account account = apiserver.ApiServer.account(phone);
        PatientInfo info = (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
        assertTrue(BaseApplication.patientInfoManager.getBoolean("login"));
        assertEquals(account.uid, info.getUid());
        assertEquals(account.token, info.getToken());
        // The saved chat JID is the uid at localhost, and the saved chat server address is
        // loopback.
        assertEquals(account.uid + "@localhost", info.getJid());
        assertEquals("127.0.0.1", info.getOpenfire_ip());
        assertEquals(phone, info.getPhoneNum());
        // posted is null here unless the test registered on the EventBus before logging in.
        assertEquals(info.getToken(), posted.getToken());
    }

    /**
     * Fails unless the intent targets type, then builds and sets up that activity from the intent
     * so the new screen receives its extras.
     */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen started (after any started before), which must be a type. */
    static Intent next(Activity from, Class<?> type) throws Exception {
        // Peeking leaves the queue as it is until a start appears. Starts are queued oldest first,
        // so an earlier start left unconsumed is returned before this one and fails the type
        // check.
        Env.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the view; answers the screen that the click started at once, or null. */
    static Intent click(Activity activity, int id) {
        // Only starts made during performClick are returned; a start made later by a callback
        // stays queued for next. The result is null if nothing started.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * setText notifies the field's text watchers, as typing would.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the toast, then forgets it so that the next wait needs a new one. */
    static void toast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // count. The reset afterwards means the same text twice in a row needs two toasts.
        Env.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Fills both fields and clicks login without waiting; callers then wait for a toast or the
     * next screen.
     */
    private static void login(LoginActivity login, String phone, String pwd) {
        type(login, R.id.login_activity_input_phone_num, phone);
        type(login, R.id.login_activity_input_pwd, pwd);
        click(login, R.id.login_activity_btn_login);
    }

    /**
     * Adapts two AtomicReferences to HttpHelper's callback, so a test can poll for the result or
     * error message set on whatever thread the request answers.
     */
    static <T> HttpHelper.IHttpCallBack<T> callBack(AtomicReference<T> result, AtomicReference<String> failure) {
        return new HttpHelper.IHttpCallBack<T>() {
            @Override
            public void getResult(T t) {
                result.set(t);
            }

            @Override
            public void requestFailed(String errormsg) {
                failure.set(errormsg);
            }
        };
    }
}
