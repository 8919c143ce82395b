/*
 * Reads and writes chat messages through the ChatProvider content URI, turning a ChatMessage into
 * a ContentValues row and turning cursor rows back into ChatMessage objects. Every method except
 * deleteGroupChatMessage limits its selection to the current patient's uid, which getUserInfo
 * fetches once and caches on the instance. The from_me flag decides where sender details come
 * from. For 1 they come from the message's own sender fields, for 0 they come from the attached
 * Doctor, and the read methods split the same way. The constructor is private, so instances come
 * only from getInstance, which also sets the static resolver that every method uses.
 */
package com.cydavio.smack.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.ChatMessage;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.PatientInfo;
import com.cydavio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatDBUtil {
	private Context mContext = null;
	/**
	 * Static and replaced on every getInstance call, so all instances use the resolver from the
	 * most recent context passed in.
	 */
	private static ContentResolver mContentResolver = null;
	/**
	 * Filled lazily by getUserInfo; its uid scopes most selections in this class.
	 */
	private PatientInfo info;
	private static ChatDBUtil chatDBUtil;

	private ChatDBUtil(Context context) {
		this.mContext = context;
	}
	/**
	 * Sets the shared resolver from the given context before returning an instance, so this call
	 * must come before any query, insert, update or delete.
	 */
	public static ChatDBUtil getInstance(Context context) {
		mContentResolver = context.getContentResolver();
		return chatDBUtil == null ? new ChatDBUtil(context) : chatDBUtil;
	}

	/**
	 * Builds one row from the message and inserts it. The jid, sender_header, sender_name and uid
	 * columns are added only when from_me is 1 or 0; for any other value the row has none of them.
	 * Example: a from_me 0 message stores its Doctor's header URL and name in sender_header and
	 * sender_name, and queryChatMessages later puts them back onto a Doctor.
	 */
	public void insterChatMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		if (message.getIsFromMe() == 1) {	
			Doctor doctor = message.getDoctor();
			values.put("jid", doctor.getDocJid());
			values.put("sender_header",message.getSenderHeader());
			values.put("sender_name",message.getSenderName());
			values.put("uid",	getUserInfo().getUid());
		}else if (message.getIsFromMe() == 0) {
			Doctor doctor = message.getDoctor();
			values.put("jid", doctor.getDocJid());
			values.put("sender_header",doctor.getDocHeaderUrl());
			values.put("sender_name",doctor.getDocName());
			values.put("uid",getUserInfo().getUid());
		}
		values.put("message",message.getMsgDetail());
		values.put("action_type",message.getActionType());
		values.put("date",message.getCreateData());
		values.put("content_type",message.getMsgType());
		values.put("user_type",message.getRosterType());
		values.put("att_url",message.getFileUrl());
		values.put("thumb_url",message.getFileThumbUrl());
		// Stored as a Double, but the query methods read it back with getInt, so a stored 2.5
		// comes back as 2.
		values.put("voice_duration", Double.valueOf(message.getDuration()));
		values.put("from_me",message.getIsFromMe());
		values.put("group_jid",message.getGroupJid());
		values.put("case_id",message.getCid());
		values.put("pname",message.getPname());
		values.put("pheader",message.getPheader());
		values.put("read",message.getIsRead());
		// The packet id written here is the key that updateChatMessage, containsChat and
		// queryOneChatMessage match on.
		values.put("pid",message.getPacketId());
		LogUtils.e("插入的数据:" + message.getMsgDetail());
		mContentResolver.insert(ChatProvider.CONTENT_URI, values);
	}
						
	/**
	 * Removes every row for this jid that belongs to the current patient's uid; rows with the same
	 * jid under another uid stay.
	 */
	public void deleteChatMessage(String jid) {
		mContentResolver.delete(ChatProvider.CONTENT_URI, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() });
	}
	
	/**
	 * Matches rows on pid and the current patient's uid, so another patient's row with the same
	 * packet id is left alone. pid itself is not in the values, so it never changes.
	 */
	public void updateChatMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		// Uses the same from_me split as the insert. For any other from_me value, jid, the sender
		// columns and uid are not in the values, so the matched rows keep their stored ones.
		if (message.getIsFromMe() == 1) {	
			Doctor doctor = message.getDoctor();
			values.put("jid", doctor.getDocJid());
			values.put("sender_header",message.getSenderHeader());
			values.put("sender_name",message.getSenderName());
			values.put("uid",	getUserInfo().getUid());
			doctor.getDocJid();
		}else if (message.getIsFromMe() == 0) {
			Doctor doctor = message.getDoctor();
			values.put("jid", doctor.getDocJid());
			values.put("sender_header",doctor.getDocHeaderUrl());
			values.put("sender_name",doctor.getDocName());
			values.put("uid",getUserInfo().getUid());
			doctor.getDocJid();
		}
		values.put("message",message.getMsgDetail());
		values.put("action_type",message.getActionType());
		values.put("date",message.getCreateData());
		values.put("content_type",message.getMsgType());
		values.put("user_type",message.getRosterType());
		values.put("att_url",message.getFileUrl());
		values.put("thumb_url",message.getFileThumbUrl());
		values.put("voice_duration", Double.valueOf(message.getDuration()));
		values.put("from_me",message.getIsFromMe());
		values.put("group_jid",message.getGroupJid());
		values.put("case_id",message.getCid());
		values.put("pname",message.getPname());
		values.put("pheader",message.getPheader());
		values.put("read",message.getIsRead());
		mContentResolver.update(ChatProvider.CONTENT_URI, values,"pid = ? AND uid = ? ", new String[]{message.getPacketId(),getUserInfo().getUid()});
	}

	/**
	 * Selects on group_jid alone, so matching rows are removed for every uid, not just the current
	 * patient's.
	 */
	public void deleteGroupChatMessage(String jid) {
		mContentResolver.delete(ChatProvider.CONTENT_URI, "group_jid = ?",
				new String[] { jid });
	}
	
	/**
	 * Returns this patient's rows for the jid whose content_type differs from msgTyp, oldest date
	 * first, or an empty list when none match. Example: msgTyp 3 returns every matching row except
	 * those with content_type 3.
	 */
	public List<ChatMessage> queryChatMessages(String jid,
			int msgTyp) {
		List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		// The third argument binds the four-letter text null to group_jid, so a row matches only
		// when that column holds those characters.
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, null,"jid = ? AND content_type != ? AND group_jid = ? AND uid = ? ",
						new String[] { jid,String.valueOf(msgTyp),"null",getUserInfo().getUid()},	  "date ASC ");
		while (cursor.moveToNext()) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			chatMessage.setMsgDetail(cursor.getString(cursor.getColumnIndex("message")));
			chatMessage.setActionType(cursor.getInt(cursor.getColumnIndex("action_type")));
			chatMessage.setCreateData(cursor.getLong(cursor
							.getColumnIndex("date")));
			chatMessage.setMsgType(cursor.getInt(cursor
						.getColumnIndex("content_type")));
			chatMessage.setRosterType(cursor.getInt(cursor
							.getColumnIndex("user_type")));
			chatMessage.setIsFromMe(cursor.getInt(cursor
							.getColumnIndex("from_me")));
			chatMessage.setFileUrl(cursor.getString(cursor
							.getColumnIndex("att_url")));
			chatMessage.setFileThumbUrl(cursor.getString(cursor
							.getColumnIndex("thumb_url")));
			chatMessage.setDuration(cursor.getInt(cursor
					.getColumnIndex("voice_duration")));
			// For from_me 1 the sender header and name go onto the message and the Doctor carries
			// only the jid. For 0 they go onto the Doctor. For any other value no Doctor is
			// attached here.
			if (chatMessage.getIsFromMe() == 1) {
				Doctor doctor = new Doctor();
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				chatMessage.setDoctor(doctor);
				chatMessage.setSenderHeader(cursor.getString(cursor.getColumnIndex("sender_header")));
				chatMessage.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
			} else if (chatMessage.getIsFromMe() == 0) {
				Doctor doctor = new Doctor();
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("sender_header")));
				doctor.setDocName(cursor.getString(cursor.getColumnIndex("sender_name")));
				chatMessage.setDoctor(doctor);
			}
			chatMessage.setCid(cursor.getString(cursor.getColumnIndex("case_id")));
			chatMessage.setPname(cursor.getString(cursor.getColumnIndex("pname")));
			chatMessage.setPheader(cursor.getString(cursor.getColumnIndex("pheader")));
			chatMessage.setGroupJid(cursor.getString(cursor.getColumnIndex("group_jid")));
			chatMessage.setIsRead(cursor.getInt(cursor.getColumnIndex("read")));
			chatMessage.setPacketId(cursor.getString(cursor.getColumnIndex("pid")));
			chatMessages.add(chatMessage);
			LogUtils.e("查询到的chatMessages" + chatMessage);
		}	
		// Closed only after the loop, because every getter above reads from the open cursor.
		cursor.close();
		return chatMessages;
	}

	/**
	 * Matches on group_jid instead of jid and applies no text filter to group_jid. Unlike
	 * queryChatMessages, it does not set _id, and it fills the Doctor's id from the row's uid
	 * column.
	 */
	public List<ChatMessage> queryGroupChatMessages(String jid,
			int msgType) {
		List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, null,
				"group_jid = ? AND content_type != ? AND uid = ?",
				new String[] { jid,String.valueOf(msgType),getUserInfo().getUid()}, "date ASC ");
		while (cursor.moveToNext()) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setMsgDetail(cursor.getString(cursor.getColumnIndex("message")));
			chatMessage.setActionType(cursor.getInt(cursor.getColumnIndex("action_type")));
			chatMessage.setCreateData(cursor.getLong(cursor.getColumnIndex("date")));
			chatMessage.setMsgType(cursor.getInt(cursor.getColumnIndex("content_type")));
			chatMessage.setRosterType(cursor.getInt(cursor.getColumnIndex("user_type")));
			chatMessage.setIsFromMe(cursor.getInt(cursor.getColumnIndex("from_me")));
			chatMessage.setFileUrl(cursor.getString(cursor.getColumnIndex("att_url")));
			chatMessage.setFileThumbUrl(cursor.getString(cursor.getColumnIndex("thumb_url")));
			chatMessage.setDuration(cursor.getInt(cursor.getColumnIndex("voice_duration")));
			chatMessage.setGroupJid(cursor.getString(cursor.getColumnIndex("group_jid")));
			chatMessage.setCid(cursor.getString(cursor.getColumnIndex("case_id")));
			chatMessage.setPname(cursor.getString(cursor.getColumnIndex("pname")));
			chatMessage.setPheader(cursor.getString(cursor.getColumnIndex("pheader")));
			chatMessage.setIsRead(cursor.getInt(cursor.getColumnIndex("read")));
			chatMessage.setPacketId(cursor.getString(cursor.getColumnIndex("pid")));
			if (chatMessage.getIsFromMe() == 1) {
				Doctor doctor = new Doctor();
				doctor.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				chatMessage.setDoctor(doctor);
				chatMessage.setSenderHeader(cursor.getString(cursor.getColumnIndex("sender_header")));
				chatMessage.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
			} else if (chatMessage.getIsFromMe() == 0) {
				Doctor doctor = new Doctor();
				doctor.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("sender_header")));
				doctor.setDocName(cursor.getString(cursor.getColumnIndex("sender_name")));
				chatMessage.setDoctor(doctor);
			}
			chatMessages.add(chatMessage);
		}	
		cursor.close();
		return chatMessages;
		}
	
	/**
	 * Returns true when at least one row has this packet id under the current patient's uid; the
	 * loop only records that a row was seen.
	 */
	public boolean containsChat(String packetId) {
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, null,
				"pid = ?  AND uid = ?", new String[] { packetId,getUserInfo().getUid() }, null);
		boolean flag = false;
		while (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
	/**
	 * Reads "patientInfo" from BaseApplication.patientInfoManager on the first call and keeps it.
	 * Later calls on the same instance return the cached object even if the manager then holds a
	 * different one.
	 */
	protected PatientInfo getUserInfo() {
		if (this.info == null) {
			this.info = (PatientInfo) BaseApplication.patientInfoManager
					.getObject("patientInfo");
		}
		return info;
	}
	/**
	 * With no match this returns a new ChatMessage whose fields were never set. If several rows
	 * match, each row overwrites the fields in turn, so the last row's values are returned.
	 */
	public ChatMessage queryOneChatMessage(String packetId) {
		ChatMessage chatMessage = new ChatMessage();
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, null,"pid = ?  AND uid = ? ",
						new String[] { packetId,getUserInfo().getUid() }, null);
		while (cursor.moveToNext()) {
			chatMessage.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			chatMessage.setMsgDetail(cursor.getString(cursor.getColumnIndex("message")));
			chatMessage.setActionType(cursor.getInt(cursor
							.getColumnIndex("action_type")));
			chatMessage.setCreateData(cursor.getLong(cursor
							.getColumnIndex("date")));
			chatMessage.setMsgType(cursor.getInt(cursor
							.getColumnIndex("content_type")));
			chatMessage.setRosterType(cursor.getInt(cursor
							.getColumnIndex("user_type")));
			chatMessage.setIsFromMe(cursor.getInt(cursor
							.getColumnIndex("from_me")));
			chatMessage.setFileUrl(cursor.getString(cursor
							.getColumnIndex("att_url")));
			chatMessage.setFileThumbUrl(cursor.getString(cursor
							.getColumnIndex("thumb_url")));
			chatMessage.setDuration(cursor.getInt(cursor
					.getColumnIndex("voice_duration")));
			if (chatMessage.getIsFromMe() == 1) {
				Doctor doctor = new Doctor();
				doctor.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				chatMessage.setDoctor(doctor);
				chatMessage.setSenderHeader(cursor.getString(cursor.getColumnIndex("sender_header")));
				chatMessage.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
			} else if (chatMessage.getIsFromMe() == 0) {
				Doctor doctor = new Doctor();
				doctor.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("sender_header")));
				doctor.setDocName(cursor.getString(cursor.getColumnIndex("sender_name")));
				chatMessage.setDoctor(doctor);
			}
			chatMessage.setCid(cursor.getString(cursor.getColumnIndex("case_id")));
			chatMessage.setPname(cursor.getString(cursor.getColumnIndex("pname")));
			chatMessage.setPheader(cursor.getString(cursor.getColumnIndex("pheader")));
			chatMessage.setGroupJid(cursor.getString(cursor.getColumnIndex("group_jid")));
			chatMessage.setIsRead(cursor.getInt(cursor.getColumnIndex("read")));
			chatMessage.setPacketId(cursor.getString(cursor.getColumnIndex("pid")));
			LogUtils.e("查询到的chatMessages" + chatMessage);
		}
		cursor.close();
		return chatMessage;
	}

	/**
	 * Column names of the chat table, including native_url, file_width and file_height, which the
	 * insert and update methods here do not write.
	 */
	private static final String[] PROJECTION_FROM = new String[] { "_id", "date",
			"uid", "from_me","jid", "message",
			"sender_name","sender_header","read",
			"action_type", "content_type", "att_url",
			"thumb_url","native_url", "file_width",
			"file_height",	"pid",
			"user_type", "case_id",
			"pname", "pheader", "group_jid"};
}
