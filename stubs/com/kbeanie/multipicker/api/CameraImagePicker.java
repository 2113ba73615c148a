// Stand-in for com.kbeanie:multipicker (not served here): takes a photo with the system's camera
// into a new file of the app's own and hands that file back.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CameraImagePicker extends ImagePicker {

    private String outputPath;

    public CameraImagePicker(Activity activity) {
        super(activity);
    }

    public void setRequestId(int requestId) {
    }

    public void setDebugglable(boolean debuggable) {
    }

    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
    }

    @Override
    public String pickImage() {
        File dir = activity.getExternalFilesDir(null);
        dir.mkdirs();
        File file = new File(dir, "camera-" + System.currentTimeMillis() + ".jpg");
        outputPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 4222);
        return outputPath;
    }

    public void reinitialize(String path) {
        outputPath = path;
    }

    @Override
    protected String pickedPath(Intent data) {
        return outputPath;
    }
}
