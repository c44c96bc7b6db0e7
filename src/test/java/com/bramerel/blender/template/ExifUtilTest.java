/*
 * Writes a small marked JPEG and stamps an orientation tag into it with ExifInterface. Its path
 * goes to ExifUtil together with a fresh marked bitmap. Where the red corner pixel lands shows
 * which turn or mirror was applied. The unchanged cases are checked by object identity.
 */
package com.bramerel.blender.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.bramerel.blender.template.helpers.ExifUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A 4 x 2 bitmap, red at its top-left pixel, white elsewhere. */
    private static Bitmap marked() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.RED);
        return bitmap;
    }

    /**
     * Only the tag in this file matters, because the pixels that get turned belong to the bitmap
     * the caller passes.
     */
    private String jpegWithOrientation(int orientation) throws Exception {
        File file = new File(context.getCacheDir(), "exif" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            marked().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void turnsTheBitmapUprightAsTheFileSays() throws Exception {
        // Turning 4 x 2 by 90 degrees gives 2 x 4, and the top-left pixel moves to the top-right,
        // (1, 0).
        Bitmap turned = ExifUtil.rotateBitmap(context, jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_90), marked());
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(1, 0));

        // 180 degrees sends (0, 0) to the opposite corner (3, 1). 270 sends it to (0, 3), the
        // bottom-left of the 2 x 4 result. A horizontal mirror sends it to (3, 0).
        Bitmap half = ExifUtil.rotateBitmap(context, jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_180), marked());
        assertEquals(Color.RED, half.getPixel(3, 1));

        Bitmap back = ExifUtil.rotateBitmap(context, jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_270), marked());
        assertEquals(Color.RED, back.getPixel(0, 3));

        Bitmap mirrored = ExifUtil.rotateBitmap(context, jpegWithOrientation(ExifInterface.ORIENTATION_FLIP_HORIZONTAL), marked());
        assertEquals(Color.RED, mirrored.getPixel(3, 0));
    }

    @Test
    public void leavesTheBitmapWhenTheFileIsUprightOrUnreadable() throws Exception {
        Bitmap bitmap = marked();
        // The very same object comes back both for a normal tag and for a path that cannot be
        // opened.
        assertSame(bitmap, ExifUtil.rotateBitmap(context, jpegWithOrientation(ExifInterface.ORIENTATION_NORMAL), bitmap));
        assertSame(bitmap, ExifUtil.rotateBitmap(context, "/no/such/photo.jpg", bitmap));
    }
}
