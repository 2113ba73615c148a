/*
 * Start screen that shows a native ad, preloads one interstitial, and offers a start button plus
 * links to store pages and a privacy policy. Tapping start shows the interstitial if it has
 * loaded, then opens LaunchActivity either at once or when the ad closes. The id field tells the
 * ad listener which action was waiting. On API 23 and later it asks for storage read and write
 * permission when it is created. It also holds a recursive delete helper that removes files from
 * disk along with their matching MediaStore video rows.
 */
package com.elnebex.blurimagebackground;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnebex.blurimagebackground.utils.ScanFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class FirstActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Loaded once in loadAd and never reloaded here, so it can cover only the first start tap
     * after this screen is created.
     */
    private InterstitialAd interstitial;
    /**
     * Holds the id of the view whose click opened the interstitial, so onAdClosed can resume that
     * action; only btnStart is handled there.
     */
    private int id;
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 100;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    Context context;
    private String tag;
    /**
     * Set by DeleteRecursive on each call and passed to ScanFile.refreshGallery by
     * deleteFromGallery.
     */
    int currentapiVersion;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Ads are requested before the task-root check, so they start loading even when this
        // activity is about to finish.
        loadAd();
        addListener();
        // When this activity is not the first in its task, it finishes at once, so launching it on
        // top of a running task does not stack a second start screen.
        if (isTaskRoot()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the write permission is checked; if it is missing, both storage permissions
                // are requested together under code 100.
                if (!hasPermission(PERMISSIONS_STORAGE[0])) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            }
            context = this;
            Button btnStart = (Button) findViewById(R.id.btnStart);
            btnStart.setOnClickListener(this);
            initNativeAdvanced();
        } else {
            finish();
        }

    }

    private void addListener() {
        findViewById(R.id.imgGetMore).setOnClickListener(this);
        findViewById(R.id.tvPolicy).setOnClickListener(this);
        findViewById(R.id.imgApp1).setOnClickListener(this);
        findViewById(R.id.imgApp2).setOnClickListener(this);
        findViewById(R.id.imgApp3).setOnClickListener(this);
    }

    private void loadAd() {
        NativeExpressAdView nAd = (NativeExpressAdView)findViewById(R.id.adViewN);
        AdRequest adRequest = new AdRequest.Builder().build();
        nAd.loadAd(adRequest);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                switch (id) {

                    case R.id.btnStart:
                        // loadLaunchActivity also finishes this activity, so the start screen is
                        // not left on the back stack.
                        loadLaunchActivity();
                        break;
                }

            }
        });
    }

    /**
     * Example: on API 22 this returns true without asking the system, because runtime permissions
     * begin at API 23; on API 23 or later the granted state comes from checkSelfPermission.
     */
    private boolean hasPermission(String perm) {
        if (!isAboveLollipop()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAboveLollipop() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 onward.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }

        }
    }

    private void initNativeAdvanced() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.width = (int) (bitmap.getWidth() * 1.5);
        params.height = (int) (bitmap.getWidth() * 1.5);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                id = R.id.btnStart;
                // If the ad has not loaded, or failed to load, the button goes straight to
                // LaunchActivity, so it never waits on the ad network.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadLaunchActivity();
                }
                break;
            case R.id.imgGetMore:
                loadGetMore();
                break;
            case R.id.tvPolicy:
                loadPrivacy();
                break;
            case R.id.imgApp1:
            case R.id.imgApp2:
            case R.id.imgApp3:
                // The package to open in the store is read from the tapped image's view tag.
                tag = (String) v.getTag();
                Intent intentR = new Intent(Intent.ACTION_VIEW);
                intentR.setData(Uri.parse("market://details?id=" + tag));
                try {
                    // Without an app that handles market URIs, startActivity throws
                    // ActivityNotFoundException; it is caught, and the tap does nothing.
                    startActivity(intentR);
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }

    private void loadGetMore() {
        Intent intentG = new Intent(Intent.ACTION_VIEW);
        // Opens a store search for the publisher named by Utils.DEV_ACC_NAME, with the same catch
        // as the per-app links.
        intentG.setData(Uri.parse("market://search?q=pub:" + Utils.DEV_ACC_NAME));
        try {
            startActivity(intentG);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void loadPrivacy() {
        Intent intentR = new Intent(Intent.ACTION_VIEW);
        intentR.setData(Uri.parse(Utils.Privacy_policy));
        startActivity(intentR);
    }

    private void loadLaunchActivity() {
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }


    /**
     * Depth-first: the children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries.
     */
    void DeleteRecursive(File fileOrDirectory) {
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, so an empty array is used in its place.
            for (File child : children != null ? children : new File[0]) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        fileOrDirectory.delete();
        deleteFromGallery(fileOrDirectory.getPath());
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals the path. If a row is found, it
     * is deleted by its content URI; if not, the file is deleted directly and ScanFile is asked to
     * refresh the gallery for that path.
     */
    private void deleteFromGallery(String path) {
        String where = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{path};

        final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID}, where, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(path);
            file.delete();
            new ScanFile().refreshGallery(context, path, currentapiVersion);
        }

        c.close();
    }


}
