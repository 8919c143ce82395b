package com.cydavio.event;

/** The open chat shows the stored message with this packet id. */
public class NotifyMsgAdapterEvent {
    private int chatType;
    private String packetId;

    /**
     * Both values are set only here, so the event does not change after posting.
     */
    public NotifyMsgAdapterEvent(int chatType, String packetId) {
        this.chatType = chatType;
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }
}
