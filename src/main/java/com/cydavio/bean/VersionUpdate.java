/*
 * Server reply for a version check; DialogManager's update dialog reads only the nested data's
 * download URL.
 */
package com.cydavio.bean;

public class VersionUpdate extends BaseInfo {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
