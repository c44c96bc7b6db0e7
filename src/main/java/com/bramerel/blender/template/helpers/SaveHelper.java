/*
 * Writes the bitmap at once, or, when the storage permission is missing, after the activity
 * forwards the permission result here. The bitmap waiting for that answer is kept in pending.
 * pending is cleared before any write, so a repeated result cannot save twice. The constructor
 * casts the activity to the listener, so the activity must implement the interface or construction
 * throws.
 */
package com.bramerel.blender.template.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bramerel.blender.template.R;

import java.io.File;
import java.io.IOException;

/**
 * Saves a picture as a JPEG under Pictures/&lt;app name&gt;/ and makes it known to the media
 * store, asking for the storage permission first when it is not held. The activity hears how it
 * went through ISaveHelperInterface.
 */
public class SaveHelper {

    public interface ISaveHelperInterface {
        void saveStart();

        void saveFinish();

        void saveFailed();
    }

    /**
     * The activity must forward results under this code, because results with any other code are
     * ignored.
     */
    static final int SAVE_PERMISSION_REQUEST = 1101;

    private final Activity activity;
    private final ISaveHelperInterface listener;
    private Bitmap pending;

    public SaveHelper(Activity activity) {
        this.activity = activity;
        this.listener = (ISaveHelperInterface) activity;
    }

    public void save(Bitmap bitmap) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            write(bitmap);
        } else {
            pending = bitmap;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != SAVE_PERMISSION_REQUEST || pending == null) {
            return;
        }
        Bitmap bitmap = pending;
        pending = null;
        // An empty result array, as when the request is cancelled, counts as a denial and reports
        // a failure.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            write(bitmap);
        } else {
            listener.saveFailed();
        }
    }

    private void write(Bitmap bitmap) {
        listener.saveStart();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        File file = new File(folder, "IMAGE_" + System.currentTimeMillis() + ".jpg");
        // If a file with that millisecond name already exists, names ending in _1, _2 and so on
        // are tried until one is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, "IMAGE_" + System.currentTimeMillis() + "_" + i + ".jpg");
        }
        folder.mkdirs();
        try {
            Helper.writeJpeg(bitmap, file);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever partial file the failed write left behind before the failure is
            // reported.
            file.delete();
            listener.saveFailed();
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        listener.saveFinish();
    }
}
