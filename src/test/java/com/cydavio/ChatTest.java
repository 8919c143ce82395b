/*
 * End-to-end chat tests: the patient app runs under Robolectric on MainActivity1, while each
 * doctor is a real Smack XMPPConnection to the local XMPP server at port 5222. Every test first
 * calls start, which rebuilds the shared room, logs in a new patient through Env.login and waits
 * until the app's connection has joined the room under the patient's uid. Doctors send messages
 * built by message, with user, ext and optional media elements. The test then watches the chat
 * RecyclerView, the unread popup list, RosterDBUtil rows and started screens, waiting through
 * Env.waitFor because packets arrive on Smack's threads. Messages the patient sends are caught by
 * a PacketCollector on a doctor's connection.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Group;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.event.DestroyGroupEvent;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.smack.extension.AcceptExtPacketExtension;
import com.cydavio.smack.extension.AcceptMediaPacketExtension;
import com.cydavio.smack.extension.AcceptUserPacketExtension;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.ui.activity.LoginActivity;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.MyDoctorsActivity;
import com.cydavio.ui.activity.PaymentActivity;
import com.cydavio.ui.activity.PhotoPagerActivity;
import com.cydavio.ui.activity.VideoPlayerActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** The chat over XMPP: the patient app against Prosody; the doctor app is a second XMPP client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ChatTest {
    /**
     * The room's JID on the conference service.
     */
    private static final String ROOM = "heart_group@conference.localhost";
    /**
     * Every connection opened by doctor, so close can disconnect each after the test.
     */
    private final List<XMPPConnection> doctors = new ArrayList<>();
    /**
     * Set by start; close destroys it, so each test must call start first.
     */
    private ActivityController<MainActivity1> main;
    /**
     * The new patient's phone from Env.login, used to find that account's orders on the stub
     * server.
     */
    private String phone;

    @After
    public void close() {
        for (XMPPConnection c : doctors) {
            c.disconnect();
        }
        // Destroys the main screen built by start.
        main.destroy();
    }

    /** The doctor app's room (new, no earlier history), then a new patient on the main screen until it joined it. */
    private MultiUserChat start() throws Exception {
        Env.servers();
        // The room is rebuilt before the patient logs in, so the patient's join finds it empty of
        // earlier messages.
        MultiUserChat room = freshRoom(doctor("1001", "doctor"));
        phone = Env.login();
        main = Robolectric.buildActivity(MainActivity1.class).setup();
        // Each call pops one queued start, so the loop drains every start made during login and
        // setup; later started calls then see only starts the test causes.
        while (started() != null) {
            continue;
        }
        // Occupants are full room JIDs (room/nickname), and the app joins with the patient's uid
        // as nickname.
        Env.waitFor("patient in the room", () -> {
            for (Iterator<String> it = room.getOccupants(); it.hasNext(); ) {
                if (it.next().equals(ROOM + "/" + uid())) {
                    return true;
                }
            }
            return false;
        });
        return room;
    }

    /** Doctor 1001's room made anew (no earlier test's history) before a patient joins it. */
    static MultiUserChat freshRoom(XMPPConnection doctor) throws Exception {
        MultiUserChat room = new MultiUserChat(doctor, ROOM); // one object: Smack drops a collected one's room listener
        // The room is made non-persistent and then destroyed, which discards it with its history;
        // joining again re-creates it, and it is then marked persistent.
        configure(room, false);
        room.destroy("", null);
        configure(room, true);
        return room;
    }

    /** The doctor joins the room (creating it if need be) and sets whether it persists. */
    private static void configure(MultiUserChat room, boolean persistent) throws Exception {
        // Joining with nickname 1001 creates the room if it does not exist. The answer form is
        // submitted with only the persistence field set here.
        room.join("1001");
        Form form = room.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_persistentroom", persistent);
        room.sendConfigurationForm(form);
    }

    private XMPPConnection doctor(String uid, String resource) throws Exception {
        // Plain TCP to loopback port 5222 for service name localhost, with TLS turned off.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // Both uid and resource are passed in, so payMessageAndLoginElsewhere can open a second
        // session for the patient's own uid.
        c.login(uid, "<XMPP_PASSWORD>", resource);
        doctors.add(c);
        return c;
    }

    private static String uid() {
        // The uid of the stored PatientInfo, which exists once Env.login has run.
        return ((PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo")).getUid();
    }

    /** A message as the doctor app sends it (user, ext and, for media, media elements). */
    private static Message message(String name, String to, Message.Type type, String body, int contentType, int actionType, String media) {
        // The element XML is built by concatenation, so name and media attributes must need no XML
        // escaping; every caller passes plain text.
        Message m = new Message(to, type);
        m.setBody(body);
        AcceptUserPacketExtension user = new AcceptUserPacketExtension();
        // The user element carries at 1 and time 0.
        user.setPacketContent(new StringBuffer("<user xmlns=\"com:cribn:user\" name=\"" + name + "\" header=\"\" at=\"1\" time=\"0\"/>"));
        m.addExtension(user);
        AcceptExtPacketExtension ext = new AcceptExtPacketExtension();
        ext.setPacketContent(new StringBuffer("<ext xmlns=\"com:cribn:ext\" actionType=\"" + actionType + "\" contentType=\"" + contentType + "\"/>"));
        m.addExtension(ext);
        // Plain texts pass null and get only the user and ext elements.
        if (media != null) {
            AcceptMediaPacketExtension mediaExt = new AcceptMediaPacketExtension();
            mediaExt.setPacketContent(new StringBuffer("<media xmlns=\"com:cribn:media\" " + media + "/>"));
            m.addExtension(mediaExt);
        }
        return m;
    }

    private static Message chat(String name, String body) {
        // A one-to-one chat to the patient's bare JID, with content and action type 0.
        return message(name, uid() + "@localhost", Message.Type.chat, body, 0, 0, null);
    }

    /** Opens the chat as a doctor screen does: MainActivity1 gets the doctor's roster. */
    private void talkTo(String jid) throws Exception {
        Roster roster = new Roster();
        Doctor doctor = new Doctor();
        doctor.setDocJid(jid);
        roster.setDoctor(doctor);
        roster.setRosterType(1);
        // The roster extra, sent through newIntent, makes the main screen open that doctor's chat;
        // the wait lasts until the chat list view exists.
        main.newIntent(new Intent().putExtra("roster", roster));
        Env.waitFor("chat open", () -> chatList() != null);
    }

    private static Message received(PacketCollector inbox) throws Exception {
        Message[] got = new Message[1];
        // pollResult returns null while nothing is queued, so the wait polls until the first
        // message arrives and keeps it.
        Env.waitFor("a message at the doctor's", () -> (got[0] = (Message) inbox.pollResult()) != null);
        return got[0];
    }

    private static AcceptMediaPacketExtension media(Message m) {
        return (AcceptMediaPacketExtension) m.getExtension("media", "com:cribn:media");
    }

    private RecyclerView chatList() {
        return (RecyclerView) main.get().findViewById(R.id.chat_list);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers first
        // wait until the rows are children of the list.
        return chatList().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first over visible views only, collecting non-empty TextView texts; a hidden view
        // hides all its children's texts too.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The unread list's rows, each as its texts without the time. */
    private List<String> unreadRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            // The third text is the row's time; without it a row reads as name, last text, unread
            // count and the delete label.
            row.remove(2); // the time
            rows.add(row.toString());
        }
        return rows;
    }

    private View unreadPoint() {
        // The unread dot inside the circle menu.
        return main.get().findViewById(R.id.circle_menu).findViewById(R.id.unread_point);
    }

    private Intent started() {
        // Pops the oldest start recorded app-wide by any screen, or gives null if none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The patient joins the room; a doctor screen opens the chat with its history; texts and media go both ways. */
    @Test
    public void talkSendAndReceive() throws Exception {
        start();
        XMPPConnection doc = doctors.get(0);
        // The collector exists before anything is sent, so every chat-type message the patient
        // sends to this doctor is caught.
        PacketCollector inbox = doc.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        doc.sendPacket(chat("王建国", "您好，哪里不舒服？"));
        // With no chat open, the doctor's message only shows the unread dot.
        Env.waitFor("unread dot", () -> unreadPoint().getVisibility() == View.VISIBLE);

        ActivityController<MyDoctorsActivity> doctorsScreen = Robolectric.buildActivity(MyDoctorsActivity.class).setup();
        RecyclerView doctorList = (RecyclerView) doctorsScreen.get().findViewById(R.id.my_doctors_activity_recyclerview);
        // Waits until the doctor list has rows; its first row is the doctor who wrote.
        Env.waitFor("my doctors", () -> doctorList.getChildCount() > 0);
        doctorList.getChildAt(0).findViewById(R.id.rootview).performClick();
        // The doctor row starts MainActivity1 with an intent, which newIntent then delivers to the
        // running main screen.
        Intent toChat = shadowOf(doctorsScreen.get()).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), toChat.getComponent().getClassName());
        main.newIntent(toChat);
        Env.waitFor("history shown", () -> texts(chatList()).contains("您好，哪里不舒服？"));

        main.get().findViewById(R.id.send_text).performClick();
        // send_text opens a popup, and its input and send button are looked up in the popup's
        // content view.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.input)).setText("  头疼两天了 ");
        pop.findViewById(R.id.send).performClick();
        Message text = received(inbox);
        // The text goes out trimmed, with content type 7 and media type 0 although it carries no
        // media.
        assertEquals("头疼两天了", text.getBody());
        assertEquals(7, ((AcceptExtPacketExtension) text.getExtension("ext", "com:cribn:ext")).getContentType());
        assertEquals(0, media(text).getType());
        Env.waitFor("own text shown", () -> texts(chatList()).contains("头疼两天了"));

        // another doctor's message does not land in this chat
        doctor("1002", "doctor").sendPacket(chat("李敏", "我是李医生"));
        // The roster row for the second doctor shows that her message was stored. The sleep and
        // the wait that follows give its handling time to reach the chat screen before the count
        // is taken.
        Env.waitFor("李敏's message", () -> RosterDBUtil.getInstance(main.get()).containsRoster("1002@localhost"));
        Thread.sleep(200);
        Env.waitFor("its event handled", () -> true);
        // Only the first doctor's message and the patient's own text are in this chat.
        assertEquals(2, chatList().getAdapter().getItemCount());

        File photo = new File("target/chat-photo.jpg");
        // A sample image is copied under target so the picked photo's path exists;
        // REPLACE_EXISTING lets a rerun overwrite it.
        Files.copy(new File("stubs/apiserver/files/img1.jpg").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        main.get().findViewById(R.id.send_photo).performClick();
        // The photo button starts a picker, and receiveResult answers it with SELECTED_PHOTOS as
        // the picker would.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        AcceptMediaPacketExtension sent = media(received(inbox));
        assertEquals(3, sent.getType());
        // The uploaded file's URL is digits, the photo's name, its width x height, then more
        // digits before the extension.
        assertTrue(sent.getAttUrl(), sent.getAttUrl().matches("http://app.example/files/\\d+_chat-photo_\\d+x\\d+.jpg"));

        File video = new File("target/chat-video.mp4");
        // 64 zero bytes give the video path an existing file to upload.
        Files.write(video.toPath(), new byte[64]);
        main.get().findViewById(R.id.record_video).performClick();
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("videoPath", video.getPath()));
        sent = media(received(inbox));
        assertEquals(2, sent.getType());
        assertTrue(sent.getAttUrl().endsWith("_chat-video.mp4"));
        assertEquals("http://app.example/files/video_thumb.jpg", sent.getThumbUrl());

        View record = main.get().findViewById(R.id.record_audio);
        // A down touch followed by a long click starts the recording. Two real seconds pass before
        // the up touch ends it and sends the voice, whose duration must be at least 1.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.performLongClick();
        Env.waitFor("recording", () -> true);
        Thread.sleep(2000);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        sent = media(received(inbox));
        assertEquals(1, sent.getType());
        assertTrue(sent.getAttUrl().endsWith(".mp3"));
        assertTrue(sent.getDuration() >= 1);
        // Five rows: the doctor's text, then the patient's text, photo, video and voice.
        Env.waitFor("all four shown", () -> chatList().getAdapter().getItemCount() == 5);
        main.get().findViewById(R.id.close_current_chat).performClick();
        assertEquals(View.GONE, main.get().findViewById(R.id.chatLayout).getVisibility());
    }

    /** A received voice plays and loses its unread dot; photo, video and the doctor's page open. */
    @Test
    public void receivedMediaOpens() throws Exception {
        start();
        talkTo("1001@localhost");
        XMPPConnection doc = doctors.get(0);
        String to = uid() + "@localhost";
        // Three media messages with content type 7: a 3-second voice (type 1), a photo (type 3)
        // and a video (type 2).
        doc.sendPacket(message("王建国", to, Message.Type.chat, "", 7, 0, "type=\"1\" att=\"http://app.example/files/clip.mp3\" thumb=\"\" width=\"0\" height=\"0\" duration=\"3\""));
        doc.sendPacket(message("王建国", to, Message.Type.chat, "", 7, 0, "type=\"3\" att=\"http://app.example/files/img1.jpg\" thumb=\"http://app.example/files/img1.jpg\" width=\"200\" height=\"200\""));
        doc.sendPacket(message("王建国", to, Message.Type.chat, "", 7, 0, "type=\"2\" att=\"http://app.example/files/clip.mp4\" thumb=\"http://app.example/files/video_thumb.jpg\" width=\"200\" height=\"200\""));
        // Both the adapter count and the laid-out children are awaited, so row finds a holder for
        // each position.
        Env.waitFor("three rows", () -> chatList().getAdapter().getItemCount() == 3 && chatList().getChildCount() == 3);

        View dot = row(0).findViewById(R.id.other_audio_unread);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Gives the shadow media player data for that URL (3000 ms long), so the player can
        // prepare it when the voice is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app.example/files/clip.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(0).findViewById(R.id.other_audio_layout).performClick();
        Env.waitFor("voice plays", MediaPlayManager::isPlaying);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        row(1).findViewById(R.id.other_pic).performClick();
        Intent intent = started();
        assertEquals(PhotoPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The photo pager gets a list holding only that photo's URL.
        assertEquals(Arrays.asList("http://app.example/files/img1.jpg"), intent.getStringArrayListExtra("photos"));
        row(2).findViewById(R.id.other_video_layout).performClick();
        intent = started();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://app.example/files/clip.mp4", intent.getStringExtra("url"));
        row(2).findViewById(R.id.other_photo).performClick();
        intent = started();
        assertEquals(DocInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The doctor's page gets the uid without the domain, and the name from the user element.
        assertEquals("1001", intent.getStringExtra("uid"));
        assertEquals("王建国", intent.getStringExtra("docName"));

        // the chat's view made anew for the same fragment shows the same three rows
        FragmentManager fm = main.get().getSupportFragmentManager();
        // Detach then attach destroys and re-creates the fragment's view, chat list included;
        // executePendingTransactions runs each step immediately.
        Fragment chat = fm.findFragmentById(R.id.chatLayout);
        fm.beginTransaction().detach(chat).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(chat).commit();
        fm.executePendingTransactions();
        // The rebuilt list must be filled again with the same three messages.
        Env.waitFor("the rows again", () -> chatList().getAdapter() != null && chatList().getAdapter().getItemCount() == 3);
    }

    /**
     * Room and doctor messages fill the unread list (a message received twice counts
     * once); opening a row marks it read and shows only that conversation; a swipe deletes a row;
     * the room's dissolution deletes it and closes its chat.
     */
    @Test
    public void unreadListAndDissolvedRoom() throws Exception {
        MultiUserChat room = start();
        // The same Message object is sent twice, so both copies carry one packet id and the app
        // stores the message once.
        Message twice = message("王建国", ROOM, Message.Type.groupchat, "大家好", 0, 0, null);
        room.sendMessage(twice);
        room.sendMessage(twice);
        room.sendMessage(message("王建国", ROOM, Message.Type.groupchat, "按时服药", 0, 0, null));
        XMPPConnection doc2 = doctor("1002", "doctor");
        doc2.sendPacket(chat("李敏", "复查结果出来了"));
        doc2.sendPacket(chat("李敏", "血糖正常"));
        doctors.get(0).sendPacket(chat("王建国", "单聊消息"));
        RosterDBUtil rosters = RosterDBUtil.getInstance(main.get());
        // Unread counts: the room 2 (the repeated message once, plus one more), the second doctor
        // 2 and the first doctor 1, making five in three rosters.
        Env.waitFor("five unread in three conversations", () -> {
            int unread = 0;
            for (Roster r : rosters.queryRosterList(uid(), 0)) {
                unread += r.getUnReadCount();
            }
            return unread == 5 && rosters.queryRosterList(uid(), 0).size() == 3;
        });
        Env.waitFor("unread dot", () -> unreadPoint().getVisibility() == View.VISIBLE);

        main.get().findViewById(R.id.unread_layout).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.message_list);
        List<String> rows = unreadRows(list);
        // Compared as sets because row order is not asserted; the room is shown by its local part.
        assertEquals(new HashSet<>(Arrays.asList("[王建国, 单聊消息, 1, 删除]", "[李敏, 血糖正常, 2, 删除]", "[heart_group, 按时服药, 2, 删除]")), new HashSet<>(rows));

        int liMinRow = rows.indexOf("[李敏, 血糖正常, 2, 删除]");
        // The right-hand layout deletes its row: the list shrinks to two and the second doctor's
        // roster is gone.
        list.getAdapter().getView(liMinRow, null, list).findViewById(R.id.message_list_item_right_layout).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, rosters.queryRoster("1002@localhost"));
        // rows is kept in step with the adapter, so indexOf finds the room's current position.
        rows.remove(liMinRow);
        int roomRow = rows.indexOf("[heart_group, 按时服药, 2, 删除]");
        // Opening the room row closes the popup and marks the room read, leaving one unread
        // roster.
        list.performItemClick(list.getAdapter().getView(roomRow, null, list), roomRow, roomRow);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(pop.isShowing());
        Env.waitFor("room chat shown", () -> texts(chatList()).containsAll(Arrays.asList("大家好", "按时服药")));
        // The chat shows two rows, as the repeated message was stored once.
        assertEquals(2, chatList().getAdapter().getItemCount());
        assertEquals(1, rosters.queryRoster(ROOM).getIsRead());
        assertEquals(1, rosters.queryRosterList(uid(), 0).size());
        // Content type 9 shows as a tips row in the chat.
        room.sendMessage(message("王建国", ROOM, Message.Type.groupchat, "王建国邀请刘洋加入了群聊", 9, 0, null));
        Env.waitFor("tips row", () -> texts(chatList()).contains("王建国邀请刘洋加入了群聊"));
        // another group dissolved meanwhile goes at once
        Roster other = new Roster();
        other.setRosterType(2);
        other.setGroup(new Group());
        other.getGroup().setJid("other_group@conference.localhost");
        rosters.instertRoster(other);
        // The event names a room with no open chat; its roster must still be deleted.
        EventBus.getDefault().post(new DestroyGroupEvent("other_group@conference.localhost"));
        Env.waitFor("other group gone", () -> rosters.queryRoster("other_group@conference.localhost") == null);

        // Content type 9 with action type 3 is the dissolution notice. Confirming its dialog
        // closes the chat and deletes the room's roster and messages.
        room.sendMessage(message("王建国", ROOM, Message.Type.groupchat, "本群已解散", 9, 3, null));
        Env.waitFor("dissolved dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该群组已解散", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.waitFor("chat closed", () -> main.get().findViewById(R.id.chatLayout).getVisibility() == View.GONE);
        assertEquals(null, rosters.queryRoster(ROOM));
        // Type 8 is the excluded type; no room messages remain.
        assertEquals(0, ChatDBUtil.getInstance(main.get()).queryGroupChatMessages(ROOM, 8).size());
    }

    /** A doctor's pay message opens the payment of its order; logging in elsewhere sends the patient to login. */
    @Test
    public void payMessageAndLoginElsewhere() throws Exception {
        start();
        // The service_sn of an order with status "0" in this account's orders; with several, the
        // last one wins.
        String sn = null;
        for (com.google.gson.JsonObject order : apiserver.ApiServer.account(phone).orders) {
            if (order.get("service_status").getAsString().equals("0")) {
                sn = order.get("service_sn").getAsString();
            }
        }
        XMPPConnection chen = doctor("1004", "doctor");
        chen.sendPacket(message("陈静", uid() + "@localhost", Message.Type.chat, "血压记录表请每天早晚各填一次", 0, 0, null));
        // Content type 8 with the sn as body opens PaymentActivity for that order.
        chen.sendPacket(message("陈静", uid() + "@localhost", Message.Type.chat, sn, 8, 0, null));
        Intent[] pay = new Intent[1];
        Env.waitFor("pay window", () -> (pay[0] = started()) != null);
        assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(sn, pay[0].getStringExtra("service_sn"));
        // the doctor's conversation stays as her text left it
        main.get().findViewById(R.id.unread_layout).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_list);
        // Only the text row is listed, so the pay message left her conversation as the text did.
        assertEquals(Arrays.asList("[陈静, 血压记录表请每天早晚各填一次, 1, 删除]"), unreadRows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Env.waitFor("her chat shown", () -> chatList() != null && texts(chatList()).contains("血压记录表请每天早晚各填一次"));

        // A second session for the patient's own account; the app must then start LoginActivity
        // and clear the login flag, as the assertions check.
        doctor(uid(), "Smack");
        Intent[] login = new Intent[1];
        Env.waitFor("sent to login", () -> (login[0] = started()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertFalse(BaseApplication.patientInfoManager.getBoolean("login"));
    }
}
