package com.bramerel.blender.template.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bramerel.blender.template.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {

    /**
     * Deletes the file at path and drops it from the media store; an empty path does nothing.
     */
    public static void deleteImageFile(Context context, String path) {
        // A null path is skipped as well.
        if (path == null || path.equals("")) {
            return;
        }
        File file = new File(path);
        file.delete();
        // The media store entry is dropped even when the file was already gone.
        MainActivity.deleteFileFromMediaStore(context.getContentResolver(), file);
    }

    /**
     * Writes the bitmap to file as a JPEG; a null bitmap or a failed write throws.
     */
    public static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        // The stream closes on failure too; the file already exists and may be empty, so callers
        // delete it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("The picture could not be written");
            }
        }
    }
}
