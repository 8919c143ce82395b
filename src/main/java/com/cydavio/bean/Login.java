/*
 * Login response whose data holds the account identity (uid, token, jid), the XMPP server address,
 * and profile fields. PatientInfo has the same fields plus phoneNum, each with a setter, so
 * carrying a login over means one set call per field.
 */
package com.cydavio.bean;

public class Login extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * The only response type here with setData, so a caller can swap the whole payload after
     * parsing.
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String uid;
        /**
         * Returned as held, with no null check, so a caller that needs a token must handle a
         * missing value itself.
         */
        private String token;
        private String jid;
        private String openfire_ip; // XMPP server address
        private String account_type;
        private String nickname;
        private String realname;
        private int gender_id;
        private String birthday;
        private String height;
        private String stature;
        private String bloodtype;
        private String email;
        private String user_photo_url;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getJid() {
            return jid;
        }

        public String getOpenfire_ip() {
            return openfire_ip;
        }

        public String getAccount_type() {
            return account_type;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Nickname is the one field in DataEntity that can be changed after parsing; all other
         * fields are read-only.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRealname() {
            return realname;
        }

        /**
         * A primitive int, so a missing gender reads as 0; no codes are defined in this class.
         */
        public int getGender_id() {
            return gender_id;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }

        public String getStature() {
            return stature;
        }

        public String getBloodtype() {
            return bloodtype;
        }

        public String getEmail() {
            return email;
        }

        public String getUser_photo_url() {
            return user_photo_url;
        }
    }
}
