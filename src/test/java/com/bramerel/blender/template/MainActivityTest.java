/*
 * Drives MainActivity under Robolectric from picking a photo, through cropping, to opening the
 * editor. The Photos provider is registered under the MediaStore authority, so the gallery lists
 * one written photo. pickFromGallery runs GalleryActivity with the pick intent, feeds its result
 * back and presses a crop dialog button. Other tests cover the storage permission flow, the return
 * from app settings in SplashActivity and GalleryActivity, and the back key with and without
 * pictures, with AsyncTask queuing used to hold back deletion.
 */
package com.bramerel.blender.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.blender.template.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The host's MediaStore: one photo, the file the test wrote.
     */
    public static class Photos extends ContentProvider {
        /**
         * Static so the test can set the photo's path before the provider is built; query reads
         * it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    /**
     * FileProvider keeps its roots in a static cache, while each Robolectric test has folders of
     * its own.
     */
    static void forgetFileProviderRoots() throws Exception {
        // The private static field is reached by reflection and emptied.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes the parent of Pictures the external storage root, so public Pictures paths fall
        // inside it.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // The one photo is photo() saved as a JPEG in the app cache, and Photos reports its path.
        Photos.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg").getPath();
        try (OutputStream out = new FileOutputStream(Photos.path)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Registers Photos under the MediaStore authority, so media queries from the app reach it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** 200 x 100: green, with a red band on the left and a blue one on the right, 50 each. */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // Columns 0 to 49 turn red and columns 150 to 199 turn blue, leaving 50 to 149 green.
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.RED);
                bitmap.setPixel(199 - x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    private void click(int id) {
        SystemClock.sleep(1500);
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the crop dialog is showing, then presses its button and idles again.
     */
    private void crop(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the slot's chooser, taps its gallery button and checks that GalleryActivity was
     * started for a result. The gallery is then built from that intent. Tapping grid cell 0, the
     * one photo, finishes it, and its result code and intent go back to main before the crop
     * button is pressed.
     */
    private void pickFromGallery(int slot, int cropButton) {
        click(slot == 1 ? R.id.add_image_1 : R.id.add_image_2);
        click(slot == 1 ? R.id.gallery_btn_1 : R.id.gallery_btn_2);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(gallery.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        crop(cropButton);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void galleryPhotoGoesThroughTheSquareCropIntoSlotOne() {
        pickFromGallery(1, R.id.done_crop_btn);

        assertTrue(main.picture1added);
        Bitmap slot = shown((ImageView) main.findViewById(R.id.image_1_preview));
        int side = SplashActivity.CROPPED_DIMENSION;
        assertEquals(side, slot.getWidth());
        assertEquals(side, slot.getHeight());
        // The centred square of the photo: green from edge to edge.
        for (int x : new int[]{side / 10, side / 2, side * 9 / 10}) {
            assertTrue(isGreen(slot.getPixel(x, side / 2)));
        }
        // With only one slot filled, the next button stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.image_picker_next).getVisibility());
    }

    @Test
    public void cameraPhotoFillsSlotTwoAndNextOpensTheEditorWithBothCrops() throws Exception {
        pickFromGallery(1, R.id.done_crop_btn);
        click(R.id.add_image_2);
        click(R.id.camera_btn_2);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera target is a content URI, and the test writes the photo there as a camera
        // would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // RESULT_OK comes with no data intent, so the crop must come from what was written to the
        // output URI.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(R.id.done_crop_btn);

        assertTrue(main.picture2added);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_picker_next).getVisibility());
        click(R.id.image_picker_next);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Both crops handed to the editor are the very bitmaps shown in the slots.
        assertSame(shown((ImageView) main.findViewById(R.id.image_1_preview)), Constants.getInstance().cropImage1);
        assertSame(shown((ImageView) main.findViewById(R.id.image_2_preview)), Constants.getInstance().cropImage2);
    }

    @Test
    public void cancelInTheCropLeavesTheSlotAsItWas() {
        pickFromGallery(2, R.id.cancel_crop_btn);

        assertFalse(main.picture2added);
        // The untouched slot still shows a bitmap whose corner is rgb(0xBD, 0xBD, 0xBD).
        assertEquals(Color.rgb(0xBD, 0xBD, 0xBD), shown((ImageView) main.findViewById(R.id.image_2_preview)).getPixel(0, 0));
    }

    @Test
    public void deniedStoragePermissionAsksAgainOrSendsToSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        click(R.id.add_image_1);
        click(R.id.gallery_btn_1);
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // Takes the started activity off the queue so later checks see only new starts.
        shadowOf(main).getNextStartedActivity();

        // When a rationale may be shown, a denial brings up the storage explanation dialog.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{-1});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_storage), shadowOf(rationale).getMessage());

        // When no rationale may be shown, a denial brings up a dialog whose positive button opens
        // this app's settings page for a result.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{-1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_storage_permission), shadowOf(settings).getMessage());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent appSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // Granted there: coming back opens the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Even with RESULT_CANCELED the permission is checked again, and because it is now granted
        // the gallery opens.
        shadowOf(main).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A grant, 0, opens the gallery straight away.
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{0});
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnFromSettingsReportsTheRequestedPermissionInBothBaseScreens() {
        final StringBuilder told = new StringBuilder();
        MasterActivity.IPermissionInterface listener = new MasterActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                told.append("allowed ");
            }

            @Override
            public void permissionDenied() {
                told.append("denied ");
            }
        };
        String camera = Manifest.permission.CAMERA;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Both screens ask for the camera under request code 9 with empty texts, so a later result
        // for code 9 reports to the listener.
        splash.checkPermision(camera, 9, "", "", listener);
        gallery.checkPermision(camera, 9, "", "", listener);
        // Storage is granted, the camera is not.
        splash.onActivityResult(9, Activity.RESULT_CANCELED, null);
        gallery.onActivityResult(9, Activity.RESULT_CANCELED, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        splash.onActivityResult(9, Activity.RESULT_CANCELED, null);
        gallery.onActivityResult(9, Activity.RESULT_CANCELED, null);
        // Each screen reports denied while the camera is refused and allowed once it is granted,
        // in call order.
        assertEquals("denied denied allowed allowed ", told.toString());
    }

    @Test
    public void backLeavesAtOnceWithNoPicturesAndAsksFirstWithSome() {
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickFromGallery(1, R.id.done_crop_btn);
        // Set to 1 beforehand so the check after No proves the dialog reset it to 0.
        MainActivity.DIALOG_RESPONSE = 1;
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
        assertFalse(main.isFinishing());
        assertEquals(0, MainActivity.DIALOG_RESPONSE);

        List<Runnable> deletion = new ArrayList<>();
        // Deletion tasks are queued, so the screen stays open until the test runs the first one.
        ShadowPausedAsyncTask.overrideExecutor(deletion::add);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen waits for the pictures to go.
        assertFalse(main.isFinishing());
        deletion.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * The limits are loose so a green pixel still passes after JPEG coding and crop scaling.
     */
    static boolean isGreen(int pixel) {
        return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
