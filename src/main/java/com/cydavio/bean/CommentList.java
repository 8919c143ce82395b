/*
 * Holds a comment-list response: one data object wrapping a list of comment entries, each with the
 * commenter's name, photo URL, text, creation time and score, all as strings. None of these types
 * has setters, so every field stays null unless it is filled reflectively.
 */
package com.cydavio.bean;

import java.util.List;

public class CommentList extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<CommentEntity> comment;

        public List<CommentEntity> getComment() {
            return comment;
        }

        public static class CommentEntity {
            private String realname;
            private String user_photo_url;
            private String comment;
            private String create_time;
            /**
             * Score is a string, so it must be parsed before any arithmetic; a null or non-numeric
             * value gets no special handling here.
             */
            private String score;

            public String getRealname() {
                return realname;
            }

            public String getUser_photo_url() {
                return user_photo_url;
            }

            public String getComment() {
                return comment;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
