/*
 * Supplies a GridView with one ImageView cell per file path in the list. Cells are created or
 * recycled in getView, and each is filled with a bitmap decoded from disk at a fixed 200-pixel
 * width through ResizeImage. getItem returns the path string, and the item id is simply the
 * position.
 */
package com.elnebex.blurimagebackground;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnebex.blurimagebackground.utils.ResizeImage;

import java.util.ArrayList;

/** The grid of "My creations": a thumbnail of each saved picture. */
public class HorizontalImageAdapter extends BaseAdapter {

    private static final int THUMBNAIL_WIDTH = 200;
    private final Context context;
    private final ArrayList<String> paths;

    public HorizontalImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Cells fill the column width and are 100 pixels tall (200 / 2); center-crop trims the
            // 200-wide thumbnail to fit that box.
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, THUMBNAIL_WIDTH / 2));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The file is decoded again on every bind, recycled cells included; a null result for a
        // non-picture file leaves the cell empty.
        imageView.setImageBitmap(new ResizeImage(context).getBitmap(paths.get(position), THUMBNAIL_WIDTH));
        return imageView;
    }
}
