/*
 * Robolectric tests that drive the doctor screens against a test API server: the nearby list, a
 * doctor's page with its four tabs, the patient's own doctors, and the scan-to-follow flow. Each
 * test logs a patient in, builds activities from the intents that earlier clicks started, and
 * waits on the server's answers before asserting on views. Shared helpers fake touch gestures,
 * read view text and check that a chat intent opens the chat on the running main screen. Tests
 * that change the server's page_size always set it back to 10 in a finally block.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydavio.adapter.DocInfoIntroduceListAdapter;
import com.cydavio.base.BaseApplication;
import com.cydavio.base.BaseTypeHolder;
import com.cydavio.bean.Introduce;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.manager.CameraManager;
import com.cydavio.protocol.LogoutProtocol;
import com.cydavio.ui.activity.DocCardInfoActivity;
import com.cydavio.ui.activity.DocFriendsListActivity;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyDoctorsActivity;
import com.cydavio.ui.activity.NearbyDoctorListActivity;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.ui.activity.SweepActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.cydavio.utils.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The doctors: nearby list, a doctor's page, my doctors, scan and follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // StartTest's sandbox: the one the API server runs in
public class DoctorsTest {

    /**
     * The h2000dp qualifier gives a tall screen, so each RecyclerView lays out every row and
     * getChildCount matches the number of loaded items.
     */
    @Test
    public void nearbyDoctorsComeByDistanceFromTheLocationAndOpenPageOrChat() throws Exception {
        login();
        // Built before any location provider is enabled, this activity shows its empty view with
        // the no-location message.
        NearbyDoctorListActivity none = Robolectric.buildActivity(NearbyDoctorListActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        assertEquals("没有开启定位信息，所以无法获取到附近医生", text(none.findViewById(android.R.id.content), R.id.empty_text_view));

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // Enabling the network provider and injecting a fix gives the nearby query a location to
        // send; the list built next depends on it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9435);
        here.setLongitude(116.3725);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // The list is reached through the main screen's button, so the intent it builds is the one
        // under test.
        ActivityController<MainActivity1> main = Robolectric.buildActivity(MainActivity1.class).setup();
        main.get().findViewById(R.id.nearby_doctor).performClick();
        NearbyDoctorListActivity nearby = Robolectric.buildActivity(NearbyDoctorListActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) nearby.findViewById(R.id.nearby_doctor_recycler);
        // Five doctors, sorted by distance from the injected point, formatted in metres below 1 km
        // and in km above it.
        Env.waitFor("nearby doctors", () -> list.getChildCount() == 5);
        assertEquals(Arrays.asList("张伟", "李敏", "王建国", "刘洋", "陈静"), texts(list, R.id.docfriend_list_item_doc_name));
        assertEquals(Arrays.asList("70m", "631m", "5.13km", "7.58km", "10km"), texts(list, R.id.docfriend_list_item_distance));

        // Identity of the first adapter is kept so the reload can be detected when a new adapter
        // object replaces it.
        final RecyclerView.Adapter first = list.getAdapter();
        pull(nearby.findViewById(R.id.nearby_doctor_refresh_layout), 300);
        Env.waitFor("reload", () -> list.getAdapter() != first && list.getChildCount() == 5);

        // Row 1 is the second-nearest doctor, uid 1002; its photo opens the doctor page with name
        // and title as extras.
        list.getChildAt(1).findViewById(R.id.docfriend_list_item_photo).performClick();
        Intent page = shadowOf(nearby).getNextStartedActivity();
        assertEquals(DocInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1002", page.getStringExtra("uid"));
        assertEquals("李敏副主任医师", page.getStringExtra("docName") + page.getStringExtra("job"));
        // Row 0's talk button yields a chat intent for uid 1003, checked by delivering it to the
        // main screen.
        list.getChildAt(0).findViewById(R.id.docfriend_list_item_talk).performClick();
        chatOpens(main, shadowOf(nearby).getNextStartedActivity(), "1003@localhost");

        // the session ends on the server: a refresh is refused and its spinner stops
        AtomicReference<Object> out = new AtomicReference<>();
        // The stored patient's token is used to log out on the server directly, so the app still
        // holds a session the server no longer accepts.
        String token = ((PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo")).getToken();
        new LogoutProtocol(token, Env.callBack(out)).loadNet();
        Env.waitFor("logout", () -> out.get() != null);
        View layout = nearby.findViewById(R.id.nearby_doctor_refresh_layout);
        pull(layout, 300);
        // The refused refresh must both show the login-required toast and clear the spinner, which
        // the next assert checks.
        Env.waitFor("refused", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) layout).isRefreshing());
    }

    /**
     * Covers the introduction tab's media rows, the circle tab's four lists, the report charts and
     * the comment paging.
     */
    @Test
    public void doctorsPageShowsCardResumeCircleReportAndPagedComments() throws Exception {
        login();
        // Registers a 5000 ms clip with no preparation delay, so the audio row's player reports
        // that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app.example/files/clip.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent().putExtra("uid", "1001").putExtra("docName", "王建国").putExtra("job", "主任医师");
        DocInfoActivity page = Robolectric.buildActivity(DocInfoActivity.class, intent).setup().get();
        View root = page.findViewById(android.R.id.content);
        assertEquals("王建国主任医师", text(root, R.id.myorder_activity_title_menu_text));
        final RecyclerView resume = (RecyclerView) page.findViewById(R.id.introduce_fragment_recycler);
        // Five rows: header card, audio, video, one image and three images, as the comment below
        // lists.
        Env.waitFor("introduce", () -> resume.getChildCount() == 5);
        assertEquals("声望排名12", text(root, R.id.docinfo_card_reputation));
        assertEquals("356", text(root, R.id.docinfo_card_praise_count));
        // Tag id 0 reads each child of the tag container as a TextView itself.
        assertEquals(Arrays.asList("高血压", "冠心病", "心律失常"), texts((ViewGroup) page.findViewById(R.id.docinfo_card_doc_tags), 0));

        View audio = resume.getChildAt(1); // header card, then audio, video, one image, three images
        audio.findViewById(R.id.introduce_list_item_audio).performClick();
        // 2.1 s of main-looper time: playback is under way and the shown position is 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(audio.findViewById(R.id.introduce_list_item_play).isSelected());
        assertEquals(TimeUtils.getInt2String(5000), text(audio, R.id.introduce_list_item_audio_duration));
        assertEquals(TimeUtils.getInt2String(2000), text(audio, R.id.introduce_list_item_audio_current_progress));
        // Another 3 s runs past the 5 s end: play is no longer selected and the position stays at
        // the full 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(audio.findViewById(R.id.introduce_list_item_play).isSelected());
        assertEquals(TimeUtils.getInt2String(5000), text(audio, R.id.introduce_list_item_audio_current_progress));
        // played again and stopped, its clock stands; a third play counts from 0:00
        audio.findViewById(R.id.introduce_list_item_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        audio.findViewById(R.id.introduce_list_item_audio).performClick();
        // The second click stops playback; the shown position is captured and must not move during
        // the next 2 s.
        String stopped = text(audio, R.id.introduce_list_item_audio_current_progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(stopped, text(audio, R.id.introduce_list_item_audio_current_progress));
        audio.findViewById(R.id.introduce_list_item_audio).performClick();
        // A fresh play from 0 read after 1.1 s shows 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(TimeUtils.getInt2String(1000), text(audio, R.id.introduce_list_item_audio_current_progress));
        resume.getChildAt(2).findViewById(R.id.introduce_list_item_video).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://app.example/files/clip.mp4", video.getStringExtra("url"));
        resume.getChildAt(3).findViewById(R.id.introduce_list_item_single_image).performClick();
        // A single image opens the photo viewer with a one-element list.
        assertEquals(Arrays.asList("http://app.example/files/img1.jpg"), shadowOf(page).getNextStartedActivity().getStringArrayListExtra("photos"));
        AdapterView<?> grid = (AdapterView<?>) resume.getChildAt(4).findViewById(R.id.introduce_list_item_gridview);
        // Tapping the third grid cell (position 2) opens the viewer on index 2 of all three
        // photos.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent photos = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(3, photos.getStringArrayListExtra("photos").size());
        assertEquals(2, photos.getIntExtra("current_item", 0));

        RadioGroup tabs = (RadioGroup) page.findViewById(R.id.docinfo_activity_radiogroup);
        tabs.check(R.id.rb_circle);
        List<String> types = new ArrayList<>();
        // Each row is clicked; peek reads act_type without taking the intent, then get removes it
        // so the next row's intent comes next. After the loop, intent holds the last row's intent,
        // which opens the student list.
        for (int row : new int[]{R.id.rl_doc_friends, R.id.rl_doc_teachers, R.id.rl_doc_groups, R.id.rl_doc_studens}) {
            page.findViewById(row).performClick();
            types.add(shadowOf(page).peekNextStartedActivity().getStringExtra("act_type"));
            intent = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(Arrays.asList("doctor", "teacher", "hospital", "student"), types);
        // The student list is built from the intent the last circle row started.
        DocFriendsListActivity students = Robolectric.buildActivity(DocFriendsListActivity.class, intent).setup().get();
        final RecyclerView friends = (RecyclerView) students.findViewById(R.id.docfriend_list_activity_recycler);
        Env.waitFor("students", () -> friends.getChildCount() == 1);
        assertEquals("医学学生", text(students.findViewById(android.R.id.content), R.id.myorder_activity_title_menu_text));
        assertEquals(Arrays.asList("张伟"), texts(friends, R.id.docfriend_list_item_doc_name));

        tabs.check(R.id.rb_report);
        final ViewPager today = (ViewPager) page.findViewById(R.id.report_fragment_update_viewpager);
        final LinearLayout charts = (LinearLayout) page.findViewById(R.id.report_fragment_chart_group);
        // The report is ready when the today pager has an adapter and the chart group holds two
        // charts.
        Env.waitFor("report", () -> today.getAdapter() != null && charts.getChildCount() == 2);
        assertEquals(3, today.getAdapter().getCount());
        pull(page.findViewById(R.id.report_fragment_refresh), 300);
        final LineChart line = (LineChart) charts.findViewById(R.id.line_chat);
        // A refresh rebuilds the charts, so a different line-chart object marks the reload.
        Env.waitFor("report again", () -> charts.findViewById(R.id.line_chat) != line);
        assertEquals(2, charts.getChildCount());
        LineChart follow = (LineChart) charts.findViewById(R.id.line_chat);
        // Seven x values; data set 1 is labelled with the follow label, and data set 0 has 15 at
        // index 3.
        assertEquals(7, follow.getData().getXVals().size());
        assertEquals("关注", follow.getData().getDataSets().get(1).getLabel());
        assertEquals(15f, follow.getData().getDataSets().get(0).getYVals().get(3).getVal(), 0);
        PieChart contacts = (PieChart) charts.findViewById(R.id.pie_chat);
        assertEquals(Arrays.asList("图文咨询", "电话咨询", "视频咨询"), contacts.getData().getXVals());

        // Page size 2 makes the first comments page two items long, so loading more is visible.
        apiserver.ApiServer.setting("page_size", "2");
        try {
            tabs.check(R.id.rb_comments);
            final RecyclerView comments = (RecyclerView) page.findViewById(R.id.comments_fragment_recycler);
            Env.waitFor("comments", () -> comments.getChildCount() == 2);
            assertEquals(Arrays.asList("李**", "赵**"), texts(comments, R.id.comments_list_item_doc_name));
            View layout = page.findViewById(R.id.comments_fragment_refresh_layout);
            // A negative dy drags upward from near the bottom, the load-more gesture.
            pull(layout, -300);
            Env.waitFor("page 1", () -> comments.getAdapter().getItemCount() > 2);
            int shown = comments.getAdapter().getItemCount();
            // With a page size of 1000 the next page's offset lies past the data, so the last-page
            // toast shows.
            apiserver.ApiServer.setting("page_size", "1000"); // the next page lies past the end
            pull(layout, -300);
            Env.waitFor("last page", () -> "已经是最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
            // An empty page must not change the number of items shown.
            assertEquals(shown, comments.getAdapter().getItemCount());
            apiserver.ApiServer.setting("page_size", "2");
            tabs.check(R.id.rb_report); // the next tab: the comments keep their view
            tabs.check(R.id.rb_comments);
            // Returning to the tab reloads page 0 at size 2, so the count moves back to 2.
            Env.waitFor("page 0 again", () -> comments.getAdapter().getItemCount() != shown);
            assertEquals(2, comments.getAdapter().getItemCount());
        } finally {
            // Restores the size even when an assertion throws, so later tests see 10.
            apiserver.ApiServer.setting("page_size", "10");
        }
    }

    /**
     * Checks that failed loads clear the spinner and that a failed comments page is asked for
     * again rather than skipped.
     */
    @Test
    public void doctorsPageStopsItsSpinnerAndLosesNoCommentsPageWhenALoadFails() throws Exception {
        login();
        DocInfoActivity page = Robolectric.buildActivity(DocInfoActivity.class, new Intent().putExtra("uid", "1001")).setup().get();
        final RecyclerView resume = (RecyclerView) page.findViewById(R.id.introduce_fragment_recycler);
        Env.waitFor("introduce", () -> resume.getChildCount() == 5);
        apiserver.ApiServer.setting("page_size", "x"); // the server fails every paged answer
        try {
            View layout = page.findViewById(R.id.introduce_fragment_refresh_layout);
            // toastAfter waits for any new toast, here the one the failed refresh shows.
            toastAfter("refresh failed", () -> pull(layout, 300));
            assertFalse(((SwipeRefreshLayout) layout).isRefreshing());

            toastAfter("comments failed", () -> ((RadioGroup) page.findViewById(R.id.docinfo_activity_radiogroup)).check(R.id.rb_comments));
            final RecyclerView comments = (RecyclerView) page.findViewById(R.id.comments_fragment_recycler);
            View more = page.findViewById(R.id.comments_fragment_refresh_layout);
            // pull places the finger from the view's height, so the layout must be measured first.
            Env.waitFor("laid out", () -> more.getHeight() > 0);
            apiserver.ApiServer.setting("page_size", "1");
            // With nothing loaded, the up-pull fetches page 0, one item at size 1.
            pull(more, -300); // nothing shown yet: the first page
            Env.waitFor("page 0", () -> comments.getChildCount() == 1);
            apiserver.ApiServer.setting("page_size", "x");
            // This page 1 request fails; the next pull must ask for page 1 again.
            toastAfter("page 1 failed", () -> pull(more, -300));
            apiserver.ApiServer.setting("page_size", "1");
            pull(more, -300);
            // Two items and the expected order prove the retry loaded page 1, not page 2.
            Env.waitFor("page 1", () -> comments.getChildCount() == 2);
            assertEquals(Arrays.asList("李**", "赵**"), texts(comments, R.id.comments_list_item_doc_name));
        } finally {
            apiserver.ApiServer.setting("page_size", "10");
        }
    }

    /**
     * Page size 1 lets each pull add one doctor out of the two the patient has.
     */
    @Test
    public void myDoctorsArePagedAndOpenPageOrChat() throws Exception {
        login();
        ActivityController<MainActivity1> main = Robolectric.buildActivity(MainActivity1.class).setup();
        main.get().findViewById(R.id.main_left_user_info_my_doctors_layout).performClick();
        // Set after the click but before the list activity is built, so its first load uses size
        // 1.
        apiserver.ApiServer.setting("page_size", "1");
        try {
            MyDoctorsActivity mine = Robolectric.buildActivity(MyDoctorsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
            final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_doctors_activity_recyclerview);
            Env.waitFor("page 0", () -> list.getChildCount() == 1);
            View layout = mine.findViewById(R.id._my_doctors_activity_refresh_layout);
            pull(layout, -300);
            Env.waitFor("page 1", () -> list.getChildCount() == 2);
            assertEquals(Arrays.asList("王建国", "李敏"), texts(list, R.id.name));
            // A third page is empty: the last-page toast.
            pull(layout, -300);
            Env.waitFor("last page", () -> "已经是最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
            // A downward pull refreshes back to page 0, dropping the second doctor.
            pull(layout, 300);
            Env.waitFor("page 0 again", () -> list.getChildCount() == 1);
            assertEquals(Arrays.asList("王建国"), texts(list, R.id.name));

            // The photo opens the doctor page; a click on the row opens the chat with that doctor.
            list.getChildAt(0).findViewById(R.id.photo).performClick();
            Intent page = shadowOf(mine).getNextStartedActivity();
            assertEquals(DocInfoActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("1001", page.getStringExtra("uid"));
            list.getChildAt(0).performClick();
            chatOpens(main, shadowOf(mine).getNextStartedActivity(), "1001@localhost");
        } finally {
            apiserver.ApiServer.setting("page_size", "10");
        }
    }

    /**
     * Scans a doctor's QR code from a fake camera frame, follows the doctor, then checks chat and
     * the my-doctors list.
     */
    @Test
    public void scannedDoctorIsFollowedThenChattedWith() throws Exception {
        String phone = login();
        ActivityController<MainActivity1> main = Robolectric.buildActivity(MainActivity1.class).setup();
        main.get().findViewById(R.id.main_left_user_info_my_sweep).performClick();
        SweepActivity sweep = Robolectric.buildActivity(SweepActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        SurfaceView surface = (SurfaceView) sweep.findViewById(R.id.sweep_surfaceview);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface holder's callbacks are invoked by hand, so the activity reacts as if
        // its preview surface appeared.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private cameraManager field to learn its preview
        // size and to feed frames.
        Camera camera = ((CameraManager) ReflectionHelpers.getField(sweep, "cameraManager")).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame: width*height luma bytes plus half as many chroma bytes; at 640x480
        // that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // An all-white frame holds no code, so decode returns null.
        assertNull(sweep.decode(frame, size.width, size.height));
        // The code is drawn at the preview size so each module maps onto the luma plane.
        BitMatrix code = new QRCodeWriter().encode("http://app.example/download/doctor?act_type=relation&id=1003",
                BarcodeFormat.QR_CODE, size.width, size.height);
        // Only the luma plane is written, row by row: index i is pixel (i % width, i / width), so
        // at width 640, i = 1300 is x 20, y 2. Dark modules become 0, the rest 255.
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The decoded link starts the card activity for doctor 1003.
        Env.waitFor("decoded", () -> shadowOf(sweep).peekNextStartedActivity() != null);
        Intent card = shadowOf(sweep).getNextStartedActivity();
        assertEquals(DocCardInfoActivity.class.getName(), card.getComponent().getClassName());

        DocCardInfoActivity info = Robolectric.buildActivity(DocCardInfoActivity.class, card).setup().get();
        final TextView focus = (TextView) info.findViewById(R.id.focus);
        View root = info.findViewById(android.R.id.content);
        // The card has loaded when the doctor's name appears; the focus button then shows the
        // follow label.
        Env.waitFor("card", () -> "张伟".equals(text(root, R.id.name)));
        assertEquals("关注医生", focus.getText().toString());
        focus.performClick();
        Env.waitFor("followed", () -> "一起聊聊天".equals(focus.getText().toString()));
        // The follow is checked on the server's account record too, not only on the button.
        assertTrue(apiserver.ApiServer.account(phone).follows.contains("1003"));
        // Once followed, the same button opens the chat instead.
        focus.performClick();
        chatOpens(main, shadowOf(info).getNextStartedActivity(), "1003@localhost");

        // A new card for the same doctor reads the followed state from the server.
        DocCardInfoActivity again = Robolectric.buildActivity(DocCardInfoActivity.class, card).setup().get();
        Env.waitFor("followed card", () -> "一起聊聊天".equals(((TextView) again.findViewById(R.id.focus)).getText().toString()));
        MyDoctorsActivity mine = Robolectric.buildActivity(MyDoctorsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.my_doctors_activity_recyclerview);
        // The scanned doctor now appears third after the two the patient already had.
        Env.waitFor("my doctors", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("王建国", "李敏", "张伟"), texts(list, R.id.name));

        // a card that could not load (no network) and is followed after: no doctor to chat with yet
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is absent only while the card is built, so its load fails; it is restored
        // before the follow, which then reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        DocCardInfoActivity offline = Robolectric.buildActivity(DocCardInfoActivity.class, card).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        final TextView follow = (TextView) offline.findViewById(R.id.focus);
        follow.performClick();
        Env.waitFor("followed offline", () -> "一起聊聊天".equals(follow.getText().toString()));
        follow.performClick();
        // Without loaded doctor details the followed button starts no chat.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /** A patient logged in, the screens started so far forgotten. */
    private static String login() throws Exception {
        // Started intents from the login are cleared so each test's getNextStartedActivity sees
        // only its own screens.
        String phone = Env.login();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return phone;
    }

    /** A video of a doctor's introduction without a thumbnail shows and opens the player. */
    @Test
    public void introducedVideoWithoutThumbnailShowsAndPlays() throws Exception {
        // Only the servers are started; no login is needed to bind one adapter row.
        Env.servers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A resume entry of resource type 2 with one media URL and no thumbnail field, parsed with
        // Gson as the app would receive it.
        Introduce.DataEntity.ResumeEntity video = new Gson().fromJson("{\"title\": \"手术讲解\", \"resources\": {\"type\": \"2\", "
                + "\"resource\": [{\"media_url\": \"http://app.example/files/clip.mp4\"}]}}", Introduce.DataEntity.ResumeEntity.class);
        DocInfoIntroduceListAdapter adapter = new DocInfoIntroduceListAdapter(null, null, activity, new ArrayList<>(Arrays.asList(video)));
        // The holder type comes from the adapter for item 0, so the row picks the video layout
        // from the entry's type.
        BaseTypeHolder row = adapter.onCreateViewHolder(new LinearLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("手术讲解", text(row.itemView, R.id.introduce_list_item_title));
        row.itemView.findViewById(R.id.introduce_list_item_video).performClick();
        // The test passes if the player activity starts from the row's intent without throwing.
        Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** The chat intent, delivered to the running main screen, opens the chat with that doctor. */
    private static void chatOpens(ActivityController<MainActivity1> main, Intent chat, String jid) throws Exception {
        // The chat intent targets the main screen and carries a Roster whose doctor's jid must
        // match.
        assertEquals(MainActivity1.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid, ((Roster) chat.getSerializableExtra("roster")).getDoctor().getDocJid());
        // newIntent delivers the intent to the already running main activity, which must show its
        // chat layout.
        main.newIntent(chat);
        Env.waitFor("chat", () -> main.get().findViewById(R.id.chatLayout).getVisibility() == View.VISIBLE);
    }

    /** A finger dragged down (dy > 0: pull to refresh) or up (load more) over the view. */
    private static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // A down-pull starts 10 px below the top, an up-pull 10 px above the bottom, both at the
        // horizontal centre.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10 each, 10 ms apart; with dy = 300 the finger goes 40, 70, ..., 310
            // and lifts at 310 after 120 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        if (dy > 0) { // Robolectric runs the spinner's animation but, drawing nothing, never calls its end
            assertTrue(((SwipeRefreshLayout) v).isRefreshing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // After 500 ms of looper time, onAnimationEnd is called reflectively on the layout's
            // second child.
            ReflectionHelpers.callInstanceMethod(((ViewGroup) v).getChildAt(1), "onAnimationEnd");
        }
    }

    /** Does it, then waits for the toast that tells how it went. */
    private static void toastAfter(String what, Runnable it) throws Exception {
        // The count before the action is kept, so only a toast shown after it ends the wait, even
        // if its text repeats an earlier one.
        int shown = ShadowToast.shownToastCount();
        it.run();
        Env.waitFor(what, () -> ShadowToast.shownToastCount() > shown);
    }

    /** The text of view id in each child (id 0: the child itself). */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // For id 0 the child itself must be a TextView; otherwise the id is looked up inside
            // each child.
            texts.add(id == 0 ? ((TextView) list.getChildAt(i)).getText().toString() : text(list.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Throws if the id is missing or the view is not a TextView, which fails the calling test.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
