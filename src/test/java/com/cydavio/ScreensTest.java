/*
 * Opens activity after activity with the extras its callers put in, and checks that each one
 * finishes its first loads with no toast, stays open and has content. The first four screens open
 * before any login. Then a GPS fix is simulated, Env.login runs, orders and cases are fetched
 * straight through their protocols, and their entries, plus the chat roster from the order list,
 * become the extras of the later screens. Failures are gathered so one broken screen does not hide
 * the rest. The doctor page's tabs and the main screen's fragments are checked last. settle
 * decides when loading is done by watching the main looper and the threads named HttpUtils.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.MyCaseList;
import com.cydavio.bean.MyOrderList;
import com.cydavio.bean.PatientInfo;
import com.cydavio.protocol.MyCaseListProtocol;
import com.cydavio.protocol.MyOrderListProtocol;
import com.cydavio.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Every activity of the manifest opens, as its callers start it, and shows its first load from the server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsCallersExtras() throws Exception {
        // Only the servers are started here; the login comes later, so these four screens open
        // with no account logged in.
        Env.servers();
        for (Class<?> screen : new Class<?>[] {GuideActivity.class, LoginActivity.class, RegistActivity.class, FindpwdActivity.class}) {
            open(intent(screen));
        }
        // the device has a position: the main screen stores it for the nearby doctors' list
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.915);
        here.setLongitude(116.404);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Env.login();
        // Clears the login's toasts so open's no-toast check sees only those raised afterwards.
        ShadowToast.reset();
        // The activity the login started is opened as the main screen and kept for the fragment
        // check at the end.
        ActivityController<MainActivity1> home = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String token = ((PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo")).getToken();
        AtomicReference<MyOrderList> orders = new AtomicReference<>();
        new MyOrderListProtocol(token, 0, 0, Env.callBack(orders)).loadNet();
        AtomicReference<MyCaseList> cases = new AtomicReference<>();
        new MyCaseListProtocol(token, 0, Env.callBack(cases)).loadNet();
        // Both answers arrive off the test thread; waits until both references are set.
        Env.waitFor("orders and cases", () -> orders.get() != null && cases.get() != null);
        // the roster that a talk button gives (the order list's here; contacts and doctor lists build it alike)
        MyOrderListActivity list = (MyOrderListActivity) open(intent(MyOrderListActivity.class, "count", "")).get();
        // Uses the first order, so the server must return at least one; the started intent's
        // roster is reused for MainActivity and for home.newIntent.
        list.onTalkClick(0);
        Intent talk = shadowOf(list).getNextStartedActivity();

        String doctor = "1001";
        List<Intent> screens = new ArrayList<>(Arrays.asList(intent(NoviceGuideActivity.class),
                intent(ServiceProtocolActivity.class, "serviceType", 2, "url", "http://app.clinic.example/protocol/patregister.html"),
                intent(ServiceProtocolActivity.class, "serviceType", 3, "url", "http://app.clinic.example/protocol/patservice.html"),
                intent(SettingActivity.class), intent(PersonalCenterActivity.class), intent(MyQRCodeActivity.class),
                intent(SweepActivity.class), intent(DocCardInfoActivity.class, "result", "http://app.example/download/patient?act_type=relation&id=" + doctor),
                intent(DocFriendsListActivity.class, "uid", doctor, "act_type", "doctor"),
                intent(NearbyDoctorListActivity.class), intent(MyDoctorsActivity.class), intent(MyContactsActivity.class),
                intent(MainActivity.class, "roster", talk.getSerializableExtra("roster")),
                intent(FeedBackActivity.class), intent(MyCaseListActivity.class, "count", ""), intent(RecordVideoActivity.class),
                intent(PhotoPickerActivity.class, "PHOTO_COUNT", 9, "SHOW_CAMERA", true)));
        // Each order's index in the returned list, passed as its callers pass it.
        int position = 0;
        for (MyOrderList.DataEntity order : orders.get().getData()) {
            // Orders with status "0" go to payment, flagged expired when their status title is the
            // expired label; the others get detail, comment and complaint screens.
            if (order.getService_status().equals("0")) {
                screens.add(intent(PaymentActivity.class, "service_sn", order.getService_sn(), "position", position,
                        "isExpired", order.getService_status_title().equals("已过期")));
            } else {
                screens.add(intent(MyOrderDetailActivity.class, "order", order, "position", position));
                screens.add(intent(MyOrderCommentActivity.class, "order", order, "position", position));
                screens.add(intent(FeedBackActivity.class, "type", "complain", "order", order));
            }
            position++;
        }
        position = 0;
        for (MyCaseList.DataEntity mycase : cases.get().getData()) {
            screens.add(intent(MyCaseDetailActivity.class, "data", mycase, "position", position, "case_from", MyCaseListActivity.class.getName()));
            // The post-increment gives detail and comment the same index before moving on.
            screens.add(intent(MyOrderCommentActivity.class, "caseList", mycase, "position", position++));
            // Only the first resource is used, so a case without one throws; type "2" adds the
            // video player, "3" the photo pager, other types nothing.
            MyCaseList.DataEntity.ResourcesEntity.ResourceEntity media = mycase.getResources().getResource().get(0);
            if (mycase.getResources().getType().equals("2")) {
                screens.add(intent(VideoPlayerActivity.class, "url", media.getMedia_url(), "thumb", media.getThumbnail()));
            } else if (mycase.getResources().getType().equals("3")) {
                screens.add(intent(PhotoPagerActivity.class, "photos", new ArrayList<>(Arrays.asList(media.getMedia_url())), "current_item", 0));
            }
        }
        List<String> failures = new ArrayList<>();
        for (Intent screen : screens) {
            // Throwable is caught so assertion errors are collected too.
            try {
                open(screen);
            } catch (Throwable e) {
                e.printStackTrace();
                // Each failure names the screen's short class name and its extras.
                failures.add(screen.getComponent().getShortClassName() + screen.getExtras() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());

        // the doctor's page, tab by tab, each tab's fragment showing its own load
        DocInfoActivity info = (DocInfoActivity) open(intent(DocInfoActivity.class, "uid", doctor, "docName", "王建国", "job", "主任医师")).get();
        for (int tab : new int[] {R.id.rb_introduce, R.id.rb_circle, R.id.rb_report, R.id.rb_comments}) {
            info.findViewById(tab).performClick();
            settle();
            // The fragment at the pager's current index in the manager's list is taken as the
            // shown tab.
            Fragment page = info.getSupportFragmentManager().getFragments().get(((ViewPager) info.findViewById(R.id.docinfo_activity_viewpager)).getCurrentItem());
            List<String> texts = new ArrayList<>();
            texts(page.getView(), texts);
            System.out.println(page.getClass().getSimpleName() + ": " + texts);
            assertTrue(page + " blank", !texts.isEmpty());
        }

        // the main screen's fragments: the left menu, the main one, and the chat that the talk button opens
        home.newIntent(talk);
        settle();
        List<String> shown = new ArrayList<>();
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            // Null entries and fragments without a shown view are skipped.
            if (fragment != null && fragment.getView() != null && fragment.getView().isShown()) {
                shown.add(fragment.getClass().getSimpleName());
            }
        }
        // Exactly these three, in the manager's order.
        assertEquals(Arrays.asList("LeftMenuFragment", "MainFragment", "ChatFragment"), shown);
    }

    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        T activity = controller.get();
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println(type.getSimpleName() + ": " + texts);
        // Any toast since the last reset counts as a failed load.
        assertNull(type.getSimpleName() + " failed to load", ShadowToast.getTextOfLatestToast());
        assertTrue(type.getSimpleName() + " closed", !activity.isFinishing());
        // The content frame has a child only once a layout was set.
        assertTrue(type.getSimpleName() + " blank", ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        return controller;
    }

    /**
     * Runs the main looper until no request of the app's HTTP client is under way and no answer waits,
     * three checks in a row (a pooled thread just handed a request still looks idle for a moment).
     */
    private static void settle() throws Exception {
        // A one-element array holds the count because the lambda cannot assign a local; each poll
        // adds 1 when quiet, resets to 0 otherwise, and the wait ends at 3.
        int[] quiet = {0};
        // An HttpUtils thread counts as busy in any state but TIMED_WAITING.
        Env.waitFor("server answers", () -> (shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("HttpUtils") && t.getState() != Thread.State.TIMED_WAITING) ? ++quiet[0] : (quiet[0] = 0)) == 3);
    }

    private static Intent intent(Class<?> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and
        // the cast sends every value, boxed ints and booleans included, through putExtra(String,
        // Serializable).
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        return intent;
    }

    /**
     * Depth-first, non-empty texts only; visibility is not checked, so hidden views count too.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
