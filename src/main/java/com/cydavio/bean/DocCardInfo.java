/*
 * Carries one doctor's card from a response: a single data object with a follow flag, jid, name,
 * photo URL and job title.
 */
package com.cydavio.bean;

public class DocCardInfo extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * A primitive int, so a flag that is never filled reads as 0, the same as not followed.
         */
        private int if_concern; // 0 not followed, 1 followed
        private String jid;
        private String realname;
        private String user_photo_url;
        private String job_title_name;

        public int getIf_concern() {
            return if_concern;
        }

        public String getJid() {
            return jid;
        }

        public String getRealname() {
            return realname;
        }

        public String getUser_photo_url() {
            return user_photo_url;
        }

        public String getJob_title_name() {
            return job_title_name;
        }
    }
}
