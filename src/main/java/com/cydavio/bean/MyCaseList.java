/*
 * Holds a list of case records, each with doctor details, tags, content, time, media resources,
 * and the patient's comment and score. The entry, media and item types are all Serializable, so an
 * entry can be serialized whole provided its runtime lists are also serializable. Only comment and
 * score have setters, so only those two can change after the object is built.
 */
package com.cydavio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCaseList extends BaseInfo {
    /**
     * Declared as ArrayList, not List, so callers get a concrete type that is itself Serializable.
     */
    private ArrayList<DataEntity> data;

    public ArrayList<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private String record_id;
        private String doctor_uid;
        private String jid;
        private String realname;
        private String user_photo_url;
        private String job_title_name;
        private String hospital_name;
        private String dept_name;
        /**
         * A float here, while DocFriend and NearbyDoctor use double, so values widen on their way
         * to those types and need a cast on the way back.
         */
        private float star_level;
        /**
         * Declared as List, so whether a DataEntity serializes depends on the runtime list class
         * being Serializable.
         */
        private List<Introduce.DataEntity.BaseEntity.AccountTagEntity> tag_list;
        private String content;
        private String create_time;
        private ResourcesEntity resources;
        private String comment;
        private String score;

        public String getRecord_id() {
            return record_id;
        }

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

        public float getStar_level() {
            return star_level;
        }

        public List<Introduce.DataEntity.BaseEntity.AccountTagEntity> getTag_list() {
            return tag_list;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public ResourcesEntity getResources() {
            return resources;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Setters let comment and score be updated in place on an existing entry without
         * rebuilding the list.
         */
        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public static class ResourcesEntity implements Serializable {
            /**
             * Type is a string, so checks must compare text such as "2".equals(type); comparing it
             * with an int never matches.
             */
            private String type; // 1 audio, 2 video, 3 images
            /**
             * ArrayList keeps this field serializable with ResourcesEntity; every element must be
             * a ResourceEntity.
             */
            private ArrayList<ResourceEntity> resource;

            public String getType() {
                return type;
            }

            public ArrayList<ResourceEntity> getResource() {
                return resource;
            }

            public static class ResourceEntity implements Serializable {
                private String media_url;
                private String thumbnail;

                public String getMedia_url() {
                    return media_url;
                }

                public String getThumbnail() {
                    return thumbnail;
                }
            }
        }
    }
}
