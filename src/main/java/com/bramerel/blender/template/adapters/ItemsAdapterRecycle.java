/*
 * Feeds a RecyclerView from one shared list whose entries are either Integer drawable resource ids
 * (shown as tappable thumbnails), NativeAdItem markers (filled with a native ad from CMSMain) or
 * EmptyItem markers (shown as a blank view). getItemViewType picks the kind by instanceof,
 * onCreateViewHolder builds the matching holder and onBindViewHolder hands off to that holder's
 * setData. When no ad is available at bind time, the ad slot in mData is replaced by an EmptyItem
 * shortly afterwards and the whole list is redrawn. Thumbnail taps report the resource id to the
 * RecyclerViewClickListener.
 */
package com.bramerel.blender.template.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bramerel.blender.template.R;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.ImageHelper;
import com.bramerel.blender.template.helpers.NativeAdTitleFormat;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapterRecycle extends RecyclerView.Adapter<ItemsAdapterRecycle.UniversalHolder> {
    public LayoutInflater mInflater;
    DisplayImageOptions options;
    ArrayList<Object> mData;
    Activity mActivity;
    FrameLayout.LayoutParams mParams;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder, where any
     * type other than ITEM or AD gets the blank holder.
     */
    private final int ITEM = 0, AD = 1, EMPTY = 2;
    private RecyclerViewClickListener itemListener;
    private FrameLayout.LayoutParams nativeParams;

    /**
     * mData keeps the caller's list by reference, so the EmptyItem swap in setEmptyItemAtPosition
     * also changes the caller's list.
     */
    public ItemsAdapterRecycle(Activity activity, RecyclerViewClickListener itemListener, ArrayList<Object> myData) {
        this.mActivity = activity;
        this.mData = myData;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemListener = itemListener;
        // Both cell sizes come from the menu height: a 100px height gives 70x100 thumbnails and
        // 170x100 ad cells, with fractions truncated by the int casts.
        int valueInPixels = (int) activity.getResources().getDimension(R.dimen.editor_frame_menu_h);
        mParams = new FrameLayout.LayoutParams((int) (valueInPixels * 0.7), valueInPixels);
        nativeParams = new FrameLayout.LayoutParams((int) (valueInPixels * 1.7f), valueInPixels);

        // RGB_565 drops alpha and uses two bytes per pixel; thumbnails are cached on disk only,
        // never in memory.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .cacheInMemory(false).build();

    }

    /**
     * Marker with no fields, placed in mData to mark a slot for a native ad.
     */
    public static class NativeAdItem {
    }

    /**
     * Marker that replaces an ad slot once no ad could be shown there.
     */
    public static class EmptyItem {
    }

    @Override
    public int getItemViewType(int position) {
        // NativeAdItem is tested first, then EmptyItem; anything else is treated as an image item
        // and must be an Integer for ViewHolder.setData's cast to work.
        return (mData.get(position) instanceof NativeAdItem) ? AD : (mData.get(position) instanceof EmptyItem) ? EMPTY : ITEM;
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UniversalHolder holder;
        if (viewType == ITEM) {
            holder = new ViewHolder(mInflater.inflate(R.layout.list_item, parent, false));
        } else if (viewType == AD) {
            holder = new NativeHolder(mInflater.inflate(R.layout.item_native, parent, false));
        } else {
            // A bare RelativeLayout with no children, so the empty slot shows nothing.
            holder = new UniversalHolder(new RelativeLayout(mActivity));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Styling is applied once per holder in the constructor, from Constants values that are hex
     * colour strings without the leading '#'. Color.parseColor throws IllegalArgumentException for
     * a malformed value.
     */
    class NativeHolder extends UniversalHolder {
        CMSAutoResizeTextView txtNativeAdTitle, txtNativeAdButtonTitle;
        RelativeLayout rlMustViewHolder, rlNativeItemRootTest;
        LinearLayout llNativeItemRoot;
        ImageView imgNativeAd;
        ProgressBar pbLoading;

        public NativeHolder(View itemView) {
            super(itemView);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdTitle);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);
            rlNativeItemRootTest = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRootTest);

            rlNativeItemRootTest.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeEditorBgdColor")));
            txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeEditorTitleColor")));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // Rounds all four corners by 5dp only when the setting is "YES" in any case; the array
            // holds an x and a y radius for each corner, hence eight entries.
            if (Constants.getInstance().getValue("nativeEditorCtaRadius").equalsIgnoreCase("YES")) {
                float radii = ImageHelper.convertDpToPixel(5, mActivity);
                shape.setCornerRadii(new float[]{radii, radii, radii, radii, radii, radii, radii, radii});
            }
            shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeEditorCtaBgdColor")));
            // Adds a 3dp border in the configured colour only when the setting is "YES".
            if (Constants.getInstance().getValue("nativeEditorCtaStroke").equalsIgnoreCase("YES")) {
                int stroke = (int) ImageHelper.convertDpToPixel(3, mActivity);
                shape.setStroke(stroke, Color.parseColor("#" + Constants.getInstance().getValue("nativeEditorCtaStrokeColor")));
            }
            txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeEditorCtaTextColor")));
            txtNativeAdButtonTitle.setBackgroundDrawable(shape);
            itemView.setLayoutParams(nativeParams);
        }

        @Override
        public void setData(final int position) {
            // Each bind asks CMSMain for an ad afresh, so the ad is not tied to the position.
            final CMSAd nativeAd = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.Native));
            if (nativeAd != null) {
                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                // Ad content stays hidden behind the spinner until onLoadingComplete reveals it.
                // On failure or cancel nothing changes, so the spinner keeps showing and the
                // content stays invisible.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
                    @Override

                    public void onLoadingStarted (String imageUri, View view){
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed (String imageUri, View view, FailReason failReason){

                    }

                    @Override
                    public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage){
                        if (pbLoading != null && llNativeItemRoot != null) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled (String imageUri, View view){

                    }

                });
                List<View> mViews = new ArrayList<>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);
                // Title, button and image become the clickable parts of the ad inside
                // llNativeItemRoot.
                nativeAd.registerViewForInteraction(mActivity, llNativeItemRoot, mViews);
                View mustView = nativeAd.mustIncludeView(mActivity);
                // A recycled holder may still hold the previous ad's must-include view, so it is
                // cleared before a new one is added.
                if (rlMustViewHolder != null) {
                    if (rlMustViewHolder.getChildCount() > 0)
                        rlMustViewHolder.removeAllViews();
                }
                if (mustView != null) {
                    if (rlMustViewHolder != null) {
                        rlMustViewHolder.addView(mustView);
                    }
                }
                // Reports this ad to CMSMain as used once it has been bound.
                CMSMain.nativeAdUsed(mActivity, nativeAd.getAdID());
            } else {
                // With no ad to show, this slot is turned into an EmptyItem.
                setEmptyItemAtPosition(position);
            }

        }

    }


    /**
     * The change is posted with a 10ms delay instead of being made at once, because it is
     * triggered from onBindViewHolder and RecyclerView rejects notifyDataSetChanged while it is
     * computing a layout. new Handler() uses the looper of the calling thread, which is the UI
     * thread during binding.
     */
    private void setEmptyItemAtPosition(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mData.set(position, new EmptyItem());
                notifyDataSetChanged();
            }
        }, 10);
    }

    public class ViewHolder extends UniversalHolder {
        ImageView picture;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(mParams);
            picture = (ImageView) itemView.findViewById(R.id.list_item_image);
        }

        @Override
        public void setData(final int position) {
            super.setData(position);
            ImageLoader.getInstance().displayImage("drawable://" + mData.get(position), picture, options);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The boxed Integer in mData is unboxed and passed back as the resource id of
                    // the tapped thumbnail.
                    itemListener.recyclerViewListClicked((int) mData.get(position));
                }
            });
        }

    }

    /**
     * Base holder whose setData does nothing; it is used as is for empty slots.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);

        }

        public void setData(int position) {
        }
    }

    /**
     * Callback that receives the drawable resource id of the tapped thumbnail.
     */
    public interface RecyclerViewClickListener {
        public void recyclerViewListClicked(int resourceID);
    }


}
