/*
 * Robolectric tests of MainActivity1 after login: the masked nickname, the sliding left menu and
 * the screen each entry opens, the unread badges for orders and cases and their reset, the
 * version-update dialog with its APK download, and binding of the chat service as connectivity
 * changes. Each test logs in first, because open() builds the activity from the intent login
 * leaves as the application's next started activity. Server state is read and changed through
 * apiserver.ApiServer, and asynchronous results are awaited with Env.waitFor. frames() runs the
 * menu's slide by advancing the looper and drawing the window.
 */
package com.cydavio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydavio.Env;
import com.cydavio.R;
import com.cydavio.service.NetworkStateService;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyCaseListActivity;
import com.cydavio.ui.activity.MyDoctorsActivity;
import com.cydavio.ui.activity.MyOrderListActivity;
import com.cydavio.ui.activity.MyQRCodeActivity;
import com.cydavio.ui.activity.NearbyDoctorListActivity;
import com.cydavio.ui.activity.PersonalCenterActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.ui.activity.SweepActivity;
import com.cydavio.views.DragLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The main screen after login: the left menu, its badges, the version check and the network state. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void photoOpensTheMenuAndEachEntryOpensItsScreen() throws Exception {
        String phone = Env.login();
        ActivityController<MainActivity1> controller = open();
        MainActivity1 main = controller.get();
        // The nickname masks digits 3 to 6 of the phone. For example, 13812345678 becomes
        // 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                text(main, R.id.activity_main_left_menu_patient_nickname));
        DragLayout menu = (DragLayout) main.findViewById(R.id.dl);
        main.findViewById(R.id.photo).performClick();
        // The slide runs only while the looper advances and the window draws, so the Open status
        // is checked only after frames().
        frames(main);
        assertEquals(DragLayout.Status.Open, menu.getStatus());

        // Entries and screens are parallel arrays: the click on entries[i] must start screens[i].
        int[] entries = {R.id.main_left_title_user_head_image, R.id.main_left_user_info_my_order_layout,
                R.id.main_left_user_info_my_dossier_layout, R.id.main_left_user_info_my_sweep,
                R.id.main_left_user_info_my_qr_code, R.id.main_left_user_info_my_doctors_layout,
                R.id.main_left_user_info_my_feedback_layout, R.id.main_left_user_info_my_set_layout, R.id.nearby_doctor};
        Class<?>[] screens = {PersonalCenterActivity.class, MyOrderListActivity.class, MyCaseListActivity.class,
                SweepActivity.class, MyQRCodeActivity.class, MyDoctorsActivity.class, FeedBackActivity.class,
                SettingActivity.class, NearbyDoctorListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees the one its own
            // click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Of these entries, only the feedback screen is checked for an extra, type "feedback".
            if (screens[i] == FeedBackActivity.class) {
                assertEquals("feedback", started.getStringExtra("type"));
            }
        }
        // another screen covers the main one: the menu is closed when the user comes back
        controller.pause().stop();
        frames(main);
        assertEquals(DragLayout.Status.Close, menu.getStatus());
    }

    /**
     * The account starts with 4 unread orders and 2 unread cases, going by the asserted counts.
     * The unread point stays visible while either count is shown. Opening a list passes its count
     * in the intent and hides only that badge. Building the list screen must reset the count on
     * the server. A pushed order event then shows 1.
     */
    @Test
    public void badgesCountWhatIsUnreadAndOpeningAListResetsIt() throws Exception {
        final String phone = Env.login();
        MainActivity1 main = open().get();
        final TextView orders = (TextView) main.findViewById(R.id.main_left_my_order_count_text);
        TextView cases = (TextView) main.findViewById(R.id.main_left_my_cases_count_text);
        View point = main.findViewById(R.id.photo_layout).findViewById(R.id.unread_point);
        // The badge becomes visible only once the server's initbadge answer arrives.
        Env.waitFor("badges", () -> orders.getVisibility() == View.VISIBLE);
        assertEquals("4", orders.getText().toString());
        assertEquals("2", cases.getText().toString());
        assertEquals(View.VISIBLE, point.getVisibility());

        main.findViewById(R.id.main_left_user_info_my_order_layout).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("4", list.getStringExtra("count"));
        assertEquals(View.GONE, orders.getVisibility());
        assertEquals("2", cases.getText().toString()); // the other count stays as it was
        assertEquals(View.VISIBLE, point.getVisibility());
        // The list activity is built from the intent the main screen started. The server's unread
        // count must then reach 0 through resetbadge.
        Robolectric.buildActivity(MyOrderListActivity.class, list).setup();
        Env.waitFor("orders read", () -> unread(apiserver.ApiServer.account(phone).orders) == 0);

        main.findViewById(R.id.main_left_user_info_my_dossier_layout).performClick();
        list = shadowOf(main).getNextStartedActivity();
        assertEquals("2", list.getStringExtra("count"));
        assertEquals(View.GONE, cases.getVisibility());
        // Both counts are now hidden, so the point on the photo layout goes too.
        assertEquals(View.GONE, point.getVisibility());
        Robolectric.buildActivity(MyCaseListActivity.class, list).setup();
        Env.waitFor("cases read", () -> unread(apiserver.ApiServer.account(phone).cases) == 0);

        // a pushed new order counts one up
        main.sendBroadcast(new Intent("push_message_action").putExtra("type", "10201"));
        // idle() delivers the broadcast to the receiver registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The order count was reset to 0, so one push shows "1".
        assertEquals("1", orders.getText().toString());
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals(View.VISIBLE, point.getVisibility());
    }

    /**
     * At the shipped latest_version, no dialog may appear. Raising it to 3.4.0 makes versionupdate
     * answer a download URL. The server compares versions numerically part by part, so against
     * 3.3.5 it decides at the second part, since 4 - 3 > 0. Confirming must download update.apk
     * and start a package-install view intent on the downloaded file.
     */
    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        Env.login();
        // The login's start intent is kept, because getNextStartedActivity consumes it and the
        // activity is built twice.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainActivity1 same = Robolectric.buildActivity(MainActivity1.class, start).setup().get();
        Env.waitFor("badges", () -> same.findViewById(R.id.main_left_my_order_count_text).getVisibility() == View.VISIBLE);
        // Nothing signals that no dialog came, so the test waits 500 ms of real time and then runs
        // due messages before checking for none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no dialog for the current version", ShadowAlertDialog.getLatestAlertDialog());

        apiserver.ApiServer.setting("latest_version", "3.4.0");
        final MainActivity1 main;
        // The finally block restores 3.3.5 even when the wait fails. The setting lives in the
        // server's store, which later tests in the same JVM share.
        try {
            main = Robolectric.buildActivity(MainActivity1.class, start).setup().get();
            Env.waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            apiserver.ApiServer.setting("latest_version", "3.3.5");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity does not consume the intent, so the intent can still be taken
        // just below.
        Env.waitFor("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/update.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * The last started service must be NetworkStateService. After it is created, it must hold one
     * binding. A CONNECTIVITY_ACTION broadcast with no active network must drop that binding, and
     * one with the network restored must bind again.
     */
    @Test
    public void losingTheNetworkUnbindsTheChatServiceAndItsReturnBindsItAgain() throws Exception {
        Env.login();
        MainActivity1 main = open().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The most recent startService call is last in the list.
        Intent service = app.getAllStartedServices().get(app.getAllStartedServices().size() - 1);
        assertEquals(NetworkStateService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not create services started with startService, so the test creates it
        // from the same intent.
        Robolectric.buildService(NetworkStateService.class, service).create();
        assertEquals(1, app.getBoundServiceConnections().size());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The shadow only changes what is reported, so the broadcast is sent by hand to make the
        // app re-read the network state.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getBoundServiceConnections().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getBoundServiceConnections().size());
    }

    /** The main screen as LoginActivity starts it. */
    static ActivityController<MainActivity1> open() {
        // Each call consumes the next started activity intent, so it pairs with one preceding
        // login. Callers get the controller so they can drive the lifecycle.
        return Robolectric.buildActivity(MainActivity1.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Draws frames for a second, so that the menu's slide runs. */
    private static void frames(MainActivity1 main) {
        // 20 steps of 50 ms each make one second of looper time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drawing the decor view on a bare Canvas gives views whose animation advances while
            // drawing a step on each pass.
            main.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private static String text(MainActivity1 main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int unread(List<JsonObject> items) {
        int n = 0;
        for (JsonObject item : items) {
            // Items without an "unread" key count as read, the same rule the server's badge count
            // uses.
            n += item.has("unread") && item.get("unread").getAsBoolean() ? 1 : 0;
        }
        return n;
    }
}
