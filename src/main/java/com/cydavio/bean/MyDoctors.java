/*
 * Holds a list response of the user's doctors, each with uid, jid, name, photo URL and job title,
 * all strings with getters only.
 */
package com.cydavio.bean;

import java.util.List;

public class MyDoctors extends BaseInfo {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * uid and jid are separate identifiers; this class does not map one to the other.
         */
        private String uid;
        private String jid;
        private String realname;
        private String user_photo_url;
        private String job_title_name;

        public String getUid() {
            return uid;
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
