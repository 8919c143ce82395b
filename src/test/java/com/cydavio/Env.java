package com.cydavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cydavio.base.BaseApplication;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.protocol.RegistProtocol;
import com.cydavio.protocol.VerifyCodeProtocol;
import com.cydavio.smack.service.XXService;
import com.cydavio.ui.activity.LoginActivity;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.RuntimeUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Starts what the app needs (the API server's replacement and Prosody) and waits on the app's async work. */
public final class Env {
    private Env() {
    }

    /**
     * Each test is a fresh app process: EventBus forgets the last test's subscribers, the shared
     * player is made anew, and binding XXService (as BaseActivity does) reaches a real instance.
     */
    public static synchronized void servers() throws Exception {
        // EventBus keeps its default bus in this static field. Nulling it makes the next
        // getDefault() build a fresh bus, so posts no longer reach subscribers registered by
        // activities of earlier tests.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // This static survives between tests, so it is zeroed to keep an earlier test's last click
        // from affecting this test's first clicks.
        java.lang.reflect.Field click = RuntimeUtil.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.set(null, 0L);
        MediaPlayManager.release();
        // Without this binder, bindService from the app would connect to nothing. Robolectric
        // hands this created instance's binder to every binding of XXService.
        XXService service = Robolectric.buildService(XXService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), XXService.class), service.onBind(new Intent()));
        // Prosody is set up only once per JVM. The property marks it done, so later calls skip the
        // script, including the second call each login makes through register. A nonzero exit
        // fails the test.
        if (System.getProperty("prosody.config") == null) {
            Process p = new ProcessBuilder("stubs/prosody.sh").inheritIO().start();
            assertTrue("prosody", p.waitFor() == 0);
            System.setProperty("prosody.config", "target/prosody/prosody.cfg.lua");
        }
        apiserver.ApiServer.start();
    }

    /** Runs the main looper until the condition holds (background HTTP/XMPP answers arrive on it). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall time. The looper is idled before every check so answers
        // already posted to it run first. A condition that holds at the deadline still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Gives background HTTP/XMPP threads time to post their answers.
            Thread.sleep(20);
        }
    }

    private static int phones = (int) (System.currentTimeMillis() % 10000000);

    /** A phone number no account has yet. */
    public static synchronized String newPhone() {
        // For example, if phones starts at 1234567, this returns "13801234568". The % 100000000
        // keeps the number at eight digits after the prefix.
        return String.format("138%08d", ++phones % 100000000);
    }

    /** Registers a new patient through the app's protocols, reading the code the server "sent". */
    public static String register(String phone, String pwd) throws Exception {
        servers();
        // One holder serves both requests. It is nulled in between so the second wait cannot be
        // satisfied by the first answer.
        final AtomicReference<Object> answer = new AtomicReference<>();
        new VerifyCodeProtocol(phone, 1, callBack(answer)).loadNet();
        waitFor("verify code", () -> answer.get() != null);
        answer.set(null);
        // The code is taken from the server's inbox for this phone, so no real SMS is involved.
        new RegistProtocol(phone, pwd, null, null, 1, apiserver.ApiServer.smsInbox(phone), callBack(answer)).loadNet();
        waitFor("register", () -> answer.get() != null);
        return phone;
    }

    /** A new patient registered and logged in through LoginActivity, past the novice guide. */
    public static String login() throws Exception {
        String phone = register(newPhone(), "secret123");
        BaseApplication.patientInfoManager.putBoolean("noviceGuide", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_input_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.login_activity_input_pwd)).setText("secret123");
        login.findViewById(R.id.login_activity_btn_login).performClick();
        waitFor("login", () -> BaseApplication.patientInfoManager.getBoolean("login"));
        return phone;
    }

    /** Keeps a protocol's answer; a failure fails the test. */
    static <T> HttpHelper.IHttpCallBack<T> callBack(final AtomicReference<? super T> answer) {
        return new HttpHelper.IHttpCallBack<T>() {
            @Override
            public void getResult(T result) {
                answer.set(result);
            }

            @Override
            public void requestFailed(String errormsg) {
                // This is thrown on the main looper while waitFor idles it, so the failure
                // surfaces in the test.
                throw new AssertionError(errormsg);
            }
        };
    }
}
