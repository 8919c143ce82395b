/*
 * Immutable notice of a stored chat message: the sender's jid, whether it came from a one-to-one
 * or group chat, and the packet id that identifies that message.
 */
package com.cydavio.event;

/** A chat message was received and stored. */
public class NewMsgEvent {
    private String fromJid;
    private int chatType;
    /**
     * The stored message's id, which lets a receiver fetch or match that exact message.
     */
    private String packetId;

    public NewMsgEvent(String fromJid, int chatType, String packetId) {
        this.fromJid = fromJid;
        this.chatType = chatType;
        this.packetId = packetId;
    }

    public String getFromJid() {
        return fromJid;
    }

    /** 1: one-to-one, 2: group */
    public int getChatType() {
        return chatType;
    }

    public String getPacketId() {
        return packetId;
    }
}
