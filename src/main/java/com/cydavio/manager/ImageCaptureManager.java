/*
 * Creates an empty temporary JPEG in the app's external pictures directory. It then returns an
 * ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT points the camera app at that file. The path is
 * kept so the caller can read the photo once the camera activity returns.
 */
package com.cydavio.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Builds the camera intent that writes the photo into a new file, and remembers that file.
 */
public class ImageCaptureManager {

    private Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        mContext = context;
    }

    public Intent dispatchTakePictureIntent() throws IOException {
        // createTempFile puts a generated part between "IMG_" and ".jpg", so each call gets a new
        // file, and it throws IOException if the file cannot be created.
        File photo = File.createTempFile("IMG_", ".jpg", mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // Overwritten on each call, so only the path of the latest request is kept.
        mCurrentPhotoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        return intent;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
