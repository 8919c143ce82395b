/*
 * Carries one chat message involving the patient and a doctor or group. It holds local and packet
 * ids, the sender's name and avatar, the text body, three numeric type codes and a creation time.
 * It also holds an optional file with a thumbnail and duration, the linked case and patient
 * details, and a read flag. There is no logic: every field except _id has a getter and a setter,
 * and _id has only a setter. Unset int and long fields read as 0, and String and Doctor fields
 * read as null.
 */
package com.cydavio.bean;

public class ChatMessage {
    /**
     * Can be written through set_id but not read back through this class.
     */
    private int _id;
    private String packetId;
    /**
     * Null until setDoctor is called, even for group messages that use groupJid.
     */
    private Doctor doctor;
    private String groupJid; // "null" for one-to-one messages
    private int isFromMe; // 1 sent by the patient, 0 received
    private String senderName;
    private String senderHeader;
    private String msgDetail;
    private int msgType;
    private int actionType;
    private int rosterType;
    private long createData;
    /**
     * Paired with fileThumbUrl and duration for messages that carry a file. All three stay unset
     * for plain text.
     */
    private String fileUrl;
    private String fileThumbUrl;
    private int duration;
    private String cid; // case id
    private String pname;
    private String pheader;
    private int isRead;

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getGroupJid() {
        return groupJid;
    }

    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }

    public int getIsFromMe() {
        return isFromMe;
    }

    public void setIsFromMe(int isFromMe) {
        this.isFromMe = isFromMe;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderHeader() {
        return senderHeader;
    }

    public void setSenderHeader(String senderHeader) {
        this.senderHeader = senderHeader;
    }

    public String getMsgDetail() {
        return msgDetail;
    }

    public void setMsgDetail(String msgDetail) {
        this.msgDetail = msgDetail;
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

    public int getRosterType() {
        return rosterType;
    }

    public void setRosterType(int rosterType) {
        this.rosterType = rosterType;
    }

    public long getCreateData() {
        return createData;
    }

    public void setCreateData(long createData) {
        this.createData = createData;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileThumbUrl() {
        return fileThumbUrl;
    }

    public void setFileThumbUrl(String fileThumbUrl) {
        this.fileThumbUrl = fileThumbUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPheader() {
        return pheader;
    }

    public void setPheader(String pheader) {
        this.pheader = pheader;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
