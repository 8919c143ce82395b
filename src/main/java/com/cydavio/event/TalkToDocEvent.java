/*
 * A mutable request to open a chat: fromJid names the conversation, chatType is passed through as
 * given, and photoUrl carries an image URL for it. All three stay null or zero until their setters
 * are called.
 */
package com.cydavio.event;

/** Open a chat with the given jid. */
public class TalkToDocEvent {
    private String fromJid;
    private int chatType;
    private String photoUrl;

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
