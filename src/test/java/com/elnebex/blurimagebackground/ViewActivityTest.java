/*
 * Tests the My creations grid. Pictures saved with ScanFile into the save folder must each get a
 * grid cell, open full size in SaveActivity and be re-listed when that activity returns. An empty
 * or unlistable folder must show the no-creations view. Each test starts from an emptied folder.
 */
package com.elnebex.blurimagebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.elnebex.blurimagebackground.utils.AppUtils;
import com.elnebex.blurimagebackground.utils.ScanFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    @Before
    public void clear() {
        BlurActivityTest.clearSaved();
    }

    private static String savePicture(int width, int height) throws Exception {
        // File names come from currentTimeMillis, so two saves in the same millisecond would write
        // the same file. Waiting 2 ms keeps the names apart and the count right.
        Thread.sleep(2);
        return new ScanFile().saveImageSdcard(RuntimeEnvironment.getApplication(), AppUtils.FOLDER_NAME, 90,
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void gridShowsEachSavedPictureAndOpensItFullSize() throws Exception {
        savePicture(64, 48);
        savePicture(30, 90);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gvHorizontalList);
        assertEquals(2, grid.getAdapter().getCount());
        // getView with no view to reuse must give an ImageView showing a bitmap.
        assertTrue(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable() instanceof BitmapDrawable);

        // Clicks position 1 without a view; the intent this starts is then used to build
        // SaveActivity directly.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SaveActivity full = Robolectric.buildActivity(SaveActivity.class, opened).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        // The full-size view must show the picture at the activity's second listed path, so
        // arrPath follows grid order.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(activity.arrPath.get(1))));

        savePicture(10, 10);
        // A third picture saved while SaveActivity was open must appear once it returns, even when
        // it returns cancelled.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void withNoSavedPicturesSaysSo() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNocreation).getVisibility());
        assertEquals(activity.getString(R.string.there_are_no_saved_pictures), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withASaveFolderThatCannotBeListedSaysThereAreNoPictures() throws Exception {
        // Root lists any folder whatever its mode, so the folder is linked to one the kernel refuses to list.
        File folder = new File(AppUtils.FOLDER_NAME);
        // delete removes the folder only when it is empty, which clear ensures; createSymbolicLink
        // fails if the folder is still there.
        folder.delete();
        Files.createSymbolicLink(folder.toPath(), Paths.get("/proc/1/fdinfo"));
        try {
            ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llNocreation).getVisibility());
        } finally {
            // Deleting the link removes only the link, not the folder it points to.
            folder.delete();
        }
    }

    @Test
    public void backOpensLaunchActivity() {
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the layout's root is taken to be the back control.
        screen.getChildAt(0).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
