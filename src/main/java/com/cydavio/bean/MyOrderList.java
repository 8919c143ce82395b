/*
 * Holds a list of order summaries, each with doctor details, service timing and status, comment
 * and appeal flags, and a single payment key/value pair. The entry and payment types are
 * Serializable and the list is an ArrayList, so a whole entry can be serialized. Status, status
 * title, comment status and appeal flag have setters, so an entry can change state in place.
 */
package com.cydavio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrderList extends BaseInfo {
    private ArrayList<DataEntity> data;

    public ArrayList<DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private String order_id;
        private String service_sn;
        private String jid;
        private String realname;
        private String user_photo_url;
        private String job_title_name;
        private String hospital_name;
        private double star_level;
        /**
         * Start time is kept as text, so ordering by it depends on its format being sortable.
         */
        private String service_start_time;
        private String service_status; // "0" unpaid, "1" in service, "2" ended, "4" in appeal
        private String service_status_title;
        /**
         * Stored as a string, so checks must use "1".equals(...) rather than an int comparison.
         */
        private String comment_status; // 0 not commented, 1 commented
        /**
         * An int, unlike the string status fields, so it needs numeric comparison.
         */
        private int if_appeal;
        private OrderPayEntity order_pay;

        public String getOrder_id() {
            return order_id;
        }

        public String getService_sn() {
            return service_sn;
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

        public double getStar_level() {
            return star_level;
        }

        public String getService_start_time() {
            return service_start_time;
        }

        public String getService_status() {
            return service_status;
        }

        /**
         * Setting the status does not change service_status_title; call both setters together, or
         * the shown title and the status code will disagree.
         */
        public void setService_status(String service_status) {
            this.service_status = service_status;
        }

        public String getService_status_title() {
            return service_status_title;
        }

        public void setService_status_title(String service_status_title) {
            this.service_status_title = service_status_title;
        }

        public String getComment_status() {
            return comment_status;
        }

        public void setComment_status(String comment_status) {
            this.comment_status = comment_status;
        }

        public int getIf_appeal() {
            return if_appeal;
        }

        public void setIf_appeal(int if_appeal) {
            this.if_appeal = if_appeal;
        }

        public OrderPayEntity getOrder_pay() {
            return order_pay;
        }

        /**
         * Must stay Serializable because it sits in a Serializable DataEntity; otherwise writing
         * the entry would throw NotSerializableException.
         */
        public static class OrderPayEntity implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
