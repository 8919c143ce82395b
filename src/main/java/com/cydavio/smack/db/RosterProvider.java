/*
 * Binds DBProvider to com.cydavio.provider.Roster with three tables kept in roster.db; each public
 * URI addresses one of them by its table name.
 */
package com.cydavio.smack.db;

import android.net.Uri;

/**
 * Contacts (RosterDBUtil), chat groups (GroupDBUtil) and cached doctor profiles (DoctorDBUtil).
 */
public class RosterProvider extends DBProvider {

    public static final String AUTHORITY = "com.cydavio.provider.Roster";
    /**
     * These path segments must match the table names passed below exactly, since DBProvider
     * matches the URI path against those names.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/roster");
    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/group_info");
    public static final Uri DOCTOR_URI = Uri.parse("content://" + AUTHORITY + "/doctor");

    public RosterProvider() {
        // In doctor, most fields, counts and ratings included, are TEXT and only lut is INTEGER;
        // roster and group_info store their times, counters and types as INTEGER.
        super(AUTHORITY, "roster.db",
                "roster", "uid TEXT, jid TEXT, roster_head TEXT, roster_name TEXT, roster_message TEXT, "
                        + "roster_time INTEGER, roster_count INTEGER, roster_type INTEGER, message_type INTEGER, "
                        + "action_type INTEGER, list_type INTEGER, status_mode INTEGER, is_read INTEGER",
                "group_info", "group_id INTEGER, group_jid TEXT, name TEXT, group_header TEXT, group_type INTEGER, "
                        + "group_create_time INTEGER, group_update_time INTEGER, password TEXT",
                "doctor", "uid TEXT, jid TEXT, name TEXT, head_url TEXT, job_name TEXT, short_desc TEXT, "
                        + "star_level TEXT, reputation_rank TEXT, hospital_name TEXT, dept_name TEXT, "
                        + "praise_count TEXT, collect_count TEXT, is_vip TEXT, audit_status TEXT, lut INTEGER");
    }
}
