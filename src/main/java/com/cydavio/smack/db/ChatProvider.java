/*
 * Binds DBProvider to the authority com.cydavio.provider.Chats with a single table, chats, stored
 * in chat.db; the table path in CONTENT_URI is the only one this provider matches.
 */
package com.cydavio.smack.db;

import android.net.Uri;

/**
 * Chat messages of every patient who logged in on this device (ChatDBUtil).
 */
public class ChatProvider extends DBProvider {

    public static final String AUTHORITY = "com.cydavio.provider.Chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

    public ChatProvider() {
        // These columns follow _id in CREATE TABLE, which runs only when chat.db is first created
        // at version 1, so edits here do not reach a database already on the device.
        super(AUTHORITY, "chat.db",
                "chats", "uid TEXT, jid TEXT, group_jid TEXT, pid TEXT, date INTEGER, from_me INTEGER, read INTEGER, "
                        + "sender_name TEXT, sender_header TEXT, message TEXT, action_type INTEGER, content_type INTEGER, "
                        + "user_type INTEGER, att_url TEXT, thumb_url TEXT, voice_duration REAL, case_id TEXT, "
                        + "pname TEXT, pheader TEXT");
    }
}
