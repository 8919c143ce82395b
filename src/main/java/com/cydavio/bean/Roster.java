/*
 * A serializable row of the chat list: one conversation keyed by jid, holding either a doctor or a
 * group according to rosterType, plus the last message's text and time and its read counters. The
 * fields are plain values with getters and setters, and nothing here ties the doctor or group
 * field to rosterType, so whoever fills a row sets the one that matches. Java serialization can
 * write a row only if its Doctor and Group values serialize too.
 */
package com.cydavio.bean;

import java.io.Serializable;

public class Roster implements Serializable {
    private String jid;
    private int rosterType; // 1 doctor, 2 group
    /**
     * Meant to be set when rosterType is 1, while group is meant for 2.
     */
    private Doctor doctor;
    private Group group;
    private String lastMsg;
    private long lastTime;
    /**
     * Kept apart from isRead, so a row can carry a count of unread messages as well as a read
     * flag.
     */
    private int unReadCount;
    private int msgType;
    private int actionType;
    private int isRead; // 0 unread, 1 read

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getRosterType() {
        return rosterType;
    }

    public void setRosterType(int rosterType) {
        this.rosterType = rosterType;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
