/*
 * Lets the user blur chosen areas of a photo by erasing a sharp top layer that lies over a blurred
 * or original copy, then share or save the flattened result. onCreate decodes the image named in
 * the launching intent and blurs it on a worker thread. On the UI thread it then calls
 * initFunction, which builds the editable top bitmap, its canvas and the erasing paint before
 * drawMode puts the two layers into the stacked views. Tool clicks go through onClick to drawMode,
 * which flattens what is visible into the top bitmap so new strokes build on earlier ones. onTouch
 * maps each touch to bitmap coordinates and erases along the finger. Because pcanvas only exists
 * after initFunction, that call has to finish before touches reach onTouch.
 */
package com.elnebex.blurimagebackground;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnebex.blurimagebackground.utils.AppUtils;
import com.elnebex.blurimagebackground.utils.BlurFilter;
import com.elnebex.blurimagebackground.utils.ResizeImage;
import com.elnebex.blurimagebackground.utils.ScanFile;
import com.glowlabels.android.ImageViewTouch;
import com.glowlabels.android.ImageViewTouchAndDraw;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

/**
 * <h2>BlurActivity Class</h2>
 * <p>
 * BlurActivity Class is used for blurring the image.
 * </P>
 */

@SuppressLint("ClickableViewAccessibility")
public class BlurActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Editable top layer, the same size as topImage. pcanvas draws into it, and strokes made with
     * mPaint clear its pixels. createFinalImage and combinedTopImage composite it over the image
     * held by blurImg.
     */
    private Bitmap bitmap = null;
    /**
     * Blurred copy of topImage, reassigned from worker threads in onCreate and
     * onStopTrackingTouch. It is volatile so the UI thread sees the newest reference when drawMode
     * shows it.
     */
    private volatile Bitmap blurredImage = null;
    private Context context;
    private ImageViewTouch blurImg;
    private ImageViewTouch blurImg1;
    private ImageView blurimage;
    private ImageView zoomimage;
    private ImageView undoimage;
    private ImageView resetimage;
    private ImageView shareimage;
    private ImageView brushimage;
    private TextView zoomtext;
    private TextView blurtext;
    private TextView undotext;
    private TextView resettext;
    private TextView brushtext;
    private TextView sharetext;
    /**
     * Canvas over bitmap. onTouch sets its matrix on every event, before any stroke segment is
     * drawn.
     */
    private Canvas pcanvas;
    private Paint mPaint;
    /**
     * Holds only the current curve segment. touch_move resets it after each draw, so no part of a
     * stroke is painted twice.
     */
    private Path tmpPath;
    private LinearLayout zoomLayout;
    private LinearLayout blurLayout;
    private LinearLayout undoLayout;
    private LinearLayout shareLayout;
    private LinearLayout brushLayout;
    private LinearLayout resetLayout;
    private LinearLayout blur_linearlayout;
    private LinearLayout brushsize_linearlayout;
    /**
     * Stroke width in pixels, read by touch_start at the start of each stroke. It is static, so
     * its value outlives a single instance of this activity.
     */
    private static int brushwidth = 30;
    /**
     * Last touch point in view coordinates. It is the control point of the next curve segment.
     */
    private float mX, mY;
    private String imagePath;
    private int screenWidth;
    private int screenHeight;
    private SeekBar blrSeekBar;
    private SeekBar brushsizeseekbar;
    /**
     * Blur radius picked on the blur seek bar. onStopTrackingTouch uses it when the bar is
     * released.
     */
    private int blrValue = 0;
    /**
     * True only while the brush tool is selected. While it is true, onProgressChanged also sets
     * brushwidth.
     */
    private boolean brushsize = false;
    /**
     * Brush style for the first drawMode call from initFunction; style 1 puts blurredImage under
     * the top layer.
     */
    private int currentMode = 1;
    private int imageViewHeight = 0;
    private int imageViewWidth = 0;
    /**
     * Set by initFunction so the next drawMode resets both views instead of flattening them.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * When true, onTouch passes events to the views for pan and zoom instead of erasing.
     */
    private boolean isZoomRequired = false;
    private Canvas myCombineCanvas = null;
    /**
     * Arguments of the most recent drawMode call. onTouch replays them after each event, and the
     * reset tool reuses the style.
     */
    int lastSize, lastBrushStyle;
    private ScanFile scanFile;
    private Bitmap myCombinedBitmap = null;
    /**
     * topImage is the decoded source photo. saveShareBitmap is the last output of createFinalImage
     * and is recycled before the next one is built.
     */
    private Bitmap saveShareBitmap = null, topImage = null;
    private InterstitialAd interstitial;
    private ProgressDialog dialog;
    private int activeColor, deactiveColor;

    /**
     * Tints the zoom icon and label with activeColor and the other five tools with deactiveColor.
     * Each sibling active method does the same for its own tool, so one tool appears selected at a
     * time.
     */
    private void activeZoom() {
        zoomimage.setColorFilter(activeColor);
        shareimage.setColorFilter(deactiveColor);
        brushimage.setColorFilter(deactiveColor);
        undoimage.setColorFilter(deactiveColor);
        blurimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(deactiveColor);
        zoomtext.setTextColor(activeColor);
        sharetext.setTextColor(deactiveColor);
        brushtext.setTextColor(deactiveColor);
        undotext.setTextColor(deactiveColor);
        blurtext.setTextColor(deactiveColor);
        resettext.setTextColor(deactiveColor);
    }


    private void activeUndo() {
        zoomimage.setColorFilter(deactiveColor);
        undoimage.setColorFilter(activeColor);
        blurimage.setColorFilter(deactiveColor);
        shareimage.setColorFilter(deactiveColor);
        brushimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(deactiveColor);
        zoomtext.setTextColor(deactiveColor);
        sharetext.setTextColor(deactiveColor);
        brushtext.setTextColor(deactiveColor);
        undotext.setTextColor(activeColor);
        blurtext.setTextColor(deactiveColor);
        resettext.setTextColor(deactiveColor);
    }

    private void activeBlur() {
        zoomimage.setColorFilter(deactiveColor);
        blurimage.setColorFilter(activeColor);
        undoimage.setColorFilter(deactiveColor);
        brushimage.setColorFilter(deactiveColor);
        shareimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(deactiveColor);
        zoomtext.setTextColor(deactiveColor);
        sharetext.setTextColor(deactiveColor);
        brushtext.setTextColor(deactiveColor);
        undotext.setTextColor(deactiveColor);
        blurtext.setTextColor(activeColor);
        resettext.setTextColor(deactiveColor);
    }

    private void activeBrush() {
        brushimage.setColorFilter(activeColor);
        blurimage.setColorFilter(deactiveColor);
        undoimage.setColorFilter(deactiveColor);
        shareimage.setColorFilter(deactiveColor);
        zoomimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(deactiveColor);
        zoomtext.setTextColor(deactiveColor);
        sharetext.setTextColor(deactiveColor);
        brushtext.setTextColor(activeColor);
        undotext.setTextColor(deactiveColor);
        blurtext.setTextColor(deactiveColor);
        resettext.setTextColor(deactiveColor);
    }

    private void activeShare() {
        zoomimage.setColorFilter(deactiveColor);
        shareimage.setColorFilter(activeColor);
        brushimage.setColorFilter(deactiveColor);
        undoimage.setColorFilter(deactiveColor);
        blurimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(deactiveColor);
        zoomtext.setTextColor(deactiveColor);
        sharetext.setTextColor(activeColor);
        brushtext.setTextColor(deactiveColor);
        undotext.setTextColor(deactiveColor);
        blurtext.setTextColor(deactiveColor);
        resettext.setTextColor(deactiveColor);
    }

    private void activeReset() {
        zoomimage.setColorFilter(deactiveColor);
        shareimage.setColorFilter(deactiveColor);
        brushimage.setColorFilter(deactiveColor);
        undoimage.setColorFilter(deactiveColor);
        blurimage.setColorFilter(deactiveColor);
        resetimage.setColorFilter(activeColor);
        zoomtext.setTextColor(deactiveColor);
        sharetext.setTextColor(deactiveColor);
        brushtext.setTextColor(deactiveColor);
        undotext.setTextColor(deactiveColor);
        blurtext.setTextColor(deactiveColor);
        resettext.setTextColor(activeColor);
    }

    /**
     * Listener for the brush size bar. It maps progress 0 to 70 onto widths 20 to 90, so progress
     * 30 gives a 50 pixel stroke starting with the next touch.
     */
    class BrushSeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushwidth = progress + 20;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Recycles a bitmap that is present and not yet recycled, then asks for garbage collection.
     * Null or already recycled bitmaps are skipped.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Copies the nine matrix values in row-major order. onTouch reads index 0 and 4 as x and y
     * scale, and index 2 and 5 as x and y translation.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] f = new float[9];
        matrix.getValues(f);
        return f;
    }

    /**
     * Builds square layout params at 1.1 times the width of the blur drawable; a 100 pixel wide
     * drawable gives 110 by 110.
     */
    private void initNativeAdvanced() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.width = (int) (bitmap.getWidth() * 1.1);
        llp.height = (int) (bitmap.getWidth() * 1.1);
    }

    /**
     * Routes the six tool layouts to onClick. The save button is registered separately in
     * onCreate.
     */
    private void setEventListeners() {
        zoomLayout.setOnClickListener(this);
        blurLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        brushLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * Saves the image through scanFile and shares the saved file through a chooser, with the MIME
     * type taken from a string resource.
     */
    private void shareimage_sharekit(String foldername, Bitmap image) {
        Uri uri = null;

        File file = new File(scanFile.saveImageSdcard(context, foldername, 100,
                image));

        // If no file exists after saving, uri stays null and the chooser still opens with a null
        // stream.
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(getString(R.string.image_jpeg));
        share.putExtra(Intent.EXTRA_STREAM, uri);


        startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        System.gc();

    }

    /**
     * Writes the image, then sets id to 101 so that closing the interstitial opens ViewActivity.
     * If no ad is loaded, ViewActivity opens at once.
     */
    private void saveImage(String foldername, Bitmap image) {
        scanFile.saveImageSdcard(context, foldername, 100, image);
        id = 101;
        if (interstitial == null) {
            loadViewActivity();
        } else {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                loadViewActivity();
            }
        }

    }

    private void loadViewActivity() {
        Intent i = new Intent(BlurActivity.this, ViewActivity.class);
        startActivity(i);
        System.gc();
    }

    /**
     * Ignores moves of less than one pixel on both axes. Otherwise it draws a quadratic curve from
     * the previous midpoint, using the last point as control, to the new midpoint. From (10,10) to
     * (20,14), the curve ends at (15,12), and the next segment starts there.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= 1 || dy >= 1) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            pcanvas.drawPath(tmpPath, mPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Starts a new stroke at the touch point and applies the current brushwidth. Width changes
     * made during a stroke wait for the next one.
     */
    private void touch_start(float x, float y) {

        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
        mPaint.setStrokeWidth(brushwidth);

    }

    /**
     * Drops the pending segment, so the next stroke cannot join this one.
     */
    private void touch_up() {
        tmpPath.reset();
    }

    /**
     * Asks for confirmation before reset. On yes, it decodes the photo again from the intent extra
     * and rebuilds every layer through initFunction. Either answer restores the reset icon
     * background.
     */
    public void showResetDialog(final String strConfirm) {
        new AlertDialog.Builder(BlurActivity.this)
                .setTitle(R.string.confirm)
                .setMessage(strConfirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        resetimage
                                .setBackgroundResource(R.drawable.reset);
                        imagePath = BlurActivity.this.getIntent()
                                .getStringExtra(getString(R.string.image));
                        // blurredImage is not recomputed here, so after reset the blurred layer
                        // keeps the last chosen radius.
                        topImage = new ResizeImage(
                                getApplicationContext()).getBitmap(imagePath, screenWidth);

                        initFunction();

                    }
                })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                resetimage
                                        .setBackgroundResource(R.drawable.reset);
                            }
                        }).show();
    }




    /**
     * Flattens the bottom image bp1 and the top image bp2 into myCombinedBitmap. It then copies
     * that into a fresh top bitmap with a new pcanvas, so the next strokes erase the combined
     * result.
     */
    protected void combinedTopImage(Bitmap bp1, Bitmap bp2) {
        if (myCombinedBitmap != null) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
        }
        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);
        myCombineCanvas.drawBitmap(bp1, 0, 0, null);
        myCombineCanvas.drawBitmap(bp2, 0, 0, null);
        // A fresh top bitmap is created only when one already exists; when bitmap is null, pcanvas
        // is given null.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        // The new canvas starts with an identity matrix. onTouch sets the view-to-bitmap matrix
        // again before drawing.
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);
    }

    /**
     * Builds the output at topImage size: the bitmap shown by blurImg is drawn first, with the top
     * layer over it, so erased areas show the lower image.
     */
    public Bitmap createFinalImage() {
        if (saveShareBitmap != null && !saveShareBitmap.isRecycled()) {
            saveShareBitmap.recycle();
            saveShareBitmap = null;
            System.gc();
        }
        saveShareBitmap = Bitmap.createBitmap(topImage.getWidth(), topImage.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap b1 = ((BitmapDrawable) blurImg.getDrawable()).getBitmap();
        Canvas canvas = new Canvas();
        canvas.setBitmap(saveShareBitmap);
        canvas.drawBitmap(b1, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return saveShareBitmap;
    }

    /**
     * Places the layers for a brush style. Style 1 puts blurredImage under the top layer, so
     * erasing reveals blur. Style 2 puts the original topImage underneath, so erasing restores
     * sharp pixels, which is what the undo tool uses.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void drawMode(int size, int brushStyle) {
        lastSize = size;
        lastBrushStyle = brushStyle;
        // On the first call after initFunction, both views get their bitmaps through
        // setImageBitmapReset and nothing is flattened.
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;
            switch (brushStyle) {
                case 1:
                    blurImg.setImageBitmapReset(blurredImage, true);
                    blurImg1.setImageBitmapReset(bitmap, true);
                    break;
                case 2:
                    blurImg.setImageBitmapReset(topImage, true);
                    blurImg1.setImageBitmapReset(bitmap, true);
                    break;
            } // end switch
        } else {
            // A nonzero size flattens the current bottom and top drawables into bitmap first. That
            // keeps earlier erasing when the lower layer is swapped, for example blur strokes that
            // should stay when switching to undo.
            if (size != 0) {
                combinedTopImage(((BitmapDrawable) blurImg.getDrawable()).getBitmap(), ((BitmapDrawable) blurImg1.getDrawable()).getBitmap());
            }
            switch (brushStyle) {
                case 1:
                    blurImg.setImageBitmap(blurredImage);
                    blurImg1.setImageBitmap(bitmap);
                    blurImg1.setOnTouchListener(this);
                    break;
                case 2:
                    blurImg.setImageBitmap(topImage);
                    blurImg1.setImageBitmap(bitmap);
                    blurImg1.setOnTouchListener(this);
                    break;
            } // end switch
        }
    }

    /**
     * Sets up the soft eraser paint, an empty path and a top bitmap filled with topImage. It then
     * marks the first launch and shows the layers in currentMode.
     */
    public void initFunction() {
        mPaint = new Paint();
        // DST_IN keeps the destination scaled by the source alpha, so strokes with alpha 0 clear
        // the top layer where drawn. The blur mask filter with radius 15 fades the stroke edges to
        // partial transparency.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushwidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        BlurMaskFilter filter = new BlurMaskFilter(15,
                BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(filter);
        mPaint.setFilterBitmap(false);
        tmpPath = new Path();
        // Dimensions come from topImage, which onCreate also copied into these fields.
        bitmap = Bitmap.createBitmap(imageViewWidth,
                imageViewHeight, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        isFirstTimeLaunch = true;
        drawMode(0, currentMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the share icon background when any started activity returns.
        shareimage.setBackgroundResource(R.drawable.share);
    }

    @Override
    public void onBackPressed() {

        // Leaves only after the user confirms; "no" just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.do_you_really_want_to_leave_this_page_)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Switches tools. Each case highlights its icon and shows or hides the blur and brush size
        // bars. The drawing cases call drawMode with size 1, so the current view is flattened
        // before the lower layer changes.
        switch (v.getId()) {
            case R.id.zoomLayout:
                activeZoom();
                brushsize = false;
                brushsize_linearlayout.setVisibility(View.INVISIBLE);
                blur_linearlayout.setVisibility(View.GONE);
                // Zoom mode only sets the flag. onTouch then sends gestures to the views, and no
                // drawMode call happens here.
                if (!isZoomRequired) {
                    isZoomRequired = true;
                }
                break;

            case R.id.blurLayout:
                activeBlur();
                brushsize_linearlayout.setVisibility(View.GONE);
                isZoomRequired = false;
                blur_linearlayout.setVisibility(View.VISIBLE);
                drawMode(1, 1);
                break;

            // Undo uses style 2, so dragging reveals the original photo under the flattened edit.
            case R.id.undoLayout:
                Toast.makeText(getApplicationContext(), R.string.drag_your_finger_on_image_to_do_undo_, Toast.LENGTH_SHORT).show();
                activeUndo();
                brushsize = false;
                isZoomRequired = false;
                drawMode(1, 2);
                brushsize_linearlayout.setVisibility(View.INVISIBLE);
                blur_linearlayout.setVisibility(View.GONE);
                break;

            case R.id.brushLayout:
                activeBrush();
                brushsize_linearlayout.setVisibility(View.VISIBLE);
                blur_linearlayout.setVisibility(View.INVISIBLE);
                brushsize = true;
                isZoomRequired = false;
                drawMode(1, 1);
                break;

            // The dialog returns before the user answers, so drawMode runs right away with the
            // last style. A later "yes" rebuilds everything through initFunction.
            case R.id.resetLayout:
                activeReset();
                brushsize_linearlayout.setVisibility(View.INVISIBLE);
                blur_linearlayout.setVisibility(View.INVISIBLE);
                showResetDialog(getString(R.string.you_are_loosing_your_edited_image_do_you_want_to_reset_));
                drawMode(1, lastBrushStyle);
                break;

            // Flattens the layers with createFinalImage and hands the result to the share flow.
            case R.id.shareLayout:
                activeShare();
                blur_linearlayout.setVisibility(View.GONE);
                Bitmap finalImg1 = createFinalImage();
                brushsize_linearlayout.setVisibility(View.GONE);
                shareimage_sharekit(AppUtils.FOLDER_NAME, finalImg1);
                break;

            // The save button flattens the layers the same way and saves the result. It may show
            // the interstitial before opening ViewActivity.
            case R.id.rvSave:
                activeShare();
                blur_linearlayout.setVisibility(View.GONE);
                Bitmap finalImg = createFinalImage();
                brushsize_linearlayout.setVisibility(View.GONE);
                saveImage(AppUtils.FOLDER_NAME, finalImg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ads load before the views are looked up, so the interstitial exists before any save.
        loadAd();
        context = BlurActivity.this;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        imagePath = BlurActivity.this.getIntent().getStringExtra(getString(R.string.image));


        initNativeAdvanced();

        // When decoding fails, the activity shows a message and finishes without setting up any
        // views.
        topImage = new ResizeImage(getApplicationContext()).getBitmap(imagePath, screenWidth);
        if (topImage == null) {
            Toast.makeText(context, R.string.image_not_supported, Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            imageViewWidth = topImage.getWidth();
            imageViewHeight = topImage.getHeight();

            blur_linearlayout = (LinearLayout) findViewById(R.id.blur_linearlayout);
            brushsize_linearlayout = (LinearLayout) findViewById(R.id.brushsize_linearlayout);
            zoomLayout = (LinearLayout) findViewById(R.id.zoomLayout);
            blurLayout = (LinearLayout) findViewById(R.id.blurLayout);
            undoLayout = (LinearLayout) findViewById(R.id.undoLayout);
            shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
            resetLayout = (LinearLayout) findViewById(R.id.resetLayout);
            brushLayout = (LinearLayout) findViewById(R.id.brushLayout);
            blurImg = (ImageViewTouchAndDraw) findViewById(R.id.blur_image);
            blurImg1 = (ImageViewTouchAndDraw) findViewById(R.id.blur_image1);
            blur_linearlayout.setVisibility(View.INVISIBLE);
            brushsize_linearlayout.setVisibility(View.INVISIBLE);
            blurImg1.setOnTouchListener(this);
            activeColor = getResources().getColor(R.color.activeColor);
            deactiveColor = getResources().getColor(R.color.deactiveColor);

            zoomimage = (ImageView) findViewById(R.id.zoomimage);
            blurimage = (ImageView) findViewById(R.id.blurimage);
            undoimage = (ImageView) findViewById(R.id.undoimage);
            brushimage = (ImageView) findViewById(R.id.brushimage);
            resetimage = (ImageView) findViewById(R.id.resetimage);
            shareimage = (ImageView) findViewById(R.id.shareimage);
            zoomtext = (TextView) findViewById(R.id.zoomtext);
            blurtext = (TextView) findViewById(R.id.blurtext);
            undotext = (TextView) findViewById(R.id.undotext);
            brushtext = (TextView) findViewById(R.id.brushtext);
            resettext = (TextView) findViewById(R.id.resettext);
            sharetext = (TextView) findViewById(R.id.sharetext);


            // Makes the image area a square as wide as the screen. The tool bar gets a tenth of
            // the screen height, for example 192 pixels on a 1920 pixel tall display.
            RelativeLayout imageViewHolder = (RelativeLayout) findViewById(R.id.view);
            imageViewHolder.getLayoutParams().width = screenWidth;
            imageViewHolder.getLayoutParams().height = screenWidth;
            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
            bottomLayout.getLayoutParams().height = screenHeight / 10;

            scanFile = new ScanFile();
            setEventListeners();
            brushsizeseekbar = (SeekBar) this.findViewById(R.id.brushsize_seekbar);
            // Progress 30 is set before max 70, while the default max of 100 still applies, so 30
            // is kept. The listener is attached only afterwards, so brushwidth keeps its starting
            // 30.
            brushsizeseekbar.setProgress(30);
            brushsizeseekbar.setMax(70);
            brushsize_linearlayout.setVisibility(View.INVISIBLE);
            brushsizeseekbar
                    .setOnSeekBarChangeListener(new BrushSeekChangeListener());
            blrSeekBar = (SeekBar) this.findViewById(R.id.blur_seekbar);
            // This listener is attached before setProgress(30), so that call can reach
            // onProgressChanged and set blrValue.
            blrSeekBar
                    .setOnSeekBarChangeListener(this);
            blrSeekBar.setProgress(30);
            blrSeekBar.setMax(70);

            findViewById(R.id.rvSave).setOnClickListener(this);
            // The dialog blocks input while the first blur runs. The first pass uses radius 70,
            // whatever the seek bar shows.
            showDialog();
            new Thread() {
                public void run() {
                    blurredImage = BlurFilter.fastblur(topImage, 70);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            initFunction();
                            dismissDialog();
                        }
                    });
                }
            }.start();
        }

    }
    /**
     * Loads the native ad view and the interstitial. The interstitial listener opens ViewActivity
     * after the ad closes, but only when saveImage has set id to 101.
     */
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
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Marks the action waiting on the interstitial; 101 means opening ViewActivity after a save.
     */
    int id;

    /**
     * Shows a progress dialog that cannot be cancelled. It stays until dismissDialog runs after
     * the first blur.
     */
    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle(getString(R.string.downloading_file));
        dialog.setMessage(getString(R.string.please_wait_));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Any exception from dismiss is swallowed, so the blur callback always finishes.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Frees the five bitmaps this activity created; clearBitmap skips any that are null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmap(saveShareBitmap);
        clearBitmap(bitmap);
        clearBitmap(myCombinedBitmap);
        clearBitmap(blurredImage);
        clearBitmap(topImage);
    }

    /**
     * Stores the blur bar progress as the next radius. In brush mode it also sets brushwidth to
     * progress plus 10. It locks on the activity, the same lock onStopTrackingTouch uses.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        synchronized (this) {
            if (brushsize) {
                brushwidth = progress + 10;
            }
            blrValue = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When the blur bar is released, this reblurs topImage on a new thread with the chosen radius.
     * Zero is raised to 1. The new image appears the next time drawMode shows style 1.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        synchronized (this) {
            if (blrValue == 0) {
                blrValue = 1;
            }
            new Thread() {
                public void run() {
                    // The result is copied into a mutable ARGB_8888 bitmap before it replaces
                    // blurredImage.
                    blurredImage = BlurFilter.fastblur(topImage, blrValue).copy(
                            Bitmap.Config.ARGB_8888, true);
                }
            }.start();
        }

    }


    /**
     * In zoom mode, it passes the event to both views so they pan and zoom together. Otherwise it
     * erases along the finger in bitmap coordinates and redraws the layers. It returns true only
     * when drawing, so the gesture stream keeps coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret_val = false;
        final ImageViewTouchAndDraw img = (ImageViewTouchAndDraw) v;
        img.setScaleType(ImageView.ScaleType.MATRIX);
        blurImg.setScaleType(ImageView.ScaleType.MATRIX);
        if (isZoomRequired) {
            ret_val = false;
            try {
                ((ImageViewTouchAndDraw) blurImg)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) blurImg1)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                // blurImg gets the same event as the touched view, which keeps the two layers
                // aligned.
                blurImg.onTouchEvent(event);
                ret_val = img.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
            }
        } else {
            // Builds the view-to-bitmap mapping: subtract the image translation, then multiply by
            // the inverse scale. With scale 2 and translation (100,50), a touch at (300,250)
            // becomes (200,200) and then (100,100) on the bitmap.
            final Matrix matrix = new Matrix();
            final Matrix currScale = new Matrix(img.getImageMatrix());
            float[] currentMatrix = null;
            float[] invertMatrix = null;
            matrix.reset();
            currentMatrix = getMatrixValues(currScale);
            currScale.invert(currScale);
            invertMatrix = getMatrixValues(currScale);
            matrix.postTranslate(-currentMatrix[2], -currentMatrix[5]);
            matrix.postScale(invertMatrix[0], invertMatrix[4]);
            pcanvas.setMatrix(matrix);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
            }

            // After each event, the last drawMode call is replayed. When lastSize is nonzero, this
            // flattens the layers into a new top bitmap, which the touched view then shows.
            drawMode(lastSize, lastBrushStyle);
            img.setImageBitmap(bitmap);
            ret_val = true;
        }

        return ret_val;
    }

}
