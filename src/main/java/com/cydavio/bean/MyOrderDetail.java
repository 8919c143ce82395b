/*
 * Holds an order-detail response with three parts: the patient's comment, titled groups of
 * key/value rows, and order timing. Two unrelated nested classes are both named ItemsEntity, so
 * code using them must qualify each by its outer class.
 */
package com.cydavio.bean;

import java.util.List;

public class MyOrderDetail extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * A single object, not a list, so an order carries at most one comment here.
         */
        private CommentsEntity comments;
        private List<InfoEntity> info; // payment amounts, payment times, order number, [complaint]
        private OrderInfoEntity order_info;

        public CommentsEntity getComments() {
            return comments;
        }

        public List<InfoEntity> getInfo() {
            return info;
        }

        public OrderInfoEntity getOrder_info() {
            return order_info;
        }

        public static class CommentsEntity {
            private ItemsEntity items;

            public ItemsEntity getItems() {
                return items;
            }

            public static class ItemsEntity {
                private String comment;
                /**
                 * A float that reads 0.0 when no score was filled, the same value as an explicit
                 * zero score.
                 */
                private float score;

                public String getComment() {
                    return comment;
                }

                public float getScore() {
                    return score;
                }
            }
        }

        /**
         * Each group pairs a title with display rows; values are strings, so amounts are not
         * parsed here.
         */
        public static class InfoEntity {
            private String title;
            private List<ItemsEntity> items;

            public String getTitle() {
                return title;
            }

            public List<ItemsEntity> getItems() {
                return items;
            }

            /**
             * Different from CommentsEntity.ItemsEntity despite the same simple name; this one is
             * a key/value row.
             */
            public static class ItemsEntity {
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

        public static class OrderInfoEntity {
            /**
             * A long count of seconds, so showing minutes and seconds divides and takes the
             * remainder by 60: for example 125 gives 2 and 5.
             */
            private long count_down; // seconds

            public long getCount_down() {
                return count_down;
            }
        }
    }
}
