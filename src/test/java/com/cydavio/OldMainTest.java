/*
 * Robolectric tests that drive the older main screen and its contacts list against local servers,
 * with real XMPP clients playing the doctors. Each test logs a patient in through Env, builds the
 * app's activities and works their views with clicks and synthetic touch events. The doctor
 * accounts' connections live in a shared map: doctor() opens each one lazily, say() and dress()
 * send the patient messages carrying the app's user, ext and media elements, and inbox() with
 * heard() collects and checks what the patient sends back. settle() and tick() move the main
 * looper's clock forward so that animations and delayed work finish before the asserts read views.
 * closeDoctors disconnects every connection in the map after each test.
 */
package com.cydavio;

import static com.cydavio.AccountTest.click;
import static com.cydavio.AccountTest.next;
import static com.cydavio.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.adapter.ChatAdapter;
import com.cydavio.bean.ChatMessage;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.smack.extension.AcceptExtPacketExtension;
import com.cydavio.smack.extension.AcceptMediaPacketExtension;
import com.cydavio.smack.extension.AcceptUserPacketExtension;
import com.cydavio.smack.service.XXService;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyCaseListActivity;
import com.cydavio.ui.activity.MyContactsActivity;
import com.cydavio.ui.activity.MyOrderListActivity;
import com.cydavio.ui.activity.NearbyDoctorListActivity;
import com.cydavio.ui.activity.PaymentActivity;
import com.cydavio.ui.activity.PersonalCenterActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;
import com.cydavio.ui.widget.VoiceRecorderButton;
import com.cydavio.utils.TimeUtils;
import com.cydavio.views.DragLayout;
import com.cydavio.views.HorizontalListView;
import com.cydavio.views.SwipeListView;
import com.cydavio.views.fancycoverflow.FancyCoverFlow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The older main screen (com.cydavio.MainActivity) and its contacts list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldMainTest {

    /**
     * Set by each test from Env.login; uid is then looked up from the api server and used to
     * address chat messages and to query the roster and chat stores.
     */
    private String phone;
    private String uid;
    /**
     * One logged-in connection per doctor account, keyed by account id and filled only by
     * doctor(), so a later send or packet collector for the same doctor reuses one session. JUnit
     * builds a new instance for each test, so every test starts with an empty map.
     */
    private final Map<String, XMPPConnection> doctors = new HashMap<>();

    @After
    public void closeDoctors() {
        // Disconnects every doctor this test opened, so no session carries over into the next
        // test.
        for (XMPPConnection doctor : doctors.values()) {
            doctor.disconnect();
        }
    }

    /**
     * A patient logged in to the app and to its chat (the app's MainActivity1 logs in; MainActivity's
     * own connection then finds it done), to whom each doctor has written; the contacts list opened.
     */
    private MyContactsActivity contacts(String... uids) throws Exception {
        // Called before the first doctor connects and before the patient logs in.
        Env.servers();
        // The first doctor creates the group room before the patient is logged in; the group then
        // shows up as one extra roster row.
        MultiUserChat room = ChatTest.freshRoom(doctor(uids[0]));
        phone = Env.login();
        uid = apiserver.ApiServer.account(phone).uid;
        // Building MainActivity1 makes the chat login; the bound service is then polled until it
        // reports authenticated, so the messages sent next reach a logged-in client.
        Robolectric.buildActivity(MainActivity1.class).setup();
        XXService service = service();
        Env.waitFor("chat login", service::isAuthenticated);
        for (String doctor : uids) {
            // Each doctor's greeting has content type 0 and no media, which is enough to put that
            // doctor on the roster.
            say(doctor, 0, "您好", null);
        }
        // a group conversation too, which is no contact of this older list
        room.sendMessage(dress(room.createMessage(), uids[0], 0, "大家好", null));
        // Waits for the type 2 roster rows to number the doctors plus one for the group: three
        // doctors give 4 rows. Opening the contacts screen earlier could show a partial list.
        Env.waitFor("contacts", () -> RosterDBUtil.getInstance(RuntimeEnvironment.getApplication()).queryRosterList(uid, 2).size() == uids.length + 1);
        return Robolectric.buildActivity(MyContactsActivity.class).setup().get();
    }

    private static XXService service() throws Exception {
        // The AtomicReference lets the connection callback hand the bound service to this method,
        // which then polls it until it is set.
        AtomicReference<XXService> service = new AtomicReference<>();
        // Binds with flags 0, so the service must already be running, as it is once MainActivity1
        // has logged in.
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), XXService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to XXService.XXBinder, which gives the service instance
                // itself.
                service.set(((XXService.XXBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        Env.waitFor("service", () -> service.get() != null);
        return service.get();
    }

    /** The doctor (a data file account, logged in as its own chat client) sends the patient a message. */
    private void say(String doctor, int type, String body, String url) throws Exception {
        // The message goes to uid@localhost as a chat message, so it reaches the patient's
        // one-to-one chat and not a group.
        doctor(doctor).sendPacket(dress(new Message(uid + "@localhost", Message.Type.chat), doctor, type, body, url));
    }

    private XMPPConnection doctor(String doctor) throws Exception {
        // Opens the connection only on the first use of an account; later calls return the stored
        // one.
        XMPPConnection c = doctors.get(doctor);
        if (c == null) {
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            c = new XMPPConnection(config);
            c.connect();
            c.login(doctor, "<XMPP_PASSWORD>");
            doctors.put(doctor, c);
        }
        return c;
    }

    /** The message with the doctor app's elements. */
    private static Message dress(Message m, String doctor, int type, String body, String url) {
        m.setBody(body);
        // The user element names the sender "医生" plus the account id, so doctor 1001 shows as
        // 医生1001; the tests strip that two-character prefix with substring(2) to get the account
        // id back.
        AcceptUserPacketExtension user = new AcceptUserPacketExtension();
        user.setPacketContent(new StringBuffer("<user xmlns='com:cribn:user' name='医生" + doctor + "' header='' at='1'/>"));
        m.addExtension(user);
        AcceptExtPacketExtension ext = new AcceptExtPacketExtension();
        // contentType carries the type given; the tests pair 1 with an mp3 url, 2 with an mp4 url,
        // 3 with a photo and 8 with an order serial number as the body.
        ext.setPacketContent(new StringBuffer("<ext xmlns='com:cribn:ext' actionType='0' contentType='" + type + "'/>"));
        m.addExtension(ext);
        // The media element is added only when a url is given; the url serves as both attachment
        // and thumbnail, with zero size and a duration of 3.
        if (url != null) {
            AcceptMediaPacketExtension media = new AcceptMediaPacketExtension();
            media.setPacketContent(new StringBuffer("<media xmlns='com:cribn:media' type='" + type + "' att='" + url + "' thumb='" + url + "' width='0' height='0' duration='3'/>"));
            m.addExtension(media);
        }
        return m;
    }

    private PacketCollector inbox(String doctor) throws Exception {
        // Collects chat messages arriving at this doctor's connection. A collector sees only
        // packets that arrive after it is created, so the tests create it before the patient sends
        // anything.
        return doctor(doctor).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    private static void sendText(MainActivity main, String text) {
        // Types into the input field and clicks the send control, the same path a user takes.
        AccountTest.type(main, R.id.main_activity_input_text, text);
        main.findViewById(R.id.main_activity_send_text_msg).performClick();
    }

    /** The next message the doctor gets, with its content and media types. */
    private static Message heard(PacketCollector inbox, String contentType, String mediaType) throws Exception {
        // The one-element array lets the lambda keep the packet it polled; waitFor repeats
        // pollResult until one arrives.
        Packet[] got = new Packet[1];
        Env.waitFor("doctor gets a message", () -> (got[0] = inbox.pollResult()) != null);
        Message m = (Message) got[0];
        AcceptExtPacketExtension ext = (AcceptExtPacketExtension) m.getExtension("ext", AcceptExtPacketExtension.NMAE_SPACE);
        // Both types are compared as strings through "" + value; a typed text arrives with content
        // type "7" and media type "0".
        assertEquals(contentType, "" + ext.getContentType());
        // Every message checked here must carry a media element, since its type is read without a
        // null check.
        assertEquals(mediaType, "" + media(m).getType());
        return m;
    }

    private static AcceptMediaPacketExtension media(Message m) {
        return (AcceptMediaPacketExtension) m.getExtension("media", AcceptMediaPacketExtension.NMAE_SPACE);
    }

    /** The view of the message the cover flow shows (its last), once laid out. */
    private static View shown(MainActivity main, FancyCoverFlow flow, int id) {
        // Settling first makes sure the cover flow has laid out its newest item before the
        // selected view is read.
        settle(main);
        return flow.getSelectedView().findViewById(id);
    }

    /** The doctors the list shows, in name order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only the rows currently laid out as children are read; sorting them makes the result
        // independent of the list's own order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(textIn(list.getChildAt(i), R.id.mycontacts_list_item_doctor_name_text));
        }
        Collections.sort(names);
        return names;
    }

    private static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsPatientMenuAndNewVersion() throws Exception {
        phone = Env.login();
        // The patient's own photo and nickname come from the login and the api server, so the
        // asserts below read server values.
        MainActivity main = main(phone);
        // no newer version than the app's: no dialog
        Env.waitFor("badges", () -> main.findViewById(R.id.main_titile_unread_view).isShown());
        assertEquals("4", text(main, R.id.main_left_my_order_count_text));
        assertEquals("2", text(main, R.id.main_left_my_cases_count_text));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The nickname masks digits four to seven of the phone: 13800001111 shows as 138****1111.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(main, R.id.activity_main_left_menu_patient_nickname));
        // The default icon's resource URI; both head images' controllers must mention it when the
        // patient has no photo.
        String photo = "res://com.cydavio/" + R.drawable.default_icon;
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.main_titile_user_head_image)).getController().toString().contains(photo));
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.main_left_title_user_head_image)).getController().toString().contains(photo));

        // Tapping the title's head image opens the drag layout; settling lets its opening
        // animation finish before the status is checked.
        main.findViewById(R.id.main_titile_user_head_image).performClick();
        settle(main);
        assertEquals(DragLayout.Status.Open, ((DragLayout) main.findViewById(R.id.main_left_draglayout)).getStatus());
        // items and screens are parallel arrays: clicking each item must start the screen at the
        // same index.
        int[] items = {R.id.main_left_title_user_head_image, R.id.main_left_user_info_my_order_layout,
                R.id.main_left_user_info_my_dossier_layout, R.id.main_left_user_info_my_contacts_layout,
                R.id.main_left_user_info_my_feedback_layout, R.id.main_left_user_info_my_set_layout,
                R.id.main_title_nearby_doctor_image};
        Class<?>[] screens = {PersonalCenterActivity.class, MyOrderListActivity.class, MyCaseListActivity.class,
                MyContactsActivity.class, FeedBackActivity.class, SettingActivity.class, NearbyDoctorListActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent intent = click(main, items[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The feedback screen is told its type, and the order list gets the same count "4" the
            // menu badge shows.
            if (screens[i] == FeedBackActivity.class) {
                assertEquals("feedback", intent.getStringExtra("type"));
            } else if (screens[i] == MyOrderListActivity.class) {
                assertEquals("4", intent.getStringExtra("count"));
            }
        }

        // Raising the server's latest version makes a new main screen offer an update; the finally
        // block puts back 3.3.5 so later tests see no dialog.
        apiserver.ApiServer.setting("latest_version", "3.4.0");
        try {
            main(phone);
            Env.waitFor("new version", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("发现新版本，是否立即更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            apiserver.ApiServer.setting("latest_version", "3.3.5");
        }
    }

    @Test
    public void contactsListDeletesBySwipeAndOpensChat() throws Exception {
        MyContactsActivity contacts = contacts("1001", "1002", "1003");
        SwipeListView list = (SwipeListView) contacts.findViewById(R.id.mycontacts_activity_recycler);
        settle(contacts);
        assertEquals(Arrays.asList("医生1001", "医生1002", "医生1003"), names(list));
        // Row 0 is the one swiped and deleted; its name is kept to check that it is gone.
        View row = list.getChildAt(0);
        String deleted = textIn(row, R.id.mycontacts_list_item_doctor_name_text);
        // The touches run along the vertical middle of that row.
        int y = row.getTop() + row.getHeight() / 2;
        // A swipe from 10 px inside the right edge through the middle to x = 10; the row must then
        // be scrolled by exactly the width of its right-hand delete view.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, list.getWidth() - 10}, {MotionEvent.ACTION_MOVE, list.getWidth() / 2}, {MotionEvent.ACTION_UP, 10}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], y, 0));
        }
        settle(contacts);
        assertEquals(list.getRightViewWidth(), row.getScrollX());
        // Clicking the revealed delete view removes that doctor from the list.
        row.findViewById(R.id.mycontacts_list_item_right_layout).performClick();
        settle(contacts);
        assertEquals(2, names(list).size());
        assertFalse(names(list).contains(deleted));
        // The store had four type 2 rows (three doctors plus the group) and now has three, so the
        // delete reaches the stored roster too.
        assertEquals(3, RosterDBUtil.getInstance(contacts).queryRosterList(uid, 2).size());

        // The first remaining row is the chat that gets opened; the second is the doctor who will
        // write in while it is open.
        String opened = textIn(list.getChildAt(0), R.id.mycontacts_list_item_doctor_name_text);
        String other = textIn(list.getChildAt(1), R.id.mycontacts_list_item_doctor_name_text);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click starts the main screen, which AccountTest.open builds from the started
        // intent.
        MainActivity main = AccountTest.open(shadowOf(contacts).getNextStartedActivity(), MainActivity.class);
        View solo = main.findViewById(R.id.main_solo_im_layout);
        assertEquals(opened, textIn(solo, R.id.solo_im_doctor_name_text));
        // another doctor's message leaves the chat, and what is typed in it, with the doctor shown
        PacketCollector openedInbox = inbox(opened.substring(2));
        String otherUid = other.substring(2);
        PacketCollector otherInbox = inbox(otherUid);
        say(otherUid, 0, "明天上午可以来复诊", null);
        // The other doctor's store holds her greeting and the new message, 2 in all, before the
        // patient types.
        Env.waitFor("her message", () -> ChatDBUtil.getInstance(main).queryChatMessages(otherUid + "@localhost", 8).size() == 2);
        Thread.sleep(300); // the service's broadcast of it follows the stored message
        // The text goes to the doctor whose chat is open, not to the one who just wrote.
        sendText(main, "要不要做血常规？");
        assertEquals("要不要做血常规？", heard(openedInbox, "7", "0").getBody());
        assertEquals(opened, textIn(solo, R.id.solo_im_doctor_name_text));
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(main, R.id.activity_main_left_menu_patient_nickname));
        // the other doctor's and the group's unread chats wait on the roster bar
        assertEquals("2", textIn(solo, R.id.solo_im_doctors_unread_message_count_text));
        solo.findViewById(R.id.solo_im_doctors_unread_message_count_text).performClick();
        // Tapping the count opens a popup window; its horizontal list is taken from the latest
        // popup the application shows.
        HorizontalListView bar = (HorizontalListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.main_roster_horizontalListView);
        settle(main);
        View otherItem = null;
        Set<String> waiting = new HashSet<>();
        // Collects every name on the bar and keeps the other doctor's item for the tap below.
        for (int i = 0; i < bar.getChildCount(); i++) {
            waiting.add(textIn(bar.getChildAt(i), R.id.roster_list_item_name));
            otherItem = other.equals(textIn(bar.getChildAt(i), R.id.roster_list_item_name)) ? bar.getChildAt(i) : otherItem;
        }
        assertEquals(new HashSet<>(Arrays.asList(other, "heart_group")), waiting);
        // A down and an up 5 px inside that item's left edge make one tap, which switches the chat
        // to her.
        int x = otherItem.getLeft() + 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(other, textIn(solo, R.id.solo_im_doctor_name_text));
        sendText(main, "明天几点？");
        assertEquals("明天几点？", heard(otherInbox, "7", "0").getBody());

        // The title's back image finishes the contacts screen.
        click(contacts, R.id.base_activity_title_image_back);
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void chatWithOpenDoctorSendsReceivesPlaysAndCloses() throws Exception {
        MyContactsActivity contacts = contacts("1001");
        ListView list = (ListView) contacts.findViewById(R.id.mycontacts_activity_recycler);
        settle(contacts);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainActivity main = AccountTest.open(shadowOf(contacts).getNextStartedActivity(), MainActivity.class);
        FancyCoverFlow flow = (FancyCoverFlow) main.findViewById(R.id.solo_im_message_fancycoverflow);
        PacketCollector inbox = inbox("1001");
        // The chat opens with one message, the doctor's greeting.
        assertEquals(1, flow.getAdapter().getCount());

        main.findViewById(R.id.main_iv_send_message_type_text).performClick();
        sendText(main, "胸口疼");
        assertEquals("胸口疼", heard(inbox, "7", "0").getBody());
        // The sent text joins the cover flow, making 2 items.
        Env.waitFor("own text shown", () -> flow.getAdapter().getCount() == 2);
        // a tap off the text field brings back the bar of photo and voice
        View bottomBar = main.findViewById(R.id.main_bottom_meau_layout);
        assertFalse(bottomBar.isShown());
        // (Robolectric's getCurrentFocus answers only what a test sets: the field the app focused)
        shadowOf(main).setCurrentFocus(main.findViewById(R.id.main_activity_input_text));
        // A touch at (5, 5), off the focused input field.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(bottomBar.isShown());

        // The click returns the photo picker's intent; the result lists two stored files as the
        // selection.
        Intent picker = click(main, R.id.main_iv_send_message_type_photo);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList("stubs/apiserver/files/img1.jpg", "stubs/apiserver/files/img2.jpg"))));
        // uploaded images are named with their size, from which the chat asks for thumbnails
        String photo = media(heard(inbox, "3", "3")).getAttUrl();
        // Each photo arrives as a message of its own with content and media type 3; the first url
        // is kept for the doctor to send back later.
        assertTrue(photo, photo.endsWith("_160x120.jpg"));
        assertTrue(media(heard(inbox, "3", "3")).getAttUrl().endsWith("img2_160x120.jpg"));

        // held and slid off the button: cancelled, nothing sent; held two seconds: a voice of that length
        VoiceRecorderButton record = (VoiceRecorderButton) main.findViewById(R.id.main_activity_image_record);
        // The first pass slides 500 px above the button, which shows the cancel prompt and sends
        // nothing; the second stays on the button and sends one voice message.
        for (int y : new int[]{-500, 5}) {
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // the long press starts recording, which hides the bottom bar until it ends
            Env.waitFor("recording", () -> !bottomBar.isShown() || tick());
            // Real time passes here, giving the recording its length.
            Thread.sleep(2000);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
            assertEquals(y < 0, main.findViewById(R.id.main_activity_text_prompt).isShown());
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
            Env.waitFor("recording ends", () -> bottomBar.isShown() || tick());
        }
        AcceptMediaPacketExtension voice = media(heard(inbox, "1", "1"));
        assertTrue(voice.getAttUrl().endsWith(".mp3"));
        assertTrue(voice.getDuration() >= 1);
        // Five items: the greeting, the text, two photos and one voice.
        Env.waitFor("own messages shown", () -> flow.getAdapter().getCount() == 5);

        say("1001", 0, "请把化验单也发来", null);
        say("1001", 1, "", "http://app.example/files/clip.mp3");
        // The doctor's text and voice bring the count to 7.
        Env.waitFor("doctor's voice", () -> flow.getAdapter().getCount() == 7);
        // Registers a 3000 ms clip for the voice's url so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app.example/files/clip.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The shown card is the last one, the doctor's voice.
        shown(main, flow, R.id.chat_message_image_view).performClick();
        Env.waitFor("playing", MediaPlayManager::isPlaying);
        say("1001", 3, "", photo);
        Env.waitFor("doctor's photo", () -> flow.getAdapter().getCount() == 8);
        shown(main, flow, R.id.chat_message_image_view).performClick();
        // Tapping the photo card starts a screen given the photo's url in its "photos" list.
        assertEquals(Arrays.asList(photo), shadowOf(main).getNextStartedActivity().getStringArrayListExtra("photos"));
        say("1001", 2, "", "http://app.example/files/clip.mp4");
        Env.waitFor("doctor's video", () -> flow.getAdapter().getCount() == 9);
        shown(main, flow, R.id.chat_message_image_view).performClick();
        assertEquals("http://app.example/files/clip.mp4", next(main, VideoPlayerActivity.class).getStringExtra("url"));

        main.findViewById(R.id.solo_im_close_menu_image).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_solo_im_layout).getVisibility());
        assertTrue(main.findViewById(R.id.mian_title_layout).isShown());
        // Closing the chat clears the stored messages for 1001.
        assertEquals(0, ChatDBUtil.getInstance(main).queryChatMessages("1001@localhost", 8).size());
        // with no chat open, a text goes to the server as a consultation
        main.findViewById(R.id.main_iv_send_message_type_text).performClick();
        sendText(main, "还想问问用药");
        AccountTest.toast("发送成功");
        List<JsonObject> consults = apiserver.ApiServer.account(phone).consults;
        assertEquals("还想问问用药", consults.get(consults.size() - 1).get("content").getAsString());
        // With no chat open, nothing reaches the doctor.
        assertNull(inbox.pollResult());
        // the doctor's next message opens the chat again
        say("1001", 0, "记得复诊", null);
        Env.waitFor("chat reopened", () -> main.findViewById(R.id.main_solo_im_layout).isShown());
        // The reopened chat holds only the new message, since the store was cleared on closing.
        assertEquals(1, flow.getAdapter().getCount());
        // 陈静's pay message opens the payment of her order
        String sn = apiserver.ApiServer.account(phone).orders.get(4).get("service_sn").getAsString();
        // Clearing earlier started intents leaves only those started after the pay message to
        // poll.
        shadowOf(main).clearNextStartedActivities();
        say("1004", 8, sn, null);
        // (MainActivity1, below, opens its own window too: the one with "roster" is this screen's)
        Intent[] pay = new Intent[1];
        // Polls started activities until one carries the "roster" extra, skipping the window
        // MainActivity1 opens.
        Env.waitFor("pay window", () -> (pay[0] = shadowOf(main).getNextStartedActivity()) != null && pay[0].hasExtra("roster"));
        assertEquals(sn, pay[0].getStringExtra("service_sn"));
        PaymentActivity payment = AccountTest.open(pay[0], PaymentActivity.class);
        Env.waitFor("order", () -> "陈静".equals(text(payment, R.id.payment_doctor_name_text)));
        assertEquals("￥30.00", text(payment, R.id.payment_server_money_text));
    }

    /**
     * The chat's cards: a case message shows as text; the tapped one of two voices plays from 0:00 and
     * stops the other's clock; voice, photo and video cards stay tappable.
     */
    @Test
    public void chatCardsShowACaseAndPlayTheTappedVoice() throws Exception {
        // Releasing the shared player state first makes position and playing reflect only this
        // test.
        MediaPlayManager.release();
        // A plain activity hosts the adapter's views; no chat or server is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String files = "http://app.example/files/";
        // urls and types are parallel; index 0 is the case message with no url, and String.valueOf
        // turns that null into "null" so every index gets media info.
        String[] urls = {null, files + "clip.mp3", files + "clip2.mp3", files + "img1_160x120.jpg", files + "clip.mp4"};
        int[] types = {4, 1, 1, 3, 2};
        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            ChatMessage m = new ChatMessage();
            m.setMsgType(types[i]);
            m.setMsgDetail("病历已分享");
            m.setFileUrl(urls[i]);
            m.setFileThumbUrl(urls[i]);
            messages.add(m);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.valueOf(urls[i])), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        ChatAdapter adapter = new ChatAdapter(activity, messages);
        View[] cards = new View[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each card is built with no recycled view and no parent.
            cards[i] = adapter.getCoverFlowItem(i, null, null);
        }
        assertEquals("病历已分享", textIn(cards[0], R.id.chat_message_text_detail_textview));
        cards[1].findViewById(R.id.chat_message_image_view).performClick();
        // The first voice plays for 2.1 s before the second is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        cards[2].findViewById(R.id.chat_message_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MediaPlayManager.getCurrentPosition());
        assertTrue(MediaPlayManager.isPlaying());
        // The first card's clock is read after the switch and must not move over the next 1.1 s.
        String stopped = textIn(cards[1], R.id.chat_message_voice_start_time_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(stopped, textIn(cards[1], R.id.chat_message_voice_start_time_text));
        // Only the second voice's clock runs: after 1.1 s its card shows 1000 ms as formatted by
        // TimeUtils.
        assertEquals(TimeUtils.getInt2String(1000), textIn(cards[2], R.id.chat_message_voice_start_time_text));
        cards[3].findViewById(R.id.chat_message_image_view).performClick();
        cards[4].findViewById(R.id.chat_message_image_view).performClick();
        // Index 0 is skipped; every voice, photo and video card must still be clickable after the
        // taps.
        for (int i = 1; i < types.length; i++) {
            assertTrue("card " + i, cards[i].findViewById(R.id.chat_message_image_view).isClickable());
        }
    }

    /** Lets 50 ms pass on the main looper's clock; false. */
    private static boolean tick() {
        // Returning false means a waitFor condition like "!shown || tick()" moves the clock on
        // each poll but never ends the wait by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return false;
    }

    /** Lets animations end: Robolectric draws no frames, so one drawing moves what they scroll. */
    private static void settle(Activity activity) {
        // One second of looper time first lets posted animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the drawing covers every view.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The screen as the older login opened it (with the phone number). */
    private static MainActivity main(String phone) {
        // The phone number goes in the "phoneNum" extra.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("phoneNum", phone)).setup().get();
    }
}
