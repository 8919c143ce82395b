/*
 * Serializable record for a chat group, with an id, jid, name, header image, pwd, type and two
 * timestamps, each with a getter and setter. Nothing is validated on set, so any value, including
 * null, is stored as given.
 */
package com.cydavio.bean;

import java.io.Serializable;

public class Group implements Serializable {
    /**
     * An int that reads as 0 until set_id is called, so 0 cannot be told apart from a group that
     * was never assigned an id.
     */
    private int _id;
    private String jid;
    private String groupName;
    private String groupHeader;
    private String pwd;
    /**
     * A plain int with no named values defined in this class, so callers must agree on the meaning
     * of each number.
     */
    private int type;
    /**
     * Both times are longs defaulting to 0; no unit is stated here, so code comparing them must
     * use the same unit as whatever set them.
     */
    private long createTime;
    private long lastUpdateTime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(String groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
