package com.bramerel.blender.template.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bramerel.blender.template.EditorActivity;
import com.bramerel.blender.template.helpers.Helper;

import java.io.File;
import java.io.IOException;

/**
 * Shares a picture with the store link through the system chooser. The picture goes to a file in
 * the app's cache that its FileProvider serves; the activity hears through IShareTaskStatus whether
 * the share was handed on, once the user is back.
 */
public class ShareManager {

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }

    private static ShareManager instance;

    private Activity activity;
    private Bitmap bitmap;
    private String link;
    private String message;
    private String title;
    private boolean sharing;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
        // A new share starts with no report waiting for onResume.
        this.sharing = false;
    }

    public void shareViaSocialNetworks() {
        File folder = new File(activity.getCacheDir(), "shared");
        // The same name every time, so each share overwrites the last instead of filling the
        // cache.
        File file = new File(folder, "share.jpg");
        folder.mkdirs();
        try {
            Helper.writeJpeg(bitmap, file);
            // The authority is the package name plus ".provider" and must match the app's declared
            // FileProvider.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The package name follows link with no separator, so link must end just where a
            // package id goes.
            send.putExtra(Intent.EXTRA_TEXT, message + " " + link + activity.getPackageName());
            // The receiving app can read the content URI only through this grant.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(send, title), EditorActivity.SHARE_REQUEST_CODE);
            // Set only once the chooser has started, so a failed write or a missing target never
            // reports success.
            sharing = true;
        } catch (IOException | ActivityNotFoundException e) {
            ((IShareTaskStatus) activity).onShareTaskFinished(false, e.getMessage());
        }
    }

    /**
     * The user is back from the chooser: the share was handed on.
     */
    public void onResume() {
        if (sharing) {
            // Cleared first, so a later resume reports nothing; success is reported whatever was
            // picked in the chooser.
            sharing = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, null);
        }
    }
}
