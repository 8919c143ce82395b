/*
 * Holds a list response of nearby doctors with ids, name, photo, title, hospital, department,
 * rating, distance text and tags. It matches DocFriend's entry shape except that it uses
 * doctor_uid instead of uid and juli instead of distance.
 */
package com.cydavio.bean;

import java.util.List;

public class NearbyDoctor extends BaseInfo {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Named doctor_uid here, while DocFriend uses uid, so shared display code must read each
         * through its own getter.
         */
        private String doctor_uid;
        private String jid;
        private String realname;
        private String user_photo_url;
        private String job_title_name;
        private String hospital_name;
        private String dept_name;
        /**
         * A double, so a doctor without a rating reads as 0.0.
         */
        private double star_level;
        private String juli; // distance
        /**
         * Reuses Introduce's tag type, which carries only a tag name, so a change to that class
         * also changes these tags.
         */
        private List<Introduce.DataEntity.BaseEntity.AccountTagEntity> account_tag;

        public String getDoctor_uid() {
            return doctor_uid;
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

        public String getHospital_name() {
            return hospital_name;
        }

        public String getDept_name() {
            return dept_name;
        }

        public double getStar_level() {
            return star_level;
        }

        public String getJuli() {
            return juli;
        }

        public List<Introduce.DataEntity.BaseEntity.AccountTagEntity> getAccount_tag() {
            return account_tag;
        }
    }
}
