/*
 * Holds a statistics response with three parts: today's counters, contact counts with colours, and
 * follow-trend data. The trend part pairs one list of axis labels with several titled series of
 * string values. Nothing ties a series' length to the number of labels, so chart code must check
 * both sizes before indexing.
 */
package com.cydavio.bean;

import java.util.List;

public class Report extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private StatsEntity stats;

        public StatsEntity getStats() {
            return stats;
        }

        public static class StatsEntity {
            private List<TodayEntity> today;
            private List<ContactsEntity> contacts;
            private FollowEntity follow;

            public List<TodayEntity> getToday() {
                return today;
            }

            public List<ContactsEntity> getContacts() {
                return contacts;
            }

            public FollowEntity getFollow() {
                return follow;
            }

            public static class TodayEntity {
                /**
                 * number is an int here, while ContactsEntity.num is a string, so the two counts
                 * need different handling.
                 */
                private int number;
                private String text;

                public int getNumber() {
                    return number;
                }

                public String getText() {
                    return text;
                }
            }

            public static class ContactsEntity {
                private String name;
                private String num;
                /**
                 * Six hex digits with no leading '#', such as "FF8800", so a parser that expects
                 * "#FF8800" needs the prefix added first.
                 */
                private String color; // "RRGGBB"

                public String getName() {
                    return name;
                }

                public String getNum() {
                    return num;
                }

                public String getColor() {
                    return color;
                }
            }

            public static class FollowEntity {
                /**
                 * Axis labels, one per point; each ValueEntity.value is meant to line up with
                 * these by index.
                 */
                private List<String> x;
                private List<ValueEntity> value;

                public List<String> getX() {
                    return x;
                }

                public List<ValueEntity> getValue() {
                    return value;
                }

                public static class ValueEntity {
                    private String title;
                    /**
                     * No format is stated for this colour, unlike ContactsEntity.color, so it must
                     * not be assumed to share the "RRGGBB" form.
                     */
                    private String color;
                    /**
                     * Series points are strings, so plotting them needs parsing, and a non-numeric
                     * entry would fail there.
                     */
                    private List<String> value;

                    public String getTitle() {
                        return title;
                    }

                    public String getColor() {
                        return color;
                    }

                    public List<String> getValue() {
                        return value;
                    }
                }
            }
        }
    }
}
