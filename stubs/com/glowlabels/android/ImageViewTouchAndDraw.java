// Stand-in for the glowlabels ImageViewTouchAndDraw view (not served here): in IMAGE mode touches
// zoom and drag the image; in DRAW mode they are left to the activity's own listener.
package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouch {

    public enum TouchMode { IMAGE, DRAW }

    private TouchMode mode = TouchMode.IMAGE;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mode == TouchMode.IMAGE && super.onTouchEvent(event);
    }
}
