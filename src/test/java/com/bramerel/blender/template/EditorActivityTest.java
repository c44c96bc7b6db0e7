/*
 * Drives EditorActivity under Robolectric with two solid 100 x 100 crops placed in Constants, the
 * way MainActivity hands them over. Each test taps views through click, which runs the main looper
 * afterwards. Results are read back from the blended image view, the files under Pictures/Photo
 * Blender, the started intents, toasts and MainActivity's static return flag. Colours are compared
 * per byte with a tolerance of 2, so rounding in the blend and JPEG coding do not fail the checks.
 */
package com.bramerel.blender.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.blender.template.adapters.ItemsAdapterRecycle;
import com.bramerel.blender.template.customComponents.CustomDialog;
import com.bramerel.blender.template.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static final int ONE = Color.rgb(100, 50, 20), TWO = Color.rgb(80, 60, 40);

    private File folder;
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's cached roots so the share URI resolves against this test's own
        // cache folder.
        MainActivityTest.forgetFileProviderRoots();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes the parent of Pictures the external storage root, so the public Pictures path
        // falls inside it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // The folder name matches the app name that SaveHelper saves under.
        folder = new File(pictures, "Photo Blender");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Constants.getInstance().cropImage1 = solid(ONE);
        Constants.getInstance().cropImage2 = solid(TWO);
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // Runs whatever the editor posted while starting, so the blended image is in place before
        // a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Returns the centre pixel of the bitmap on screen after checking that it was drawn at the
     * cropped side length.
     */
    private int blendPixel() {
        Bitmap blend = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view_for_blending)).getDrawable()).getBitmap();
        assertEquals(SplashActivity.CROPPED_DIMENSION, blend.getWidth());
        return blend.getPixel(blend.getWidth() / 2, blend.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        // Shifts of 0, 8, 16 and 24 compare blue, green, red and alpha in turn, each within 2. The
        // failure message shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 0xFF, (actual >>> shift) & 0xFF, 2);
        }
    }

    private void click(int id) {
        // Moves the clock 1.5 s forward before each tap, then runs the looper so whatever the tap
        // posted is done.
        SystemClock.sleep(1500);
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAddBlendOfTheTwoCropsAtAlpha135() {
        // Worked: a is about 0.529, so 100 + 80a, 50 + 60a and 20 + 40a round to rgb(142, 82, 41).
        float a = 135 / 255f;
        assertColor(Color.rgb(Math.round(100 + 80 * a), Math.round(50 + 60 * a), Math.round(20 + 40 * a)), blendPixel());
    }

    @Test
    public void prevAndNextCycleTheSevenModesAndWrapAtBothEnds() {
        // Prev from mode 0 wraps to the last mode, 6.
        click(R.id.fx_prev_button);
        assertEquals(6, editor.currentFx);
        float a = 135 / 255f;
        // SRC_ATOP: the second crop at alpha 135 over the first.
        assertColor(Color.rgb(Math.round(80 * a + 100 * (1 - a)), Math.round(60 * a + 50 * (1 - a)),
                Math.round(40 * a + 20 * (1 - a))), blendPixel());

        click(R.id.fx_next_button);
        assertEquals(0, editor.currentFx);
        // Six taps step from 0 to 6, and the seventh next then wraps back to 0.
        for (int i = 0; i < 6; i++) {
            click(R.id.fx_next_button);
        }
        assertEquals(6, editor.currentFx);
        click(R.id.fx_next_button);
        assertEquals(0, editor.currentFx);
    }

    @Test
    public void aThumbnailTapLaysItsFrameAndTheFirstClearsIt() {
        // Ad slots sit at list positions 3 and 9 and hold empty placeholder items, so the
        // thumbnails are shifted past them.
        assertEquals(Arrays.asList(3, 9), editor.nativePosition);
        assertTrue(editor.mData.get(3) instanceof ItemsAdapterRecycle.EmptyItem);
        assertTrue(editor.mData.get(9) instanceof ItemsAdapterRecycle.EmptyItem);
        RecyclerView strip = editor.findViewById(R.id.image_list_recycler);
        ImageView frame = editor.findViewById(R.id.image_view_for_frame);

        // Position 4 is the thumbnail just past the ad slot at 3: frame_s3, so frame3 is laid.
        strip.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.list_item_image).performClick();
        Bitmap laid = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        Bitmap frame3 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame3);
        // The corner of the laid frame matches the frame3 drawable, while its centre is
        // transparent so the blend shows through.
        assertEquals(frame3.getPixel(2, 2), laid.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, laid.getPixel(laid.getWidth() / 2, laid.getHeight() / 2));

        // Position 0 is the first thumbnail, and tapping it removes the frame drawable.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_image).performClick();
        assertNull(frame.getDrawable());
    }

    @Test
    public void saveWritesTheComposedJpegAndBackThenLeavesAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save);

        // Exactly one file must be there, so the save ran once.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG's centre equals the on-screen blend within tolerance, so the file holds the
        // composed picture.
        assertColor(blendPixel(), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());

        // The flag is cleared first so the later check proves this tap set it. After a save, back
        // closes without asking.
        MainActivity.RETURN_INTENT_FROM_EDITOR = false;
        click(R.id.button_back);
        assertTrue(editor.isFinishing());
        assertTrue(MainActivity.RETURN_INTENT_FROM_EDITOR);
    }

    @Test
    public void saveAsksForStorageAndWritesOnlyOnceItIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // -1 is PERMISSION_DENIED, so nothing is written and no toast appears.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertFalse(folder.exists() && folder.listFiles().length > 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A fresh editor is used for the granted case, reusing the request code and permission
        // recorded from the first one. 0 is PERMISSION_GRANTED.
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        click(R.id.button_save);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(1, folder.listFiles().length);
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheChooserWithTheImageAndTheStoreLink() throws Exception {
        click(R.id.button_share);

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditorActivity.SHARE_REQUEST_CODE, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(editor.getString(R.string.title), started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The text is the message, a space, then the store link with the package name appended to
        // it.
        assertEquals(editor.getString(R.string.message) + " https://play.google.com/store/apps/details?id="
                + editor.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(editor.getPackageName() + ".provider", image.getAuthority());
        // Reads the image back through the content resolver, which FileProvider serves from the
        // cache file.
        try (InputStream in = editor.getContentResolver().openInputStream(image)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertColor(blendPixel(), shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));
        }
    }

    @Test
    public void backWithoutSavingAsksAndYesReturnsToAnEmptiedMainActivity() {
        // A MainActivity with both pictures and a visible next button is sent to the background,
        // as it is while the editor is on top.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.picture1added = true;
        main.picture2added = true;
        main.activateNextButton();
        mainController.pause().stop();

        List<Runnable> deletion = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the test decides when the cropped files are
        // deleted.
        ShadowPausedAsyncTask.overrideExecutor(deletion::add);
        click(R.id.button_back);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen waits for the cropped files to go.
        assertFalse(editor.isFinishing());
        deletion.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        // Bringing MainActivity back shows both slots emptied and the next button hidden again.
        mainController.restart().resume();
        assertFalse(main.picture1added || main.picture2added);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.image_picker_next).getVisibility());
    }
}
