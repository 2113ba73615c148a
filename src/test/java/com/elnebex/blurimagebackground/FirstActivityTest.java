/*
 * Checks the entry screen. The package manager's launch intent must resolve to FirstActivity,
 * which requests storage permission, has its screen drawn to a PNG, and whose Start button opens
 * LaunchActivity and finishes it. The second test clicks each remaining button and checks the
 * ACTION_VIEW URI it starts.
 */
package com.elnebex.blurimagebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** The app's start: the manifest's launcher activity comes up with its screen (drawn to target/first-screen.png). */
    @Test
    public void startsFromLauncherAndStartOpensLaunchActivity() throws Exception {
        // Resolving the launch intent through the package manager tests the manifest's launcher
        // entry rather than naming the class directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof FirstActivity);
        View screen = activity.getWindow().getDecorView();
        // The shot takes the decor view's laid-out size. The PNG path is relative to the working
        // directory, so a target folder must exist there.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherButtonsOpenTheMarketAndThePolicy() {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        int[] ids = {R.id.imgGetMore, R.id.tvPolicy, R.id.imgApp1, R.id.imgApp2, R.id.imgApp3};
        String[] uris = {"market://search?q=pub:" + Utils.DEV_ACC_NAME, Utils.Privacy_policy,
                "market://details?id=com.elnebex.photocollage", "market://details?id=com.elnebex.photoframes",
                "market://details?id=com.elnebex.photoeditor"};
        // ids and uris are paired by index, so a new button needs its URI at the same position.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }
    }
}
