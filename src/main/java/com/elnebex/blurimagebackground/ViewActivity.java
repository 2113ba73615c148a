/*
 * Gallery screen that lists the images saved under AppUtils.FOLDER_NAME in a grid, with an
 * empty-state view and a toast when there are none. Tapping a cell stores its position and either
 * shows an interstitial or opens SaveActivity directly. Closing the ad opens SaveActivity and
 * loads a fresh interstitial. SaveActivity gets the position and the full path list, and when it
 * returns, the list is rebuilt from disk.
 */
package com.elnebex.blurimagebackground;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnebex.blurimagebackground.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ViewActivity extends Activity implements AdapterView.OnItemClickListener {

    GridView lView;
    HorizontalImageAdapter adapter;
    LinearLayout llNocreation;
    private InterstitialAd interstitial;
    /**
     * Position of the last tapped cell, read by loadViewFullImage whether it runs at once or after
     * the ad closes.
     */
    private int pos;
    ArrayList<String> arrPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity);
        bindView();
        init();
        addListener();
        loadAd();
    }

    private void bindView() {
        lView = (GridView) findViewById(R.id.gvHorizontalList);
        llNocreation = (LinearLayout) findViewById(R.id.llNocreation);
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
                loadViewFullImage();
                // Reloading after each close lets a later tap show another interstitial instead of
                // going straight through.
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }

    private void init() {
        arrPath = getArtworks();
        adapter = new HorizontalImageAdapter(getApplicationContext(), arrPath);
        lView.setAdapter(adapter);
        if (adapter.getCount() <= 0) {
            llNocreation.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), R.string.there_are_no_saved_pictures, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void addListener() {

        lView.setOnItemClickListener(this);

    }

    public void clickPerformance(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LaunchActivity.class);
        // CLEAR_TOP brings back the existing LaunchActivity and removes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        pos = position;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            loadViewFullImage();
        }
    }

    private void loadViewFullImage() {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra(getString(R.string.pos), pos);
        intent.putStringArrayListExtra(getString(R.string.filearray), arrPath);
        startActivityForResult(intent, 101);
    }

    public ArrayList<String> getArtworks() {
        ArrayList<String> out = new ArrayList<>();
        File saveDir = new File(AppUtils.FOLDER_NAME);

        if (saveDir != null && saveDir.isDirectory()) {
            File[] files = saveDir.listFiles();
            for (File file : files != null ? files : new File[0]) {
                // Files are kept only when the path ends with one of the two suffixes from string
                // resources; endsWith is case-sensitive, and other files are skipped.
                if (file.getAbsolutePath().endsWith(getString(R.string._jpg))
                        || file.getAbsolutePath().endsWith(
                        getString(R.string._png))) {
                    out.add(file.getAbsolutePath());
                }
            }
        }
        // Reverses the order that listFiles returned.
        Collections.reverse(out);
        return out;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid is rebuilt from disk so it shows any change SaveActivity made to the folder.
        init();
    }
}
