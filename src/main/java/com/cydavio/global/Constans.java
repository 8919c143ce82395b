package com.cydavio.global;

import android.os.Environment;

/**
 * SD_FILE_PHOTO_PATH is computed once, when this class loads, from the external storage directory
 * at that time.
 */
public class Constans {
    /** API base; protocol paths such as "/mobile/v3.0/patient/..." are appended to it */
    public static final String SERVER_URL = "https://app.example";
    /** photos the app writes (QR card, cropped head photo) */
    public static final String SD_FILE_PHOTO_PATH = Environment.getExternalStorageDirectory() + "/cydavio/photo";
}
