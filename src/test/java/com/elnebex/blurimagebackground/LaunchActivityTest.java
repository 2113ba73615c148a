/*
 * Tests the picture-source screen. Picking from the gallery or the camera must end in a started
 * BlurActivity whose image extra names a readable file, and the other tiles open My creations, the
 * store search or an exit dialog. launch builds the activity with or without storage permission
 * and keeps the controller so a test can recreate it; editedPath pops the next started activity
 * and reads the editor's path from it. Results arrive either through receiveResult, which matches
 * them to the intent started for result, or through direct calls to onActivityResult.
 */
package com.elnebex.blurimagebackground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ActivityController<LaunchActivity> controller;

    private LaunchActivity launch(boolean permitted) {
        if (permitted) {
            // Granting before the activity is built means it already holds the permissions during
            // setup.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        return controller.get();
    }

    private static String editedPath(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlurActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(activity.getString(R.string.image));
    }

    @Test
    public void galleryPicksAPhotoAndOpensTheEditor() throws Exception {
        LaunchActivity activity = launch(true);
        activity.findViewById(R.id.llSecound).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        assertEquals(3111, picker.requestCode);

        File file = BlurActivityTest.writePhoto(new File(activity.getCacheDir(), "gallery.png"));
        byte[] photo = Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the photo's bytes for this content URI, as a gallery
        // provider would. The byte stream can be read only once.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The editor's file must hold the picked bytes unchanged, so the bytes must be copied, not
        // re-encoded.
        assertArrayEquals(photo, Files.readAllBytes(new File(editedPath(activity)).toPath()));
        // A progress dialog must have been shown and must be closed by now.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryWithoutPermissionAsksThenPicks() {
        LaunchActivity activity = launch(false);
        // Setup may already have started activities; clearing them lets the null check below see
        // only the effect of the click.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.llSecound).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The grant is made in the shadow before the callback, so any check inside the callback
        // sees the permissions held. 100 must match the request code the activity asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private Uri takePhoto(LaunchActivity activity) throws Exception {
        activity.findViewById(R.id.llFirstIner).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(4222, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing the striped photo to the output URI's path.
        BlurActivityTest.writePhoto(new File(output.getPath()));
        return output;
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        LaunchActivity activity = launch(false);
        Uri output = takePhoto(activity);
        // A camera result comes with no data intent, so the activity has to use the output path it
        // chose itself.
        activity.onActivityResult(4222, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), editedPath(activity));
    }

    @Test
    public void cameraPhotoOpensTheEditorAfterARestart() throws Exception {
        Uri output = takePhoto(launch(false));
        // recreate destroys this instance and builds a new one from its saved state. The result
        // then reaches the new instance, which must still know the output path.
        LaunchActivity restarted = controller.recreate().get();
        restarted.onActivityResult(4222, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), editedPath(restarted));
    }

    @Test
    public void otherTilesOpenMyCreationsAndTheMarket() {
        LaunchActivity activity = launch(true);
        activity.findViewById(R.id.llThrd).performClick();
        assertEquals(ViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.llForth, R.id.imgGetMore}) {
            activity.findViewById(id).performClick();
            // Both the fourth tile and Get more open the store search for the publisher name held
            // in Utils.
            assertEquals("market://search?q=pub:" + Utils.DEV_ACC_NAME, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void backAsksThenExits() {
        LaunchActivity activity = launch(true);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.are_you_want_to_exit_app_), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the test checks that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePictureShowsTheError() {
        LaunchActivity activity = launch(true);
        activity.findViewById(R.id.llSecound).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File missing = new File(activity.getCacheDir(), "missing.jpg");
        // The file URI points at a file that was never written, so it cannot be read.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(missing.getPath()));
        // After the error toast naming the path, the next started activity must be a GET_CONTENT
        // picker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
