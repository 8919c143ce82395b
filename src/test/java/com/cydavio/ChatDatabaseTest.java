/*
 * Checks the chat data layer the chat screens read: the message, roster, doctor and group DB
 * utilities. Each chat or roster utility is taken for the app context after patient has stored a
 * PatientInfo with a uid, and rows written through one patient's instance must stay apart from
 * another's. Rows are built by message and roster with chosen dates, unread counts and types. pids
 * and jids then reduce a query result to one list string, so a whole ordering compares at once.
 * One test instead checks TimeUtils.friendly_time under a default time zone ahead of UTC.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.ChatMessage;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Group;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.DoctorDBUtil;
import com.cydavio.smack.db.GroupDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.smack.db.RosterProvider;
import com.cydavio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What the chat screens read back from ChatProvider and RosterProvider through the DB utilities. */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    /**
     * The doctor JID that message attaches to every chat message built here.
     */
    private static final String DOC = "1001@localhost";
    private static final String ROOM = "heart_group@conference.localhost";
    private static final int PAY = 8; // the message type the chat screens leave out
    /**
     * The Robolectric application context that every DB utility here is given.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void chatsAreThePatientsOwnOneToOneOrGroupOldestFirst() {
        // patient("2001") stores the uid before getInstance runs. chats keeps working for 2001
        // after other is made for 2002, so an instance keeps the patient it was made for.
        ChatDBUtil chats = ChatDBUtil.getInstance(patient("2001"));
        // The string "null" as group JID marks a one-to-one message. Dates are inserted out of
        // order: p2 (100) is older than p1 (200).
        chats.insterChatMessage(message("p1", "null", 0, 200, 1));
        chats.insterChatMessage(message("p2", "null", 1, 100, 1));
        chats.insterChatMessage(message("p3", ROOM, 0, 150, 1));
        chats.insterChatMessage(message("p4", "null", 0, 300, PAY));
        ChatDBUtil other = ChatDBUtil.getInstance(patient("2002"));
        other.insterChatMessage(message("p5", "null", 0, 50, 1));

        // For the doctor, the query leaves out the room message p3 and the type-8 message p4, and
        // orders by date ascending, giving p2 then p1.
        List<ChatMessage> talk = chats.queryChatMessages(DOC, PAY);
        assertEquals("[p2, p1]", pids(talk));
        // the doctor's rows name the doctor, the patient's own rows the patient
        assertEquals("我 王建国", talk.get(0).getSenderName() + " " + talk.get(1).getDoctor().getDocName());
        assertEquals("[p3]", pids(chats.queryGroupChatMessages(ROOM, PAY)));
        // Patient 2002's query returns only p5, though the doctor is the same.
        assertEquals("[p5]", pids(other.queryChatMessages(DOC, PAY)));
        // containsChat only sees this patient's rows, so 2002's p5 is not found.
        assertTrue(chats.containsChat("p3"));
        assertFalse(chats.containsChat("p5"));

        // the other patient's message of the same packet id stays hers
        other.insterChatMessage(message("p1", "null", 0, 60, 1));
        // a message read on screen is stored read
        ChatMessage read = chats.queryOneChatMessage("p1");
        // p1 for 2001 was stored unread, because message never sets isRead.
        assertEquals(0, read.getIsRead());
        read.setIsRead(1);
        chats.updateChatMessage(read);
        assertEquals(1, chats.queryOneChatMessage("p1").getIsRead());
        // An id not found for this patient gives an empty ChatMessage rather than null, so only
        // its packet id is null.
        assertNull(chats.queryOneChatMessage("p5").getPacketId());
        // 2002's own p1 (date 60) follows p5 (date 50), and the read flag set for 2001's p1 did
        // not touch it.
        assertEquals("[p5, p1]", pids(other.queryChatMessages(DOC, PAY)));
        // a closed chat's messages go, the other patient's with the same doctor stay
        chats.deleteChatMessage(DOC);
        // Deleting by the doctor JID removes all of 2001's one-to-one messages with that doctor.
        assertEquals("[]", pids(chats.queryChatMessages(DOC, PAY)));
        assertEquals("[p5, p1]", pids(other.queryChatMessages(DOC, PAY)));
    }

    @Test
    public void rostersListThePatientsUnreadOrAllNewestFirstAndPayRostersApart() {
        RosterDBUtil rosters = RosterDBUtil.getInstance(patient("2001"));
        // Patient 2001's rosters: the doctor (time 100, 2 unread), the room (200, 1 unread), 1002
        // as a pay roster (300), and 1003 (400, nothing unread, read).
        rosters.instertRoster(roster(DOC, 1, 100, 2, 1));
        rosters.instertRoster(roster(ROOM, 2, 200, 1, 1));
        rosters.instertRoster(roster("1002@localhost", 1, 300, 1, PAY));
        rosters.instertRoster(roster("1003@localhost", 1, 400, 0, 1));
        RosterDBUtil other = RosterDBUtil.getInstance(patient("2002"));
        other.instertRoster(roster("1004@localhost", 1, 500, 1, 1));
        other.instertRoster(roster(DOC, 1, 500, 3, 1));

        // List flag 0 gives 2001's unread non-pay rosters, newest first: the room (200), then the
        // doctor (100). 1002 is left out as pay, 1003 as read, and 2002's rows as another
        // patient's.
        assertEquals("[heart_group@conference.localhost, 1001@localhost]", jids(rosters.queryRosterList("2001", 0)));
        // Flag 1 returns only 1003 here, the one roster with isRead 1 and no unread messages.
        assertEquals("[1003@localhost]", jids(rosters.queryRosterList("2001", 1)));
        // Flag 2 returns all four of 2001's rosters, pay included, by last time 400, 300, 200,
        // 100.
        assertEquals("[1003@localhost, 1002@localhost, heart_group@conference.localhost, 1001@localhost]", jids(rosters.queryRosterList("2001", 2)));
        // queryRoster with the pay type finds nothing for the pay roster; queryRosterPay is the
        // query that returns it.
        assertNull(rosters.queryRoster("1002@localhost", PAY));
        assertEquals("1002@localhost", rosters.queryRosterPay("1002@localhost", PAY).getDoctor().getDocJid());
        assertTrue(rosters.containsRoster(DOC));
        assertFalse(rosters.containsRoster("1004@localhost"));

        // the chat opened: its unread count is cleared and it leaves the unread list
        Roster opened = rosters.queryRoster(DOC);
        // The doctor's roster still holds the 2 unread given at insert.
        assertEquals(2, opened.getUnReadCount());
        opened.setUnReadCount(0);
        opened.setIsRead(1);
        rosters.updateRoster(opened);
        // After the update, the doctor's roster has left the unread list and only the room
        // remains.
        assertEquals("[heart_group@conference.localhost]", jids(rosters.queryRosterList("2001", 0)));
        // Patient 2002's roster for the same doctor keeps its own count of 3.
        assertEquals(3, other.queryRoster(DOC).getUnReadCount());
        rosters.deleteRoster(ROOM);
        // Deleting the room roster leaves the other three in time order.
        assertEquals("[1003@localhost, 1002@localhost, 1001@localhost]", jids(rosters.queryRosterList("2001", 2)));
        // a pay row kept without a time still opens the pay window
        ContentValues pay = new ContentValues();
        // Inserted through the ContentResolver, without RosterDBUtil, with only uid, jid, roster
        // type and message type columns set.
        pay.put("uid", "2001");
        pay.put("jid", "1005@localhost");
        pay.put("roster_type", 1);
        pay.put("message_type", PAY);
        app.getContentResolver().insert(RosterProvider.CONTENT_URI, pay);
        assertEquals("1005@localhost", rosters.queryRosterPay("1005@localhost", PAY).getDoctor().getDocJid());
    }

    /** A message from earlier today reads as hours or minutes ago, also where the day began before UTC's did. */
    @Test
    public void todaysMessageTimeIsNotYesterday() throws Exception {
        // utcMidnight floors now to the start of the current UTC day: if now is 10.75 days of
        // milliseconds, it is 10 days.
        long day = 86400000L, now = System.currentTimeMillis(), utcMidnight = now / day * day;
        // a second before UTC's midnight, in a zone ahead of UTC whose day holds both times
        long before = utcMidnight - 1000;
        // The current default zone, put back in the finally so the shifted zone does not reach
        // other tests.
        TimeZone utc = TimeZone.getDefault();
        // The offset is half of what remains of the UTC day. At 18:00 UTC, 6 h remain, giving +3
        // h: now reads 21:00 local, and before (23:59:59 UTC the previous day) reads 02:59:59, the
        // same local day. The offset is under a day, so it fits the int.
        TimeZone.setDefault(new SimpleTimeZone((int) ((day - (now - utcMidnight)) / 2), "ahead"));
        String[] shown = new String[1];
        try {
            // a new thread, so the formatter is made in that zone
            Thread thread = new Thread(() -> shown[0] = TimeUtils.friendly_time(TimeUtils.convert(before / 1000)));
            // The message time is passed to convert in seconds, hence the division by 1000.
            thread.start();
            // join waits, so shown[0] is set and visible before the zone is restored.
            thread.join();
        } finally {
            TimeZone.setDefault(utc);
        }
        // The shown text is the assertion message, so a failure reports what was displayed.
        assertTrue(shown[0], shown[0].matches("\\d+(小时|分钟)前"));
    }

    @Test
    public void doctorsAndGroupsAreKeptOncePerJid() {
        DoctorDBUtil doctors = DoctorDBUtil.getInstance(patient("2001"));
        Doctor doctor = new Doctor();
        doctor.setDocJid(DOC);
        doctor.setDocName("王建国");
        doctor.setLastUpdateTime(1717400000);
        // The jid is unknown before the insert.
        assertFalse(doctors.checkDoctor(DOC));
        doctors.instertDoctor(doctor);
        // updateDoctor changes the same jid's row. The query then shows the new name with the
        // last-update time unchanged.
        doctor.setDocName("王建国主任");
        doctors.updateDoctor(doctor);
        assertTrue(doctors.checkDoctor(DOC));
        Doctor kept = doctors.queryDoctor(DOC);
        assertEquals("王建国主任 1717400000", kept.getDocName() + " " + kept.getLastUpdateTime());
        // An unknown jid gives an empty Doctor with a null jid rather than null.
        assertNull(doctors.queryDoctor("1002@localhost").getDocJid());

        // The group utility is given the app context directly, without patient.
        GroupDBUtil groups = GroupDBUtil.getInstance(app);
        Group group = new Group();
        group.setJid(ROOM);
        group.setGroupName("心血管");
        groups.instertGroup(group);
        group.setGroupName("心血管病友群");
        groups.updateGroup(group);
        assertTrue(groups.checkGroup(ROOM));
        assertEquals("心血管病友群", groups.queryGroup(ROOM).getGroupName());
        groups.deleteGroup(ROOM);
        assertFalse(groups.checkGroup(ROOM));
        // After deletion the query gives an empty Group with a null jid rather than null.
        assertNull(groups.queryGroup(ROOM).getJid());
    }

    /** Logs the patient with this uid in (as far as the DB utilities see) and gives the app context. */
    private Context patient(String uid) {
        // Only the uid is set on the stored PatientInfo, replacing any earlier one.
        PatientInfo info = new PatientInfo();
        info.setUid(uid);
        BaseApplication.patientInfoManager.putObject("patientInfo", info);
        return app;
    }

    /** A text (or other type) between the patient and doctor 1001, one-to-one (group "null") or in a room. */
    private static ChatMessage message(String pid, String groupJid, int fromMe, long date, int type) {
        Doctor doctor = new Doctor();
        doctor.setDocJid(DOC);
        doctor.setDocName("王建国");
        ChatMessage message = new ChatMessage();
        message.setDoctor(doctor);
        message.setSenderName("我");
        message.setPacketId(pid);
        message.setGroupJid(groupJid);
        message.setIsFromMe(fromMe);
        message.setCreateData(date);
        message.setMsgType(type);
        // The string "null" as group JID gives roster type 1 (one-to-one); any other value gives 2
        // (group).
        message.setRosterType(groupJid.equals("null") ? 1 : 2);
        message.setMsgDetail("消息" + pid);
        return message;
    }

    /**
     * Roster type 1 puts the jid on a Doctor, any other type puts it on a Group. A roster is
     * marked read exactly when its unread count is 0.
     */
    private static Roster roster(String jid, int type, long time, int unread, int msgType) {
        Roster roster = new Roster();
        roster.setRosterType(type);
        if (type == 1) {
            Doctor doctor = new Doctor();
            doctor.setDocJid(jid);
            roster.setDoctor(doctor);
        } else {
            Group group = new Group();
            group.setJid(jid);
            roster.setGroup(group);
        }
        roster.setLastTime(time);
        roster.setUnReadCount(unread);
        roster.setIsRead(unread > 0 ? 0 : 1);
        roster.setMsgType(msgType);
        return roster;
    }

    /**
     * List.toString joins the ids as "[a, b]", so an expected ordering compares as one string.
     */
    private static String pids(List<ChatMessage> messages) {
        List<String> pids = new ArrayList<>();
        for (ChatMessage message : messages) {
            pids.add(message.getPacketId());
        }
        return pids.toString();
    }

    /**
     * Reads the doctor or group JID by roster type, the same way roster filled it.
     */
    private static String jids(List<Roster> rosters) {
        List<String> jids = new ArrayList<>();
        for (Roster roster : rosters) {
            jids.add(roster.getRosterType() == 1 ? roster.getDoctor().getDocJid() : roster.getGroup().getJid());
        }
        return jids.toString();
    }
}
