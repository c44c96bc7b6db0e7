/*
 * Stand-in for the photo picker library's grid view (no served package). It shows the device's
 * photos from the MediaStore, newest first, and a tap reports the photo's file path to the hosting
 * activity. The stand-in ad service serves no native ad, so the grid holds photos only.
 */
package me.crosswall.photo.pick.views;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;

public class CustomPickPhotoView extends GridView implements AdapterView.OnItemClickListener {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private IProgressSetter progressSetter;
    private int pickMode;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Loads the photos into a grid of spanCount columns. Of the rest, this stand-in keeps the pick
     * mode; the others shape the library's own screens and ads, which it does not have.
     */
    public void setup(TYPE type, int selectedCount, int spanCount, int pickMode, int maxPickSize,
                      boolean showCamera, int toolbarColor, int statusBarColor, int offset, int nativeInterval) {
        this.pickMode = pickMode;
        setNumColumns(spanCount);
        setOnItemClickListener(this);
        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        setAdapter(new ThumbPhotoAdapter(loadPhotoPaths()));
        if (progressSetter != null) {
            progressSetter.stopProgressBar();
        }
        ((ThumbPhotoAdapter.IItemsListener) getContext()).dataReady();
    }

    private List<String> loadPhotoPaths() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            ((ThumbPhotoAdapter.IItemsListener) getContext()).itemSingleClicked(getAdapter().getItem(position));
        }
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
    }

    public void onNativeClick(String actionId) {
    }

    public void refreshNativeAds(boolean show, String actionId) {
    }

    /**
     * The photos load at once in setup, so nothing is left running to stop.
     */
    public void stop() {
    }
}
