/*
 * Holds one pushed order offer: doctor details plus service number, goods name, amount and a
 * countdown. All fields are getter-only, so they stay at defaults unless filled reflectively.
 */
package com.cydavio.bean;

public class PushOrderInfo extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String realname;
        private String user_photo_url;
        private String job_title_name;
        private String hospital_name;
        /**
         * A double, reading 0.0 when no rating was filled.
         */
        private double star_level;
        private String service_sn;
        private String goods_name;
        /**
         * The amount is text, so any arithmetic needs parsing first, and text formatting such as
         * separators would make parsing fail.
         */
        private String order_amount;
        /**
         * A long; no unit is stated here, while MyOrderDetail's count_down is marked as seconds.
         */
        private long count_down;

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

        public String getService_sn() {
            return service_sn;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public long getCount_down() {
            return count_down;
        }
    }
}
