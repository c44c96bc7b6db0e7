package com.bramerel.blender.template.helpers;

import android.content.Context;

import com.bramerel.blender.template.MainActivity;

import java.io.File;

public class Helper {

    /**
     * Deletes the file at path and drops it from the media store; an empty path does nothing.
     */
    public static void deleteImageFile(Context context, String path) {
        if (path == null || path.equals("")) {
            return;
        }
        File file = new File(path);
        file.delete();
        MainActivity.deleteFileFromMediaStore(context.getContentResolver(), file);
    }
}
