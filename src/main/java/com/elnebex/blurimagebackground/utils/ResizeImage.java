/*
 * Decodes a picture file in two passes: first only its bounds, then a subsampled decode that is
 * scaled to the exact requested width.
 */
package com.elnebex.blurimagebackground.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResizeImage {

    public ResizeImage(Context context) {
    }

    /** The picture at path scaled to the given width, keeping its aspect ratio; null if it is no picture. */
    public Bitmap getBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds stay unset when the file cannot be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // For example, 1000x750 at width 200 gives round(750*200/1000) = 150; max keeps very wide
        // pictures at least 1 pixel tall.
        int height = Math.max(1, Math.round((float) options.outHeight * width / options.outWidth));
        options.inJustDecodeBounds = false;
        // 1000 / 200 = 5, which the decoder rounds down to 4, decoding 250 pixels wide before the
        // final scale.
        options.inSampleSize = Math.max(1, options.outWidth / width);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
