/*
 * Stand-in for the photo picker library's thumbnail adapter (no served package): one square
 * thumbnail a photo path, loaded through the image loader.
 */
package me.crosswall.photo.pick.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThumbPhotoAdapter extends BaseAdapter {

    /**
     * What the hosting activity hears from the picker.
     */
    public interface IItemsListener {
        void itemClick(Object f);

        void itemSelected(Object f);

        void itemDeselected(Object f);

        void itemSingleClicked(Object fileName);

        void itemNumOverflow(Object s);

        void itemMaxReached(Object s);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void dataReady();
    }

    private final List<String> paths;

    public ThumbPhotoAdapter(List<String> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView thumb = (ImageView) convertView;
        if (thumb == null) {
            thumb = new ImageView(parent.getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int side = ((GridView) parent).getColumnWidth();
            thumb.setLayoutParams(new AbsListView.LayoutParams(side, side));
        }
        ImageLoader.getInstance().displayImage("file://" + getItem(position), thumb);
        return thumb;
    }
}
