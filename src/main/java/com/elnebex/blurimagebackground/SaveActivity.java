/*
 * Reads a position and a list of file paths from the starting Intent, both under keys taken from
 * string resources. It then shows the picture at that position in a plain full-screen ImageView.
 */
package com.elnebex.blurimagebackground;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one saved picture of "My creations" full size. */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0, the first path, when no position extra was sent.
        int pos = getIntent().getIntExtra(getString(R.string.pos), 0);
        String path = getIntent().getStringArrayListExtra(getString(R.string.filearray)).get(pos);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        setContentView(imageView);
    }
}
