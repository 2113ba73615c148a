/*
 * Checks the two image helpers: BlurFilter.fastblur on a black-to-white edge, and
 * ResizeImage.getBitmap on a wide JPEG.
 */
package com.elnebex.blurimagebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elnebex.blurimagebackground.utils.BlurFilter;
import com.elnebex.blurimagebackground.utils.ResizeImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void blurSmoothsAnEdgeOnlyNearIt() {
        Bitmap edge = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        // With radius 5, each output pixel averages an 11-pixel window with clamped edges. At x 20
        // the window 15–25 holds 6 white pixels, so 6·255/11 = 139; at x 17 only 20–22 are white,
        // giving 69; at x 14 and x 39 the whole window is one colour. All rows are equal, so the
        // column pass keeps these values even in rows 0 and 19.
        Bitmap blurred = BlurFilter.fastblur(edge, 5);
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // The source is still white at the edge, so fastblur left it unchanged.
        assertEquals(Color.WHITE, edge.getPixel(20, 10));
        for (int y : new int[]{0, 10, 19}) {
            assertEquals(Color.BLACK, blurred.getPixel(0, y));
            assertEquals(Color.BLACK, blurred.getPixel(14, y));
            assertEquals(Color.WHITE, blurred.getPixel(39, y));
            int grey = blurred.getPixel(20, y);
            assertEquals(0xff, Color.alpha(grey));
            assertTrue(Color.red(grey) > 100 && Color.red(grey) < 180);
            assertTrue(Color.red(blurred.getPixel(17, y)) < Color.red(grey));
        }
    }

    @Test
    public void resizeKeepsTheAspectRatioOfALargePicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bitmap resized = new ResizeImage(RuntimeEnvironment.getApplication()).getBitmap(file.getPath(), 320);
        // Scaling 1000×500 to width 320 keeps the 2:1 ratio, so the height is 160.
        assertEquals(320, resized.getWidth());
        assertEquals(160, resized.getHeight());
    }
}
