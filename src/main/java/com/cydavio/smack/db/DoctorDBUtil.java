/*
 * Stores doctor profiles as rows behind RosterProvider.DOCTOR_URI, keyed by the doctor's jid.
 * Insert and update copy each profile field from a Doctor into ContentValues and derive the uid
 * column from the jid with StringUtils.getUidFromJid; queryDoctor maps a row back. Unlike the chat
 * rows, doctor rows are not scoped to the current patient, because every selection uses the jid
 * alone. The methods use the static resolver that getInstance sets, and calling the public
 * constructor directly does not set it.
 */
package com.cydavio.smack.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.PatientInfo;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.StringUtils;

public class DoctorDBUtil {
	private Context mContext = null;
	private static ContentResolver mContentResolver = null;
	private PatientInfo info;
	private static DoctorDBUtil doctorDBUtil;
	/**
	 * Projection used by checkDoctor; it leaves out lut, which is harmless there because that
	 * method only tests whether a row exists.
	 */
	String[] from = new String[] { "_id", "uid",
			"jid", "name","head_url", "job_name",
			"short_desc","star_level", "reputation_rank",
			"hospital_name", "dept_name","praise_count", 
			"collect_count", "is_vip",	"audit_status" };
	/**
	 * Same lazy caching as in ChatDBUtil: the patient info is read from patientInfoManager once
	 * and kept on this instance.
	 */
	protected PatientInfo getUserInfo() {
		if (this.info == null) {
			this.info = (PatientInfo) BaseApplication.patientInfoManager
					.getObject("patientInfo");
		}
		return info;
	}
	
	public DoctorDBUtil(Context context) {
		this.mContext = context;
	}
	/**
	 * Refreshes the shared static resolver from the given context on every call before returning
	 * an instance.
	 */
	public static DoctorDBUtil getInstance(Context context) {
		mContentResolver = context.getContentResolver();
		return doctorDBUtil == null ? new DoctorDBUtil(context)
				: doctorDBUtil;
	}
	
	/**
	 * Returns true when any doctor row has this jid.
	 */
	public boolean checkDoctor(String jid) {
		Cursor cursor = mContentResolver.query(RosterProvider.DOCTOR_URI,
				from, "jid = ?", new String[] { jid }, null);
		boolean flag = false;
		while (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * Inserts without looking for an existing row with the same jid; checkDoctor reports whether
	 * one is already present.
	 */
	public void instertDoctor(Doctor doctor) {
		ContentValues values = new ContentValues();
		values.put("jid", doctor.getDocJid());
		// The uid column is always derived from the jid rather than taken from the Doctor, so the
		// two stay consistent.
		values.put("uid",StringUtils.getUidFromJid(doctor.getDocJid()));
		values.put("head_url",doctor.getDocHeaderUrl());
		values.put("name", doctor.getDocName());
		values.put("job_name",doctor.getDocProfession());
		values.put("short_desc",doctor.getDocInfoDetail());
		values.put("star_level",doctor.getDocPrestigeLev());
		values.put("reputation_rank",doctor.getDocPrestigeRank());
		values.put("hospital_name",doctor.getDocFromHospital());
		values.put("dept_name",doctor.getDocDeskWork());
		values.put("praise_count",doctor.getDocPraiseCount());
		values.put("collect_count",doctor.getDocCollectCount());
		values.put("is_vip", doctor.getIsVip());
		values.put("audit_status",doctor.getAudit_status());
		// The last-update time is stored as a long and read back by queryDoctor with getLong.
		values.put("lut",Long.valueOf(doctor.getLastUpdateTime()));
		mContentResolver.insert(RosterProvider.DOCTOR_URI, values);
	}
	
	public void deleteDoctor(String jid) {
		mContentResolver.delete(RosterProvider.DOCTOR_URI, "jid = ?",
				new String[] { jid });
	}
	
	/**
	 * The jid is only the selection key and is not in the values, so it never changes. Every row
	 * with that jid receives the same values, and uid is recomputed from the jid.
	 */
	public void updateDoctor(Doctor doctor) {
		ContentValues values = new ContentValues();
		values.put("uid",StringUtils.getUidFromJid(doctor.getDocJid()));
		values.put("head_url", doctor.getDocHeaderUrl());
		values.put("name", doctor.getDocName());
		values.put("job_name",doctor.getDocProfession());
		values.put("short_desc",doctor.getDocInfoDetail());
		values.put("star_level",doctor.getDocPrestigeLev());
		values.put("reputation_rank",doctor.getDocPrestigeRank());
		values.put("hospital_name",doctor.getDocFromHospital());
		values.put("dept_name",doctor.getDocDeskWork());
		values.put("praise_count",doctor.getDocPraiseCount());
		values.put("collect_count",doctor.getDocCollectCount());
		values.put("is_vip", doctor.getIsVip());
		values.put("audit_status",doctor.getAudit_status());
		values.put("lut",Long.valueOf(doctor.getLastUpdateTime()));
		mContentResolver.update(RosterProvider.DOCTOR_URI, values,"jid = ?", new String[] { doctor.getDocJid() });
	}
	
	/**
	 * Reads only the first matching row. With no match it logs and returns a new Doctor whose
	 * fields were never set, so it never returns null.
	 */
	public Doctor queryDoctor(String jid) {
		Doctor doctor = new Doctor();
		Cursor cursor = mContentResolver.query(RosterProvider.DOCTOR_URI,
				null, "jid = ? ", new String[] { jid }, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				doctor.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				doctor.setDocJid(cursor.getString(cursor.getColumnIndex("jid")));
				doctor.setDocName(cursor.getString(cursor.getColumnIndex("name")));
				doctor.setDocHeaderUrl(cursor.getString(cursor.getColumnIndex("head_url")));
				doctor.setDocProfession(cursor.getString(cursor.getColumnIndex("job_name")));
				doctor.setDocFromHospital(cursor.getString(cursor.getColumnIndex("hospital_name")));
				doctor.setDocInfoDetail(cursor.getString(cursor.getColumnIndex("short_desc")));
				doctor.setDocPrestigeLev(cursor.getString(cursor.getColumnIndex("star_level")));
				doctor.setDocPrestigeRank(cursor.getString(cursor.getColumnIndex("reputation_rank")));
				doctor.setDocDeskWork(cursor.getString(cursor.getColumnIndex("dept_name")));
				doctor.setDocPraiseCount(cursor.getString(cursor.getColumnIndex("praise_count")));
				doctor.setDocCollectCount(cursor.getString(cursor.getColumnIndex("collect_count")));
				doctor.setIsVip(cursor.getString(cursor.getColumnIndex("is_vip")));
				doctor.setAudit_status(cursor.getString(cursor.getColumnIndex("audit_status")));
				doctor.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lut")));
			}
		}else {
			LogUtils.e("cursor.getCount () ==== 0");
		}
		// Reached from both branches, so the cursor is closed whether or not a row was found.
		cursor.close();
		return doctor;
	}

	
}
