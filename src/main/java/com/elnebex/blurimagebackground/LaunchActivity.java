/*
 * Hub screen where the user can take a photo, pick one from storage, browse saved creations or
 * open the publisher's store page. Camera and gallery picks go through the multipicker library:
 * the picker starts its own activity, and the result returns in onActivityResult. That result is
 * submitted to the matching picker, which then calls onImagesChosen or onError. The chosen image's
 * original path goes to BlurActivity as an extra, and a progress dialog covers the gap between
 * result and hand-off. The camera output path is kept across state saves, so a recreated activity
 * can still complete a camera pick.
 */
package com.elnebex.blurimagebackground;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public class LaunchActivity extends AppCompatActivity implements
        View.OnClickListener, ImagePickerCallback {

    protected static final int CAMERA_PIC_REQUEST = 2;

    private ImagePicker imagePicker;

    private LinearLayout cameraLayout, creationsLayout, getMoreLayout, galleryLayout;
    private CameraImagePicker cameraimagePicker;
    /**
     * The path returned by CameraImagePicker.pickImage. It is saved under picker_path and handed
     * to a rebuilt picker through reinitialize if the activity was recreated while the camera was
     * open.
     */
    private String outputPath;
    int margin;
    private int screenheight;
    private int screenwidth;


    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 100;

    /**
     * True after a gallery tap, so onRequestPermissionsResult resumes the gallery pick once
     * storage is granted; a grant started from any other tile opens nothing.
     */
    private boolean pickFromGallery = false;

    /**
     * Debounce for the camera, gallery and creations tiles: it is set on a tap and cleared by a
     * runnable posted one second later. A second tap within 1000 ms is ignored instead of opening
     * a second picker or screen.
     */
    private boolean isClicked = false;
    private InterstitialAd interstitial;
    /**
     * Set to 101 before the interstitial shows on a creations tap; onAdClosed continues to
     * ViewActivity only for that value.
     */
    private int id;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.second_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(PERMISSIONS_STORAGE[0])) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_EXTERNAL_STORAGE);
            }
        }

        loadAd();
        bindview();
        addListener();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenheight = displaymetrics.heightPixels;
        screenwidth = displaymetrics.widthPixels;


        margin = (int) (screenwidth - (screenwidth / 1.045f));
        margin = 0;
        // showDialog builds its ProgressDialog from this field.
        context = this;
        displayNativeAd();
        requestNewInterstitial();
        // The gallery picker is created once here and reused for every pick.
        imagePicker = new ImagePicker(this);
        imagePicker.setImagePickerCallback(this);

    }

    private void bindview() {
        cameraLayout = (LinearLayout) findViewById(R.id.llFirstIner);
        creationsLayout = (LinearLayout) findViewById(R.id.llThrd);
        getMoreLayout = (LinearLayout) findViewById(R.id.llForth);
        galleryLayout = (LinearLayout) findViewById(R.id.llSecound);

    }

    private void addListener() {
        findViewById(R.id.imgGetMore).setOnClickListener(this);
    }

    private void loadAd() {
        NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
        AdRequest adRequest = new AdRequest.Builder().build();
        nAd.loadAd(adRequest);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                switch (id) {

                    case 101:
                        loadViewActivity();
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFirstIner:
                // Cleared on every camera tap, even a debounced one, so a later permission grant
                // does not open the gallery.
                pickFromGallery = false;
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    cameraPicker();
                }
                break;
            case R.id.llSecound:
                pickFromGallery = true;
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    // On API 23 and later without storage permission, the tap only makes the
                    // request; the pick then starts from onRequestPermissionsResult because
                    // pickFromGallery is true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermission(PERMISSIONS_STORAGE[0])) {
                            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_EXTERNAL_STORAGE);
                        } else {
                            imagePicker.pickImage();
                        }
                    } else {
                        imagePicker.pickImage();
                    }
                }

                break;
            case R.id.llThrd:
                if (!isClicked) {
                    isClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);
                    // Without permission this tap only makes the request; after the grant the user
                    // must tap again, since the result handler resumes only gallery picks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermission(PERMISSIONS_STORAGE[0])) {
                            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_EXTERNAL_STORAGE);
                        } else {
                            id = 101;
                            if (interstitial != null && interstitial.isLoaded()) {
                                interstitial.show();
                            } else {
                                loadViewActivity();
                            }
                        }
                    } else {
                        id = 101;
                        if (interstitial != null && interstitial.isLoaded()) {
                            interstitial.show();
                        } else {
                            loadViewActivity();
                        }

                    }
                }

                break;
            case R.id.llForth:
                loadGetMore();
                break;
            case R.id.imgGetMore:
                loadGetMore();
                break;
        }
    }

    private void loadViewActivity() {
        // Unlike FirstActivity's hand-off, this activity stays on the back stack, and ViewActivity
        // returns to it with CLEAR_TOP.
        startActivity(new Intent(this, ViewActivity.class));
    }

    private void loadGetMore() {
        actionView("market://search?q=pub:" + Utils.DEV_ACC_NAME);
    }

    private void requestNewInterstitial() {

    }


    /**
     * Uses the system display density, and the cast truncates: 50 dp becomes 100 px at density
     * 2.0, and 66 px at density 1.33 (66.5 truncated).
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private int testHeight = 0;
    private Context context;

    void displayNativeAd() {
        int height = dpToPx(50);
        // Example: at density 2.0 with a 1920 px tall screen, height is 100, total is 100 + 640 +
        // 50 + 15 = 805, and testHeight is 1115.
        int total = height + (screenheight / 3) + height / 2 + 15;
        testHeight = screenheight - total;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The dialog is shown before submit and stays up until loadBlurActivity or onError
            // dismisses it.
            showDialog();
            // 3111: image picked from the device, 4222: image taken with the camera
            if (requestCode == 3111) {
                // Rebuilt if absent, so submit always has a picker that reports back to this
                // activity.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == 4222) {
                // After the activity is recreated, this field is null; the new picker gets the
                // saved outputPath through reinitialize before it handles the camera result.
                if (cameraimagePicker == null) {
                    cameraimagePicker = new CameraImagePicker(this);
                    cameraimagePicker.setImagePickerCallback(this);
                    cameraimagePicker.reinitialize(outputPath);
                }
                cameraimagePicker.submit(data);
            }
        }
    }

    private boolean hasPermission(String perm) {
        if (!isAboveLollipop()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAboveLollipop() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return false;
        }
    }

    protected Uri outputFileUri = null;

    private void cameraPicker() {

        // A fresh camera picker is built on every tap, with request id 200 and with metadata and
        // thumbnails turned on. Its pickImage launches the camera and returns the output path.
        cameraimagePicker = new CameraImagePicker(this);
        cameraimagePicker.setDebugglable(true);
        cameraimagePicker.setRequestId(200);
        cameraimagePicker.setImagePickerCallback(this);
        cameraimagePicker.shouldGenerateMetadata(true);
        cameraimagePicker.shouldGenerateThumbnails(true);

        this.outputPath = cameraimagePicker.pickImage();

    }

    private void showDialog() {
        dialog = new ProgressDialog(
                context);
        // Set progress dialog title
        dialog.setTitle(getString(R.string.downloading_file));
        // Set progress dialog message
        dialog.setMessage(getString(R.string.please_wait_));
        // The dialog cannot be dismissed by back or an outside touch; only dismissDialog closes
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);

        // Set progress dialog cancelable
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissDialog() {
        // Any exception from dismiss is swallowed, including the case where onError arrives before
        // showDialog has created the dialog.
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image's original path is passed on; any further entries are
        // ignored.
        loadBlurActivity(images.get(0).getOriginalPath());
    }

    @Override
    public void onError(String message) {
        dismissDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes only a gallery pick that was waiting for this grant.
                    if (pickFromGallery)
                        imagePicker.pickImage();
                }

        }
    }

    public void loadBlurActivity(final String path) {
        Intent intent = new Intent(this, BlurActivity.class);
        // The extra key comes from the R.string.image resource, so BlurActivity must read it with
        // the same string.
        intent.putExtra(getString(R.string.image), path);
        startActivity(intent);
        // The dialog is dismissed only after BlurActivity has been started, so it covers the whole
        // hand-off.
        dismissDialog();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            if (savedInstanceState.containsKey("picker_path")) {
                outputPath = savedInstanceState.getString("picker_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("picker_path", outputPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; the negative button has no listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.are_you_want_to_exit_app_).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }


    private void actionView(String strUrl) {

        // Any failure to start the view intent, such as no store app, is swallowed, and the tap
        // does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        } catch (Exception e) {

        }

    }
}
