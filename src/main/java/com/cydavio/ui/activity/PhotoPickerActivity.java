/*
 * Lets the user pick device images in a grid, up to a limit, or take one new photo, and returns
 * the chosen file paths to the caller. init reads the limit and the camera flag from the intent,
 * loads every image path from MediaStore newest first, and attaches the adapter. Taps toggle paths
 * in selected; the adapter reads that list to draw check marks, and updateDone reads it for the
 * button. The done button or a finished capture ends the activity through returnPhotos.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.manager.ImageCaptureManager;
import com.cydavio.utils.PhotoPickerIntent;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机图片 (最新的在前), 最多 PhotoPickerIntent.EXTRA_PHOTO_COUNT 张; 开启 EXTRA_SHOW_CAMERA 时第一格拍照.
 * 选中的路径以 ArrayList&lt;String&gt; "SELECTED_PHOTOS" 返回.
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_TAKE_PHOTO = 1;

    @ViewInject(R.id.photo_picker_gridview)
    private GridView gridView;
    @ViewInject(R.id.photo_picker_done)
    private Button done;
    private int maxCount;
    private boolean showCamera;
    /**
     * File paths in grid order, filled once in init; the adapter indexes into this list.
     */
    private List<String> photos = new ArrayList<>();
    /**
     * Paths in the order they were ticked; it is an ArrayList because it goes straight into the
     * result intent.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private ImageCaptureManager captureManager;
    private PhotoGridAdapter adapter = new PhotoGridAdapter();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_picker);
    }

    @Override
    public void init() {
        // Without these extras the picker allows nine photos and hides the camera cell.
        maxCount = getIntent().getIntExtra(PhotoPickerIntent.EXTRA_PHOTO_COUNT, 9);
        showCamera = getIntent().getBooleanExtra(PhotoPickerIntent.EXTRA_SHOW_CAMERA, false);
        captureManager = new ImageCaptureManager(this);
        // Only the DATA column (the file path) is read, sorted by DATE_ADDED descending so the
        // newest image comes first; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        gridView.setAdapter(adapter);
        updateDone();
    }

    @Override
    public void initListener() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The camera cell starts a capture instead of toggling; if the photo file cannot be
        // created the user sees only a toast and stays in the picker.
        if (showCamera && position == 0) {
            try {
                startActivityForResult(captureManager.dispatchTakePictureIntent(), REQUEST_TAKE_PHOTO);
            } catch (IOException e) {
                UIUtils.showToast("无法创建照片文件");
            }
            return;
        }
        String photo = adapter.getItem(position);
        // Unticking is always allowed, even at the limit. A new tick at the limit is refused with
        // a toast and the grid is not redrawn: with maxCount 9 and nine ticked, a tenth tap shows
        // the message.
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (selected.size() >= maxCount) {
            UIUtils.showToast("最多只能选择" + maxCount + "张图片");
            return;
        } else {
            selected.add(photo);
        }
        // Redraws so that every visible cell's check box matches selected.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Three of nine, for example, gives "完成(3/9)"; the button stays disabled while nothing is
        // ticked.
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
        done.setEnabled(!selected.isEmpty());
    }

    @OnClick(R.id.photo_picker_done)
    private void done(View v) {
        returnPhotos(selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture returns only the new photo's path; any selection made in the grid
        // is dropped.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> taken = new ArrayList<>();
            taken.add(captureManager.getCurrentPhotoPath());
            returnPhotos(taken);
        }
    }

    /**
     * Both exits go through here, so the caller gets RESULT_OK with "SELECTED_PHOTOS" either way.
     */
    private void returnPhotos(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_PHOTOS", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Cells are the photos, after one camera cell when showCamera is on. */
    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // With the camera cell at position 0, grid position p maps to photos index p - 1, so
            // call this only for non-camera positions.
            return photos.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell keeps its previous state, so the code below resets visibility,
                // image and check on every call.
                convertView = getLayoutInflater().inflate(R.layout.photo_picker_item, parent, false);
            }
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.photo_picker_item_image);
            View camera = convertView.findViewById(R.id.photo_picker_item_camera);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_picker_item_check);
            boolean isCamera = showCamera && position == 0;
            camera.setVisibility(isCamera ? View.VISIBLE : View.GONE);
            check.setVisibility(isCamera ? View.GONE : View.VISIBLE);
            if (isCamera) {
                // Clearing the image keeps a recycled photo cell from showing its old picture
                // behind the camera icon.
                image.setImageURI((Uri) null);
            } else {
                String photo = getItem(position);
                image.setImageURI(Uri.fromFile(new File(photo)));
                check.setChecked(selected.contains(photo));
            }
            return convertView;
        }
    }
}
