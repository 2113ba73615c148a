// Stand-in for com.kbeanie:multipicker (not served here): picks a picture with the system's image
// picker and hands its file back; a content Uri is copied into a file of the app's own.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ImagePicker {

    protected final Activity activity;
    private ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Starts the system's picker; the picture's path comes with {@link #submit}, so none is returned. */
    public String pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 3111);
        return null;
    }

    /**
     * Runs on the caller's thread, while the library processes on a background thread and calls
     * back on the main one.
     */
    public void submit(Intent data) {
        try {
            String path = pickedPath(data);
            if (!new File(path).canRead()) {
                throw new FileNotFoundException("Cannot read " + path);
            }
            callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    protected String pickedPath(Intent data) throws Exception {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(activity.getFilesDir(), "picked-" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file.getPath();
    }
}
