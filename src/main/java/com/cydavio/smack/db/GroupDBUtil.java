/*
 * Reads and writes rows of the groups table through the ContentResolver at
 * RosterProvider.GROUPS_URI, using group_jid as the key for checking, updating, deleting and
 * querying a row. getInstance stores the given context's resolver in a static field that the
 * methods of every instance use, so it must have run before any query or write. Group objects are
 * copied field by field into ContentValues on write and back from cursor columns on read.
 */
package com.cydavio.smack.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Group;
import com.cydavio.bean.PatientInfo;
import com.cydavio.utils.LogUtils;

/**
 * 群组表插入/删除/更新/查询 数据库工具类
 */
public class GroupDBUtil {
	/**
	 * Shared by all instances and replaced with the latest caller's resolver on each getInstance
	 * call.
	 */
	private static ContentResolver mContentResolver;
	private static GroupDBUtil groupDBUtil;
	private Context mContext;
	private PatientInfo info;

	public GroupDBUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Loads the patient from BaseApplication.patientInfoManager on the first call and caches it; a
	 * null result is looked up again on the next call.
	 */
	protected PatientInfo getUserInfo() {
		if(info==null){
			info= (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
		}
		return info;
	}

	public static GroupDBUtil getInstance(Context context) {
		mContentResolver = context.getContentResolver();
		if (groupDBUtil == null) {
			return new GroupDBUtil(context);
		}
		return groupDBUtil;
	}

	/**
	 * 检测某个群组是否已存在群组表里
	 */
	String[] from = { "_id", "name", "group_jid", "group_header", "group_type",
					  "group_create_time", "group_update_time", "password" };

	/**
	 * Returns true when at least one row has this group_jid. The loop only drains the cursor, so
	 * several matching rows still give true and no match gives false.
	 */
	public boolean checkGroup(String groupJId) {
		Cursor cursor = mContentResolver.query(RosterProvider.GROUPS_URI, from, "group_jid = ?", new String[] { groupJId }, null);
		boolean flag = false;
		while (cursor.moveToNext()) {
			flag = true;
		}
		
		cursor.close();
		return flag;
	}
	
	/**
	 * 添加一个群组
	 */
	public void instertGroup(Group group) {
		// Every column, including group_jid, is written. Nothing here stops a second row with the
		// same group_jid; checkGroup tells whether one already exists.
		ContentValues values = new ContentValues();
		values.put("name", group.getGroupName());
        values.put("group_id",group.get_id());
		values.put("group_jid", group.getJid());
		values.put("group_header", group.getGroupHeader());
		values.put("password", group.getPwd());
		values.put("group_create_time",group.getCreateTime());
		values.put("group_type", group.getType());
		values.put("group_update_time", group.getLastUpdateTime());
		mContentResolver.insert(RosterProvider.GROUPS_URI, values);
	}

	/**
	 * 删除一个群组
	 */
	public void deleteGroup(String groupJId) {
		// Removes every row whose group_jid matches; if none matches, nothing is deleted.
		mContentResolver.delete(RosterProvider.GROUPS_URI, "group_jid = ?", new String[] { groupJId });
	}

	/**
	 * 更新一个群组
	 */
	public void updateGroup(Group group) {
		// group_jid is left out because it is the match key, and every row carrying the group's
		// jid receives the same values.
		ContentValues values = new ContentValues();
		values.put("name", group.getGroupName());
        values.put("group_id",group.get_id());
		values.put("group_header", group.getGroupHeader());
		values.put("password", group.getPwd());
		values.put("group_create_time",group.getCreateTime());
		values.put("group_type", group.getType());
		values.put("group_update_time", group.getLastUpdateTime());
		
		mContentResolver.update(RosterProvider.GROUPS_URI, values, "group_jid = ?", new String[] { group.getJid() });
	}
	
	/**
	 * 查询一个群组
	 */
	public Group queryGroup(String groupJid) {
		// Always returns a Group, never null: with no matching row the caller gets this freshly
		// constructed Group with no columns copied into it. Only the first matching row is read.
		Group group = new Group();
		// A null projection fetches every column, which the getColumnIndex lookups below depend
		// on.
		Cursor cursor = mContentResolver.query(RosterProvider.GROUPS_URI, null, "group_jid = ? ", new String[] { groupJid }, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
                group.set_id(cursor.getInt(cursor.getColumnIndex("group_id")));
				group.setJid(cursor.getString(cursor.getColumnIndex("group_jid")));
				group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
				group.setGroupHeader(cursor.getString(cursor.getColumnIndex("group_header")));
				group.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				group.setPwd(cursor.getString(cursor.getColumnIndex("password")));
				group.setCreateTime(cursor.getLong(cursor.getColumnIndex("group_create_time")));
				group.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("group_update_time")));
			}

		} else {
			LogUtils.d("群组cursor.getCount ==== 0");
		}
		cursor.close();
		return group;
	}
}
