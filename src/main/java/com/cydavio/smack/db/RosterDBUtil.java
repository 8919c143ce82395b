/*
 * Keeps the contact table at RosterProvider.CONTENT_URI, where each row holds one conversation
 * partner, a doctor or a group, keyed by jid together with uid. Most methods take uid from the
 * patient cached by getUserInfo, while queryRosterList takes it from its caller. Roster objects
 * are flattened into ContentValues on write, copying jid, head and name from the nested Group or
 * Doctor. On read they are rebuilt with a new Group or Doctor chosen by roster_type. getInstance
 * must run first, since it sets the static ContentResolver that every method uses.
 */
package com.cydavio.smack.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Group;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表 插入/删除/更新/查询 数据库工具类
 */
public class RosterDBUtil {
	/**
	 * Shared by all instances and overwritten with the latest caller's resolver on each
	 * getInstance call.
	 */
	private static ContentResolver mContentResolver;
	private static RosterDBUtil rosterDBUtil;
	private Context mContext;
	private PatientInfo info;

	public RosterDBUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Caches the patient on the first non-null lookup. Methods that put getUid() into a selection
	 * call it directly on the result, so a patient must be loaded before they run.
	 */
	protected PatientInfo getUserInfo() {
		if(info==null){
			info= (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
		}
		return info;
	}


	public static RosterDBUtil getInstance(Context context) {
		mContentResolver = context.getContentResolver();
		if (rosterDBUtil == null) {
			return new RosterDBUtil(context);
		}
		return rosterDBUtil;
	}

	/**
	 * 校验发送者是否存在数据库里
	 */
	String[] from = { "_id", "uid", "jid", "roster_head",
			"roster_name", "roster_message", "roster_time", "roster_count",
			"roster_type", "message_type", "action_type","list_type", };

	/**
	 * True when the current patient has at least one row for jid. The small from projection is
	 * enough because only the presence of a row matters.
	 */
	public boolean checkSender(String jid) {
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, from, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() }, null);
		boolean flag = false;
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				flag = true;
			}
		}

		cursor.close();
		return flag;
	}

	/**
	 * 向联系人表插入一条数据
	 * 
	 * @param rosterBean
	 */
	public void instertRoster(Roster rosterBean) {
		ContentValues values = new ContentValues();

		// Without a loaded patient the row is inserted with no uid, so the uid-filtered lookups in
		// this class will not find it.
		if(getUserInfo()!=null){
			values.put("uid", getUserInfo().getUid());
		}

		values.put("roster_message", rosterBean.getLastMsg());
		values.put("roster_time", rosterBean.getLastTime());
		values.put("roster_count", rosterBean.getUnReadCount());
		values.put("roster_type", rosterBean.getRosterType());// 联系人类型：1：医生；2：群组
		values.put("message_type", rosterBean.getMsgType());
		 // status_mode is fixed at 0 for each new row; no Roster field feeds it.
		 values.put("status_mode", 0);
		values.put("is_read", rosterBean.getIsRead()); // 是否已读（0代表未已读，1代表已读） 
		values.put("action_type", rosterBean.getActionType());
		// For a roster_type other than 1 or 2, jid, roster_head and roster_name are not written at
		// all.
		if (rosterBean.getRosterType() == 2) {// 群组
			Group group = rosterBean.getGroup();
			values.put("jid", group.getJid());
			values.put("roster_head", group.getGroupHeader());// 头像
			values.put("roster_name", group.getGroupName());// 名字
		} else if (rosterBean.getRosterType() == 1) {// 医生
			Doctor doctor = rosterBean.getDoctor();
			values.put("jid", doctor.getDocJid());
			values.put("roster_head", doctor.getDocHeaderUrl());// 头像
			values.put("roster_name", doctor.getDocName());// 名字
		}
		// No duplicate check is made here: a second insert for the same jid and uid adds a second
		// row, and containsRoster or checkSender tells whether one exists already.
		mContentResolver.insert(RosterProvider.CONTENT_URI, values);
	}

	/**
	 * 删除联系人表中的jid和当前uid相同的所有联系人信息
	 * 
	 * @param jid
	 */
	public void deleteRoster(String jid) {
		// Removes every row for jid that belongs to the current patient, leaving rows of other
		// uids untouched.
		mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() });
	}

	/**
	 * 数据库更新一条联系人信息
	 * 
	 * @param rosterBean
	 */
	public void updateRoster(Roster rosterBean) {
		// Filled from the nested Group or Doctor below and then used as the match key of the
		// update.
		String jid = null;
		ContentValues values = new ContentValues();

		// Without a loaded patient uid is not written; with one, it is the current user's uid,
		// which the matched rows already have.
		if (getUserInfo() != null) {
			values.put("uid", getUserInfo().getUid());
		}

		values.put("roster_message", rosterBean.getLastMsg());
		values.put("roster_time", rosterBean.getLastTime());
		values.put("roster_count", rosterBean.getUnReadCount());
		values.put("roster_type", rosterBean.getRosterType());// 联系人类型：1：医生；2：群组
		values.put("message_type", rosterBean.getMsgType());
		 // status_mode is reset to 0 on every update. action_type is not in these values, so the
		 // stored action_type is kept.
		 values.put("status_mode", 0);
		 values.put("is_read", rosterBean.getIsRead()); // 是否已读（0代表未已读，1代表已读）
		if (rosterBean.getRosterType() == 2) {// 群组
			Group group = rosterBean.getGroup();
			jid = group.getJid();
			values.put("jid", group.getJid());
			values.put("roster_head", group.getGroupHeader());// 头像
			values.put("roster_name", group.getGroupName());// 名字
		} else if (rosterBean.getRosterType() == 1) {// 医生
			Doctor doctor = rosterBean.getDoctor();
			jid = doctor.getDocJid();
			values.put("jid", doctor.getDocJid());
			values.put("roster_head", doctor.getDocHeaderUrl());// 头像
			values.put("roster_name", doctor.getDocName());// 名字
		}

		// Only the current user's rows with this jid are updated; another user's stay as they were.
		mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() });
	}

	/**
	 * 查询一条联系人信息,查询条件是信息类别不等于contentType
	 * 
	 * @param jid
	 * @return
	 */
	public Roster queryRoster(String jid, int contentType) {
		// Returns null when no row matches; otherwise only the first row is mapped. For example,
		// contentType 5 skips every row whose message_type is 5.
		Roster rosterBean = null;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "jid = ? AND message_type"
                + " != ? AND uid = ? ", new String[] { jid, String.valueOf(contentType), getUserInfo().getUid() }, null);
		if (cursor.getCount() > 0) {
			rosterBean = new Roster();
			if (cursor.moveToFirst()) {
				rosterBean.setJid(jid);
				rosterBean.setLastMsg(cursor.getString(cursor.getColumnIndex("roster_message")));
				// roster_time is read as text. An empty value or the literal text null leaves
				// lastTime at the Roster default. Otherwise "1700" becomes 1700L, and any other
				// non-numeric text makes Long.parseLong throw NumberFormatException.
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("roster_time")))
						&& !cursor.getString(cursor.getColumnIndex("roster_time")).equals("null")) {
					rosterBean.setLastTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("roster_time"))));
				}
				rosterBean.setUnReadCount(cursor.getInt(cursor.getColumnIndex("roster_count")));
				rosterBean.setRosterType(cursor.getInt(cursor.getColumnIndex("roster_type")));// 联系人类型：1：医生；2：群组
				rosterBean.setMsgType(cursor.getInt(cursor.getColumnIndex("message_type")));

				// The table stores only jid, head and name for a partner, so the rebuilt Group or
				// Doctor carries just those three. For any other roster_type neither object is
				// set.
				if (rosterBean.getRosterType() == 2) {// 群组
					Group group = new Group();
					group.setJid(cursor.getString(cursor.getColumnIndex("jid")));
					group.setGroupHeader(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					group.setGroupName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setGroup(group);
				} else if (rosterBean.getRosterType() == 1) {// 医生
					Doctor doctor = new Doctor();
					doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
					doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					doctor.setDocName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setDoctor(doctor);
				}
			}
		}
		cursor.close();
		return rosterBean;
	}
	
	/**
	 * 查询一条联系人信息,查询条件是信息类别等于contentType
	 * 
	 * @param jid
	 * @return
	 */
	public Roster queryRosterPay(String jid, int contentType) {
		Roster rosterBean = null;
		// Same mapping as queryRoster(jid, contentType), but the filter keeps only rows whose
		// message_type equals contentType; null is returned when none match.
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "jid = ? AND "
						+ "message_type = ? AND uid =? ",
						new String[] { jid, String.valueOf(contentType), getUserInfo().getUid() }, null);
		if (cursor.getCount() > 0) {
			rosterBean = new Roster();
			if (cursor.moveToFirst()) {
				// Unlike the other single-row queries, setJid and setIsRead are not called here;
				// the jid is reachable only through the nested Group or Doctor.
				rosterBean.setLastMsg(cursor.getString(cursor.getColumnIndex("roster_message")));
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("roster_time")))
						&& !cursor.getString(cursor.getColumnIndex("roster_time")).equals("null")) {
					rosterBean.setLastTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("roster_time"))));
				}
				rosterBean.setUnReadCount(cursor.getInt(cursor.getColumnIndex("roster_count")));
				rosterBean.setRosterType(cursor.getInt(cursor.getColumnIndex("roster_type")));// 联系人类型：1：医生；2：群组
				rosterBean.setMsgType(cursor.getInt(cursor.getColumnIndex("message_type")));

				if (rosterBean.getRosterType() == 2) {// 群组
					Group group = new Group();
					group.setJid(cursor.getString(cursor.getColumnIndex("jid")));
					group.setGroupHeader(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					group.setGroupName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setGroup(group);
				} else if (rosterBean.getRosterType() == 1) {// 医生
					Doctor doctor = new Doctor();
					doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
					doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					doctor.setDocName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setDoctor(doctor);
				}
			}
		}
		cursor.close();
		return rosterBean;
	}
	
	/**
	 * 查询联系人列表
	 * @param uid       当前用户的id
	 * @param isRead    是否已读，1代表已读，0代表未读
	 * @return
	 */
	public List<Roster> queryRosterList(String uid, int isRead) {
		// Never returns null: no matching rows gives an empty list, after an error log.
		List<Roster> rosterBeans = new ArrayList<Roster>();
		Cursor cursor = null;
		// With isRead equal to MESSAGE_UNREAD or MESSAGE_READED, rows are filtered on is_read and
		// rows of SEND_IM_MESSAGE_PATIENT_PAY_TYPE are dropped. Any other isRead value returns
		// every row for uid, pay rows included. Both queries order rows by roster_time, newest
		// first.
		if (isRead == BroadcastConst.MESSAGE_UNREAD || isRead == BroadcastConst.MESSAGE_READED) {
			cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "uid = ? AND is_read = ? AND message_type != ?", new String[] { uid, String.valueOf(isRead), String.valueOf(BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE) }, "roster_time DESC ");
		} else {// 查询所有
			cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "uid = ?", new String[] { uid }, "roster_time DESC ");
		}
		if (cursor.getCount() == 0) {
			LogUtils.e("cursor.getCount() == 0");
		} else {

			cursor.moveToFirst();

			// moveToFirst followed by isAfterLast and moveToNext visits each row once in query
			// order, so the list keeps the roster_time DESC order.
			while (!cursor.isAfterLast()) {// 遍历

				Roster rosterBean = new Roster();
				rosterBean.setLastMsg(cursor.getString(cursor.getColumnIndex("roster_message")));
				// An empty or null roster_time falls back to the current time in whole seconds: a
				// System.currentTimeMillis() of 1,700,999 gives 1700. The returned Roster then
				// looks just updated, though its place in the list was set by the stored value.
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("roster_time")))) {
					rosterBean.setLastTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("roster_time"))));
				} else {
					rosterBean.setLastTime((System.currentTimeMillis() / 1000));
				}

				rosterBean.setUnReadCount(cursor.getInt(cursor.getColumnIndex("roster_count")));
				rosterBean.setRosterType(cursor.getInt(cursor.getColumnIndex("roster_type")));// 联系人类型：1：医生；2：群组
				rosterBean.setMsgType(cursor.getInt(cursor.getColumnIndex("message_type")));
				rosterBean.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read"))); // 是否已读（0代表未已读，1代表已读）

				if (rosterBean.getRosterType() == 2) {// 群组
					Group group = new Group();

					group.setJid(cursor.getString(cursor.getColumnIndex("jid")));
					group.setGroupHeader(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
                    group.setGroupName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
                    rosterBean.setGroup(group);

				} else if (rosterBean.getRosterType() == 1) {// 医生

					Doctor doctor = new Doctor();

					doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
					doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					doctor.setDocName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setDoctor(doctor);

				}
				rosterBeans.add(rosterBean);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return rosterBeans;
	}

	/**
	 * 查询某联系人是否存在联系人表里
	 * 
	 * @param jid
	 * @return
	 */
	public boolean containsRoster(String jid) {
		// Only the row count is used, and the cursor is closed on both branches before the result
		// is returned.
		boolean found;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() }, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			found = true;
		} else {
			cursor.close();
			found = false;
		}

		return found;

	}

	/**
	 * 查询联系人信息 不含消息类型限制条件
	 */
	public Roster queryRoster(String jid) {
		// Uses the same mapping as the filtered overload but matches any message_type and also
		// copies is_read. Returns null when the current patient has no row for jid, and reads only
		// the first row when several exist.
		Roster rosterBean = null;
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, null, "jid = ? AND uid = ?",
				new String[] { jid, getUserInfo().getUid() }, null);
		if (cursor.getCount() > 0) {
			rosterBean = new Roster();
			if (cursor.moveToFirst()) {
				rosterBean.setJid(jid);
				rosterBean.setLastMsg(cursor.getString(cursor.getColumnIndex("roster_message")));
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("roster_time")))
						&& !cursor.getString(cursor.getColumnIndex("roster_time")).equals("null")) {
					rosterBean.setLastTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("roster_time"))));
				}
				rosterBean.setUnReadCount(cursor.getInt(cursor.getColumnIndex("roster_count")));
				rosterBean.setRosterType(cursor.getInt(cursor.getColumnIndex("roster_type")));// 联系人类型：1：医生；2：群组
				rosterBean.setMsgType(cursor.getInt(cursor.getColumnIndex("message_type")));
				rosterBean.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read"))); // 是否已读（0代表未已读，1代表已读）

				if (rosterBean.getRosterType() == 2) {// 群组
					Group group = new Group();
					group.setJid(cursor.getString(cursor.getColumnIndex("jid")));
					group.setGroupHeader(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					group.setGroupName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setGroup(group);
				} else if (rosterBean.getRosterType() == 1) {// 医生
					Doctor doctor = new Doctor();
					doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
					doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("roster_head")));// 头像
					doctor.setDocName(cursor.getString(cursor.getColumnIndex("roster_name")));// 名字
					rosterBean.setDoctor(doctor);
				}
			}
		}
		cursor.close();
		return rosterBean;
	}
}
