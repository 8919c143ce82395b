/*
 * Holds at most one XMPP connection in mConnection. Login stores it, then a worker thread
 * connects, adds the error and message listeners and authenticates, and the outcome reaches the
 * registered callback on the main thread. Received chat and groupchat packets go through
 * receiveMessage into the chat, doctor and roster tables. sendMessage sends a packet with three
 * extensions and stores the patient's copy through the same fillMessage, and both paths end in
 * notifyNewMsg. RoomList events join rooms into mRooms, and logout empties that map as it drops
 * the connection; a failed login or a broken connection also calls logout.
 */
package com.cydavio.smack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.ChatMessage;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Group;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.RoomList;
import com.cydavio.bean.Roster;
import com.cydavio.event.DestroyGroupEvent;
import com.cydavio.event.NewMsgEvent;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.DoctorDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.smack.extension.AccepCasePacketExtension;
import com.cydavio.smack.extension.AcceptExtPacketExtension;
import com.cydavio.smack.extension.AcceptMediaPacketExtension;
import com.cydavio.smack.extension.AcceptUserPacketExtension;
import com.cydavio.smack.extension.CaseExtensionProvider;
import com.cydavio.smack.extension.ExtExtensionProvider;
import com.cydavio.smack.extension.MediaExtensionProvider;
import com.cydavio.smack.extension.UserExtensionProvider;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.LogUtils;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the XMPP connection: login, sending, storing incoming chat and group messages, joining the
 * rooms of RoomList. Chat type 1 is one-to-one, 2 a group (room).
 */
public class XXService extends Service {

    /**
     * Returned from onBind; bound callers reach the service through getService and call its public
     * methods directly.
     */
    private final XXBinder mBinder = new XXBinder();
    /**
     * Created while Android constructs the service on the main thread, so runnables posted by
     * notifyStatus run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Joined rooms keyed by room jid. The map is filled on an EventBus background thread and read
     * or removed on Smack's packet thread, hence the concurrent map; logout empties it.
     */
    private final Map<String, MultiUserChat> mRooms = new ConcurrentHashMap<String, MultiUserChat>();
    /**
     * A single slot: a second register replaces the first, and notifyStatus reads it only when its
     * runnable runs.
     */
    private IConnectionStatusCallback mCallback;
    /**
     * Written from the caller's thread and from connection threads, and read on Smack threads;
     * volatile keeps those reads current.
     */
    private volatile XMPPConnection mConnection;

    public class XXBinder extends Binder {
        public XXService getService() {
            return XXService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The providers are registered before any connection exists, so parsed messages carry the
        // typed extensions that receiveMessage casts to.
        ProviderManager pm = ProviderManager.getInstance();
        pm.addExtensionProvider(AcceptUserPacketExtension.ELEMENT_USER, AcceptUserPacketExtension.NMAE_SPACE, new UserExtensionProvider());
        pm.addExtensionProvider(AcceptExtPacketExtension.ELEMENT_EXT, AcceptExtPacketExtension.NMAE_SPACE, new ExtExtensionProvider());
        pm.addExtensionProvider(AcceptMediaPacketExtension.ELEMENT_MEDIA, AcceptMediaPacketExtension.NMAE_SPACE, new MediaExtensionProvider());
        pm.addExtensionProvider(AccepCasePacketExtension.ELEMENT_CASE, AccepCasePacketExtension.NMAE_SPACE, new CaseExtensionProvider());
        // Lets onEventBackgroundThread receive RoomList posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the connection and forgets the joined rooms.
        logout();
        super.onDestroy();
    }

    public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
        mCallback = callback;
    }

    public void unRegisterConnectionStatusCallback() {
        mCallback = null;
    }

    public boolean isAuthenticated() {
        // True only once login has succeeded on the current connection; false while it is still
        // connecting and after logout.
        return mConnection != null && mConnection.isAuthenticated();
    }

    /**
     * user is the full jid of the login answer ("uid@domain"): the domain is the service name, the
     * uid the account. The host is PatientInfo's openfire_ip. A login already under way is kept.
     */
    public void Login(final String user, final String pwd) {
        // A stored connection, whether still connecting or logged in, ends the call here; the
        // error and failure paths below call logout to clear it so that a later Login can start.
        if (mConnection != null) {
            return;
        }
        // The stored patientInfo must exist: it is cast and used without a null check.
        PatientInfo info = (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
        // Port 5222, and the service name is the jid's domain: for "42@domain" the socket goes to
        // openfire_ip and the stream names "domain".
        ConnectionConfiguration config = new ConnectionConfiguration(info.getOpenfire_ip(), 5222, StringUtils.parseServer(user));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // a dropped connection is logged in again when the callers bind after the network returns
        config.setReconnectionAllowed(false);
        final XMPPConnection connection = new XMPPConnection(config);
        // Stored before the thread starts, so a second Login during connect returns at once and
        // the listeners can compare their connection with the current one.
        mConnection = connection;
        // connect and login block on the network, so they run on this thread instead of the
        // caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    connection.connect();
                    connection.addConnectionListener(new AbstractConnectionListener() {
                        @Override
                        public void connectionClosedOnError(Exception e) {
                            // Only the current connection is dropped; an error from a connection
                            // that logout and a new Login have already replaced leaves the new one
                            // alone.
                            if (connection == mConnection) {
                                logout();
                            }
                            // 账号在别处登录: Prosody follows <conflict/> with <text/>, and Smack
                            // keeps the last child as the code, so any stream error counts
                            if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null) {
                                // Broadcast whether or not logout ran above.
                                sendBroadcast(new Intent(BroadcastConst.ACTION_ACCOUNT_OTHER_LOGIN));
                            }
                        }
                    });
                    // Added before login so that messages arriving right after authentication
                    // reach it; the filter admits only chat and groupchat messages, which is why
                    // the cast to Message holds.
                    connection.addPacketListener(new PacketListener() {
                        @Override
                        public void processPacket(Packet packet) {
                            receiveMessage((Message) packet);
                        }
                    }, new OrFilter(new MessageTypeFilter(Message.Type.chat), new MessageTypeFilter(Message.Type.groupchat)));
                    // Authenticates with the local part only: "42@domain" logs in as "42".
                    connection.login(StringUtils.parseName(user), pwd);
                    notifyStatus(0, "");
                } catch (XMPPException e) {
                    LogUtils.e("IM登录失败: " + e);
                    // Clears mConnection unless a logout and a new Login have already replaced it,
                    // so a later Login is not blocked; the callback then gets -1 with the
                    // exception message.
                    if (connection == mConnection) {
                        logout();
                    }
                    notifyStatus(-1, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Synchronized because the main thread, the login thread and Smack's error callback all call
     * it, and only one of them at a time can disconnect the connection and null it.
     */
    public synchronized void logout() {
        // Rooms are forgotten without leave(), so the first RoomList after a new login finds none
        // of them in the map and joins them all again.
        mRooms.clear();
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    private void notifyStatus(final int state, final String reason) {
        // Goes through the main-thread handler, so the callback runs on the main thread and in the
        // order the states were reported.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.connectionStatusChanged(state, reason);
                }
            }
        });
    }

    /**
     * Joins each room of the list (after login) with the patient's uid as nickname.
     */
    public void onEventBackgroundThread(RoomList roomList) {
        // EventBus delivers this off the main thread, so the blocking join may run here. Each room
        // is checked anew: once the connection is not authenticated, the remaining rooms are
        // skipped, and a room already in mRooms is not joined twice.
        for (String room : roomList.getData()) {
            if (!isAuthenticated() || mRooms.containsKey(room)) {
                continue;
            }
            MultiUserChat muc = new MultiUserChat(mConnection, room);
            try {
                // The nickname is the uid from the full jid, e.g. "42" from "42@domain/Smack";
                // receiveMessage compares room senders with this same value to drop the patient's
                // echo.
                muc.join(StringUtils.parseName(mConnection.getUser()));
                // Recorded only after a successful join, so a room that failed is tried again on
                // the next RoomList.
                mRooms.put(room, muc);
            } catch (XMPPException e) {
                LogUtils.e("加入房间失败 " + room + ": " + e);
            }
        }
    }

    /** The older screen's form: contentType 7 (patient question) is a text, else the media type. */
    public void sendMessage(String name, String header, int userType, int actionType, int contentType, String toJID, String message, String attUrl, String thumbUrl, String nativeUrl, int duration, int width, int height) {
        // Trace: contentType 7 goes out with media type TEXT and is stored as TEXT, because
        // msgType then returns the media type; any other contentType c goes out with media type c
        // and is stored as c.
        sendMessage(name, header, userType, actionType, contentType,
                contentType == BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE ? BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE : contentType,
                toJID, message, attUrl, thumbUrl, nativeUrl, duration, width, height);
    }

    /**
     * userType is the chat type (1 chat, 2 group); the message is stored as the patient's own and
     * announced like a received one.
     */
    public void sendMessage(String name, String header, int userType, int actionType, int contentType, int mediaType, String toJID, String message, String attUrl, String thumbUrl, String nativeUrl, int duration, int width, int height) {
        // Seconds since the epoch; the same value goes into the user element and the stored
        // message.
        long time = System.currentTimeMillis() / 1000;
        // Any userType other than 2 is sent as a one-to-one chat.
        Message msg = new Message(toJID, userType == 2 ? Message.Type.groupchat : Message.Type.chat);
        msg.setBody(message);
        AcceptUserPacketExtension user = new AcceptUserPacketExtension();
        // A null name or header is left out of the element instead of being sent empty.
        user.setPacketContent(element(user.getElementName(), user.getNamespace(),
                AcceptUserPacketExtension.nameElement, name, AcceptUserPacketExtension.urlElement, header,
                AcceptUserPacketExtension.typeElement, "" + userType, AcceptUserPacketExtension.timeElement, "" + time));
        msg.addExtension(user);
        AcceptExtPacketExtension ext = new AcceptExtPacketExtension();
        ext.setPacketContent(element(ext.getElementName(), ext.getNamespace(),
                AcceptExtPacketExtension.actionTypeElement, "" + actionType, AcceptExtPacketExtension.contentTypeElement, "" + contentType));
        msg.addExtension(ext);
        AcceptMediaPacketExtension media = new AcceptMediaPacketExtension();
        // Width, height and duration are always written, even when 0; null attachment and
        // thumbnail URLs are left out.
        media.setPacketContent(element(media.getElementName(), media.getNamespace(),
                AcceptMediaPacketExtension.typeElement, "" + mediaType, AcceptMediaPacketExtension.attElement, attUrl,
                AcceptMediaPacketExtension.thumbElement, thumbUrl, AcceptMediaPacketExtension.widthElement, "" + width,
                AcceptMediaPacketExtension.heightElement, "" + height, AcceptMediaPacketExtension.durationElement, "" + duration));
        msg.addExtension(media);
        // Needs the connection from Login: after logout mConnection is null, so this must not run
        // then.
        mConnection.sendPacket(msg);

        ChatMessage chatMessage = new ChatMessage();
        Doctor doctor = new Doctor();
        doctor.setDocJid(toJID);
        chatMessage.setDoctor(doctor);
        // The stored copy counts as the patient's own and as already read, and the Doctor carries
        // the recipient's jid so the row belongs to that conversation.
        chatMessage.setIsFromMe(1);
        chatMessage.setIsRead(1);
        chatMessage.setSenderName(name);
        chatMessage.setSenderHeader(header);
        // groupJid is the literal string "null" for one-to-one chats, the same value
        // receiveMessage stores.
        fillMessage(chatMessage, msg.getPacketID(), userType == 2 ? toJID : "null", message, msgType(contentType, mediaType),
                actionType, userType, time, attUrl, thumbUrl, duration);
        // Sent messages write no roster row; only the new-message notices go out.
        notifyNewMsg(toJID, userType, msg.getPacketID());
    }

    /**
     * Stores a received chat or group message with its extensions, and the sender's doctor and
     * roster rows. In a room the sender's jid is its nickname at the server's domain; the room's
     * echo of the patient's own messages is skipped. A group tips message with actionType
     * reject (ext contentType 9, actionType 3) says the group was dissolved.
     */
    private void receiveMessage(Message msg) {
        // Each getExtension gives null when the message lacks that element, and every one of the
        // four is null-checked before use.
        AcceptUserPacketExtension user = (AcceptUserPacketExtension) msg.getExtension(AcceptUserPacketExtension.ELEMENT_USER, AcceptUserPacketExtension.NMAE_SPACE);
        AcceptExtPacketExtension ext = (AcceptExtPacketExtension) msg.getExtension(AcceptExtPacketExtension.ELEMENT_EXT, AcceptExtPacketExtension.NMAE_SPACE);
        AcceptMediaPacketExtension media = (AcceptMediaPacketExtension) msg.getExtension(AcceptMediaPacketExtension.ELEMENT_MEDIA, AcceptMediaPacketExtension.NMAE_SPACE);
        AccepCasePacketExtension caseExt = (AccepCasePacketExtension) msg.getExtension(AccepCasePacketExtension.ELEMENT_CASE, AccepCasePacketExtension.NMAE_SPACE);
        boolean group = msg.getType() == Message.Type.groupchat;
        int chatType = group ? 2 : 1;
        String fromJid = StringUtils.parseBareAddress(msg.getFrom());
        String nick = StringUtils.parseResource(msg.getFrom());
        String senderJid = group ? nick + "@" + mConnection.getServiceName() : fromJid;
        // Drops messages that have neither a body nor ext, and group messages with no nickname,
        // which come from the room itself, or with the patient's own nickname, which are the
        // room's echo of sendMessage.
        if ((msg.getBody() == null && ext == null) || (group && (nick.length() == 0 || nick.equals(StringUtils.parseName(mConnection.getUser()))))) {
            return;
        }
        // Without ext a message counts as plain text with the default action type.
        int contentType = ext == null ? BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE : ext.getContentType();
        int actionType = ext == null ? BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE : ext.getActionType();
        // A dissolution notice leaves and forgets the room, tells subscribers through
        // DestroyGroupEvent and stores nothing.
        if (group && contentType == BroadcastConst.GROUP_IM_TIPS_TYPE && actionType == BroadcastConst.SEND_IM_REJECT_ACTIONTYPE) {
            MultiUserChat muc = mRooms.remove(fromJid);
            if (muc != null) {
                muc.leave();
            }
            EventBus.getDefault().post(new DestroyGroupEvent(fromJid));
            return;
        }
        ChatDBUtil chatDBUtil = ChatDBUtil.getInstance(this);
        // MUC history repeats messages already stored
        if (chatDBUtil.containsChat(msg.getPacketID())) {
            return;
        }
        // The time of receipt on this device, not a time taken from the packet.
        long time = System.currentTimeMillis() / 1000;
        Doctor doctor = new Doctor();
        doctor.setDocJid(senderJid);
        // The doctor row is inserted or updated only when the user element is present; otherwise
        // the Doctor carries just the jid.
        if (user != null) {
            doctor.setDocName(user.getNameText());
            doctor.setDocHeaderUrl(user.getUrlText());
            doctor.setLastUpdateTime(user.getLut());
            DoctorDBUtil doctorDBUtil = DoctorDBUtil.getInstance(this);
            if (doctorDBUtil.checkDoctor(senderJid)) {
                doctorDBUtil.updateDoctor(doctor);
            } else {
                doctorDBUtil.instertDoctor(doctor);
            }
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDoctor(doctor);
        chatMessage.setIsFromMe(0);
        if (caseExt != null) {
            chatMessage.setCid(caseExt.getCid());
            chatMessage.setPname(caseExt.getPname());
            chatMessage.setPheader(caseExt.getPheader());
        }
        // Group messages store the room jid and others the string "null"; the int cast drops any
        // fraction of the media duration.
        fillMessage(chatMessage, msg.getPacketID(), group ? fromJid : "null", msg.getBody(),
                msgType(contentType, media == null ? BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE : media.getType()), actionType, chatType, time,
                media == null ? null : media.getAttUrl(), media == null ? null : media.getThumbUrl(), media == null ? 0 : (int) media.getDuration());
        // 医生提示付费: the body is the order's service_sn, by which PaymentActivity loads it; the conversation row stays as it was
        if (contentType == BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE) {
            notifyNewMsg(fromJid, chatType, msg.getPacketID());
            sendBroadcast(new Intent(BroadcastConst.ACTION_SHOW_PAY_WINDOW).putExtra("fromJid", fromJid).putExtra("service_sn", msg.getBody()));
            return;
        }

        RosterDBUtil rosterDBUtil = RosterDBUtil.getInstance(this);
        // An existing row is read back so that its unread count, read flag and doctor carry over
        // into the update.
        boolean known = rosterDBUtil.containsRoster(fromJid);
        Roster roster = known ? rosterDBUtil.queryRoster(fromJid) : new Roster();
        roster.setRosterType(chatType);
        if (group) {
            Group g = new Group();
            g.setJid(fromJid);
            MultiUserChat muc = mRooms.get(fromJid);
            String subject = muc == null ? null : muc.getSubject();
            g.setGroupName(TextUtils.isEmpty(subject) ? StringUtils.parseName(fromJid) : subject);
            roster.setGroup(g);
        } else if (user != null || !known) {
            roster.setDoctor(doctor);
        }
        roster.setLastMsg(msg.getBody());
        roster.setLastTime(time);
        // If the row was still unread the count grows; otherwise it restarts at 1. A row that was
        // read gets 1, and two more messages make it 3.
        roster.setUnReadCount(roster.getIsRead() == 0 ? roster.getUnReadCount() + 1 : 1);
        roster.setMsgType(contentType);
        roster.setActionType(actionType);
        // Set after the count so that the check above sees the previous state.
        roster.setIsRead(0);
        if (known) {
            rosterDBUtil.updateRoster(roster);
        } else {
            rosterDBUtil.instertRoster(roster);
        }
        notifyNewMsg(fromJid, chatType, msg.getPacketID());
    }

    /**
     * Fills the fields every stored message shares and inserts the row; sendMessage and
     * receiveMessage both store through here after setting their own direction and sender fields.
     */
    private void fillMessage(ChatMessage chatMessage, String packetId, String groupJid, String detail, int msgType, int actionType,
                             int rosterType, long time, String fileUrl, String thumbUrl, int duration) {
        chatMessage.setPacketId(packetId);
        chatMessage.setGroupJid(groupJid);
        chatMessage.setMsgDetail(detail);
        chatMessage.setMsgType(msgType);
        chatMessage.setActionType(actionType);
        chatMessage.setRosterType(rosterType);
        chatMessage.setCreateData(time);
        chatMessage.setFileUrl(fileUrl);
        chatMessage.setFileThumbUrl(thumbUrl);
        chatMessage.setDuration(duration);
        ChatDBUtil.getInstance(this).insterChatMessage(chatMessage);
    }

    /** ChatFragment, MainFragment and the older MainActivity refresh on these. */
    private void notifyNewMsg(String jid, int chatType, String packetId) {
        // Every message raises a NewMsgEvent; only one-to-one chats also send the ACTION_NEW_MSG
        // broadcast with the jid.
        EventBus.getDefault().post(new NewMsgEvent(jid, chatType, packetId));
        if (chatType == 1) {
            sendBroadcast(new Intent(BroadcastConst.ACTION_NEW_MSG).putExtra("fromJid", jid));
        }
    }

    /** A patient question (content type 7) is shown by its media type; others by the content type. */
    private static int msgType(int contentType, int mediaType) {
        return contentType == BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE ? mediaType : contentType;
    }

    /** A self-closing element with the given attribute name/value pairs (null values left out). */
    private static StringBuffer element(String name, String namespace, String... attributes) {
        // Values are XML-escaped, but names and the namespace are written as given. For example,
        // ("user", "ns", "name", "A&B", "url", null) yields <user xmlns="ns" name="A&amp;B"/>.
        // Attributes must come in pairs, or attributes[i + 1] throws.
        StringBuffer xml = new StringBuffer("<").append(name).append(" xmlns=\"").append(namespace).append("\"");
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                xml.append(" ").append(attributes[i]).append("=\"").append(StringUtils.escapeForXML(attributes[i + 1])).append("\"");
            }
        }
        return xml.append("/>");
    }
}
