/*
 * Holds a doctor-introduction response: a base profile plus a list of resume entries. Nested types
 * from this file are reused elsewhere: AccountTagEntity by DocFriend, NearbyDoctor and MyCaseList,
 * and each ResumeEntity points at MyCaseList's ResourcesEntity for its media. Only getters are
 * present, so values stay at Java defaults unless filled reflectively.
 */
package com.cydavio.bean;

import java.io.Serializable;
import java.util.List;

public class Introduce extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private BaseEntity base;
        /**
         * May be null or empty when no resume entries were filled, so callers should check before
         * iterating.
         */
        private List<ResumeEntity> resume;

        public BaseEntity getBase() {
            return base;
        }

        public List<ResumeEntity> getResume() {
            return resume;
        }

        public static class BaseEntity {
            private String realname;
            private String user_photo_url;
            private String job_title_name;
            private String hospital_name;
            private String dept_name;
            private String short_desc;
            /**
             * A double, while collection and like are ints, so an unset rating reads 0.0 and unset
             * counts read 0.
             */
            private double star_level;
            /**
             * Rank is text, not a number, so ordering by it needs parsing first.
             */
            private String reputation_rank;
            private int collection;
            private int like;
            private List<AccountTagEntity> account_tag;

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

            public String getShort_desc() {
                return short_desc;
            }

            public double getStar_level() {
                return star_level;
            }

            public String getReputation_rank() {
                return reputation_rank;
            }

            public int getCollection() {
                return collection;
            }

            public int getLike() {
                return like;
            }

            public List<AccountTagEntity> getAccount_tag() {
                return account_tag;
            }

            /**
             * Must stay Serializable, because MyCaseList.DataEntity is Serializable and holds a
             * list of these; a non-serializable element would make writing that entity throw
             * NotSerializableException.
             */
            public static class AccountTagEntity implements Serializable {
                private String tag_name;

                public String getTag_name() {
                    return tag_name;
                }
            }
        }

        public static class ResumeEntity {
            private String title;
            private String description;
            /**
             * Borrows MyCaseList's media type, so a resume entry holds the same media type code
             * and media/thumbnail URL list as a case record.
             */
            private MyCaseList.DataEntity.ResourcesEntity resources;

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public MyCaseList.DataEntity.ResourcesEntity getResources() {
                return resources;
            }
        }
    }
}
