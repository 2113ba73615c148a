/*
 * Drives the blur editor under Robolectric. Setup writes a striped photo, opens the editor on its
 * path and waits until the blurred background layer has a bitmap. Each test then works the tool
 * buttons, touches the sharp top layer and compares the saved JPEG, row by row, with the sharp
 * photo or its radius-70 blur. The static helpers writePhoto, clearSaved and touch are also used
 * by the other activity tests. save() expects exactly one file in the save folder, so openPhoto
 * empties the folder before anything else.
 */
package com.elnebex.blurimagebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elnebex.blurimagebackground.utils.AppUtils;
import com.elnebex.blurimagebackground.utils.BlurFilter;
import com.elnebex.blurimagebackground.utils.ResizeImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    /** A 160x120 photo of 4 px black and white stripes: sharp everywhere, grey once blurred. */
    static File writePhoto(File file) throws IOException {
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                // x / 4 % 2 alternates every 4 columns (x 0–3 black, 4–7 white, 8–11 black), so
                // every row is the same and a blur turns it grey.
                photo.setPixel(x, y, x / 4 % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // mkdirs lets callers pass a path in a folder that does not exist yet, such as a camera
        // output path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding the file gives back exactly these pixels.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void clearSaved() {
        // listFiles gives null when the folder is missing or cannot be listed, which the loop
        // condition allows for.
        File[] files = new File(AppUtils.FOLDER_NAME).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Sends one touch event to view with a pointer at each (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // Pointers are consecutive (x, y) pairs, so touch(v, a, 10, 20, 30, 40) sends two pointers
        // with ids 0 and 1, and an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // dispatchTouchEvent delivers the event synchronously, so the view has acted on it by the
        // time touch returns.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private BlurActivity activity;
    private String path;
    private Bitmap photo;

    @Before
    public void openPhoto() throws Exception {
        clearSaved();
        path = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png")).getPath();
        // This is the reference the tests compare the editor's layers and saved files with, loaded
        // through ResizeImage at width 320.
        photo = new ResizeImage(RuntimeEnvironment.getApplication()).getBitmap(path, 320);
        activity = open(path);
        // The blurred layer may get its bitmap after setup returns. The loop waits up to 500
        // rounds of 10 ms (about 5 s), running queued main-thread work each round, and carries on
        // silently if the bitmap never arrives.
        for (int i = 0; i < 500 && shown(R.id.blur_image) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private BlurActivity open(String file) {
        // The editor takes the picture's path as an extra keyed by the image string resource.
        Intent intent = new Intent().putExtra(RuntimeEnvironment.getApplication().getString(R.string.image), file);
        return Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
    }

    private Bitmap shown(int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives null while the view has no drawable yet.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Drags a finger across the photo along its row y (the photo shows unscaled, centred in the view). */
    private void wipe(float y) {
        View top = activity.findViewById(R.id.blur_image1);
        // The offset of 40 maps photo row y to view row y + 40, so wipe(60) drags along view row
        // 100. The finger goes down at x 40 and makes 12 moves from 60 to 280, which covers the
        // columns 100–219 that distance checks.
        touch(top, MotionEvent.ACTION_DOWN, 40, y + 40);
        for (int x = 60; x <= 280; x += 20) {
            touch(top, MotionEvent.ACTION_MOVE, x, y + 40);
        }
        touch(top, MotionEvent.ACTION_UP, 280, y + 40);
    }

    private Bitmap save() {
        activity.findViewById(R.id.rvSave).performClick();
        File[] saved = new File(AppUtils.FOLDER_NAME).listFiles();
        // Exactly one file must exist here, which holds only because setup emptied the folder.
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    /** The mean difference in red between a and b along row y, x from 100 to 220. */
    private static int distance(Bitmap a, Bitmap b, int y) {
        int sum = 0;
        for (int x = 100; x < 220; x++) {
            // Only red is compared because the photo is black and white. Sharp stripes of 0 and
            // 255 against a mid-grey blur differ by roughly 127, while the thresholds of 20 and 30
            // leave room for JPEG loss.
            sum += Math.abs((a.getPixel(x, y) >> 16 & 0xff) - (b.getPixel(x, y) >> 16 & 0xff));
        }
        // This is integer division over 120 columns: a total of 2400 gives 20, which fails a check
        // of < 20.
        return sum / 120;
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-thread work that the click posted before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePhotoSharpOverItsBlurredCopy() {
        // The background must equal a radius-70 blur of the photo pixel for pixel, and the top
        // layer must equal the sharp photo.
        assertTrue(shown(R.id.blur_image).sameAs(BlurFilter.fastblur(photo, 70)));
        assertTrue(shown(R.id.blur_image1).sameAs(photo));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFileThatIsNoPictureClosesTheEditor() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        BlurActivity editor = open(text.getPath());
        assertEquals(activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void wipeThenSaveBlursTheWipedBackgroundOnly() {
        wipe(60);
        Bitmap saved = save();
        // Saving is expected to open My creations next.
        assertEquals(ViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(320, saved.getWidth());
        // Row 60 was wiped, so the saved picture shows the blurred background there. Row 200 was
        // never touched and stays sharp.
        assertTrue(distance(saved, BlurFilter.fastblur(photo, 70), 60) < 30);
        assertTrue(distance(saved, photo, 200) < 20);
    }

    @Test
    public void brushSeekBarSetsTheStrokeWidth() {
        activity.findViewById(R.id.brushLayout).performClick();
        SeekBar brush = activity.findViewById(R.id.brushsize_seekbar);
        // At progress 0 the stroke is narrow: the wipe along row 40 must not reach row 70. At
        // progress 70 the wipe along row 160 must blur row 190, 30 rows away.
        brush.setProgress(0);
        wipe(40);
        brush.setProgress(70);
        wipe(160);
        Bitmap saved = save();
        assertTrue(distance(saved, photo, 70) < 20);
        assertTrue(distance(saved, BlurFilter.fastblur(photo, 70), 190) < 30);
    }

    @Test
    public void blurSeekBarReblursTheBackgroundOnRelease() throws Exception {
        activity.findViewById(R.id.blurLayout).performClick();
        SeekBar blur = activity.findViewById(R.id.blur_seekbar);
        blur.setProgress(2);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // lifting a finger would.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        Bitmap expected = BlurFilter.fastblur(photo, 2);
        View top = activity.findViewById(R.id.blur_image1);
        // Waits up to 500 rounds of 10 ms for the background to match a radius-2 blur, tapping the
        // top layer's corner each round.
        for (int i = 0; i < 500 && !shown(R.id.blur_image).sameAs(expected); i++) {
            Thread.sleep(10);
            touch(top, MotionEvent.ACTION_DOWN, 0, 0);
            touch(top, MotionEvent.ACTION_UP, 0, 0);
        }
        assertTrue(shown(R.id.blur_image).sameAs(expected));
    }

    @Test
    public void undoBringsTheSharpPhotoBack() {
        wipe(60);
        // After undo, a second wipe over the same row must bring the sharp pixels back, so the
        // saved row 60 matches the photo.
        activity.findViewById(R.id.undoLayout).performClick();
        wipe(60);
        assertTrue(distance(save(), photo, 60) < 20);
    }

    @Test
    public void zoomMovesBothLayersAlike() {
        activity.findViewById(R.id.zoomLayout).performClick();
        View top = activity.findViewById(R.id.blur_image1);
        touch(top, MotionEvent.ACTION_DOWN, 140, 160);
        // The second finger goes down at (180, 160), giving span 40 and midpoint (160, 160). The
        // move spreads the fingers to 120 and 200, span 80 around the same midpoint, which is a
        // zoom of 2 about x 160.
        touch(top, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 160, 180, 160);
        touch(top, MotionEvent.ACTION_MOVE, 120, 160, 200, 160);
        touch(top, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 160, 200, 160);
        // Once the second finger has lifted, the expected values count only the drag from (120,
        // 160) to (130, 170), which is 10 right and 10 down.
        touch(top, MotionEvent.ACTION_MOVE, 120, 160);
        touch(top, MotionEvent.ACTION_MOVE, 130, 170);
        touch(top, MotionEvent.ACTION_UP, 130, 170);
        float[] values = new float[9];
        ((ImageView) top).getImageMatrix().getValues(values);
        assertEquals(2, values[Matrix.MSCALE_X], 0.001);
        // From an unscaled, unshifted start, scaling by 2 about x 160 moves the origin to 160 −
        // 2·160 = −160, and the drag adds 10, giving −150.
        assertEquals(160 - 2 * 160 + 10, values[Matrix.MTRANS_X], 0.001);
        // The background must carry the same matrix, so the two layers stay aligned.
        assertEquals(((ImageView) top).getImageMatrix(), ((ImageView) activity.findViewById(R.id.blur_image)).getImageMatrix());
    }

    @Test
    public void resetReloadsTheOriginalPhoto() {
        wipe(60);
        activity.findViewById(R.id.resetLayout).performClick();
        // Reset asks first; once confirmed, the wiped row 60 must be sharp again in the saved
        // file.
        confirm();
        assertTrue(distance(save(), photo, 60) < 20);
    }

    @Test
    public void shareSendsTheSavedPicture() {
        activity.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is read as a plain file and must hold the 320-wide picture.
        assertEquals(320, BitmapFactory.decodeFile(stream.getPath()).getWidth());
    }

    @Test
    public void backAsksThenCloses() {
        activity.onBackPressed();
        // Back on its own only asks; the editor finishes only after the positive button is
        // clicked.
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());
    }
}
