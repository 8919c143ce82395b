package com.cydavio.event;

/** A group (chat room) was destroyed; its messages and roster row go. */
public class DestroyGroupEvent {
    private String groupJid;

    /**
     * The jid is set only here, so every subscriber sees the same value.
     */
    public DestroyGroupEvent(String groupJid) {
        this.groupJid = groupJid;
    }

    public String getGroupJid() {
        return groupJid;
    }
}
