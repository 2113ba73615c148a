package com.elnebex.blurimagebackground.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScanFile {

    /** Writes image as a new JPEG file into folder and returns its path; where writing fails, no file is left there. */
    public String saveImageSdcard(Context context, String folder, int quality, Bitmap image) {
        File dir = new File(folder);
        // If the folder cannot be made, opening the stream below throws and the save counts as
        // failed.
        dir.mkdirs();
        // Names come from the millisecond clock, so two saves in the same millisecond write to the
        // same file.
        File file = new File(dir, "Blur-" + System.currentTimeMillis() + ".jpg");
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        }
        if (written) {
            refreshGallery(context, file.getPath(), Build.VERSION.SDK_INT);
        } else {
            file.delete();
        }
        // The path is returned even when writing failed and the file was deleted.
        return file.getPath();
    }

    /** Tells the media store that the file at path changed. */
    public void refreshGallery(Context context, String path, int apiVersion) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
