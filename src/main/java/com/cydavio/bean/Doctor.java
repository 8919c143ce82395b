/*
 * Serializable record of one doctor's profile fields with a plain getter and setter per field.
 * Every field is a String, int or long, so the whole object serializes without extra handling. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field makes earlier serialized copies unreadable.
 */
package com.cydavio.bean;

import java.io.Serializable;

public class Doctor implements Serializable {
    /**
     * Has a setter but no getter in this class, so code that uses the class can write the id but
     * cannot read it back.
     */
    private int id;
    private String docJid;
    private String docName;
    private String docHeaderUrl;
    private String docProfession;
    private String docInfoDetail;
    /**
     * Prestige level and rank are strings, not numbers, so numeric comparisons must parse them
     * first.
     */
    private String docPrestigeLev;
    private String docPrestigeRank;
    private String docFromHospital;
    private String docDeskWork;
    /**
     * Praise and collect counts are strings, so comparing them as text gives wrong order:
     * "12".compareTo("9") is negative, which puts 12 before 9.
     */
    private String docPraiseCount;
    private String docCollectCount;
    /**
     * A string rather than a boolean, so a test must compare its text instead of using it directly
     * as a condition.
     */
    private String isVip;
    private String audit_status;
    /**
     * Stored as a long with a default of 0 until set; the unit is not stated in this class.
     */
    private long lastUpdateTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getDocJid() {
        return docJid;
    }

    public void setDocJid(String docJid) {
        this.docJid = docJid;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocHeaderUrl() {
        return docHeaderUrl;
    }

    public void setDocHeaderUrl(String docHeaderUrl) {
        this.docHeaderUrl = docHeaderUrl;
    }

    public String getDocProfession() {
        return docProfession;
    }

    public void setDocProfession(String docProfession) {
        this.docProfession = docProfession;
    }

    public String getDocInfoDetail() {
        return docInfoDetail;
    }

    public void setDocInfoDetail(String docInfoDetail) {
        this.docInfoDetail = docInfoDetail;
    }

    public String getDocPrestigeLev() {
        return docPrestigeLev;
    }

    public void setDocPrestigeLev(String docPrestigeLev) {
        this.docPrestigeLev = docPrestigeLev;
    }

    public String getDocPrestigeRank() {
        return docPrestigeRank;
    }

    public void setDocPrestigeRank(String docPrestigeRank) {
        this.docPrestigeRank = docPrestigeRank;
    }

    public String getDocFromHospital() {
        return docFromHospital;
    }

    public void setDocFromHospital(String docFromHospital) {
        this.docFromHospital = docFromHospital;
    }

    public String getDocDeskWork() {
        return docDeskWork;
    }

    public void setDocDeskWork(String docDeskWork) {
        this.docDeskWork = docDeskWork;
    }

    public String getDocPraiseCount() {
        return docPraiseCount;
    }

    public void setDocPraiseCount(String docPraiseCount) {
        this.docPraiseCount = docPraiseCount;
    }

    public String getDocCollectCount() {
        return docCollectCount;
    }

    public void setDocCollectCount(String docCollectCount) {
        this.docCollectCount = docCollectCount;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
