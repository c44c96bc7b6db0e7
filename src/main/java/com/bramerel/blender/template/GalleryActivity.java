/*
 * Shows a single-pick photo grid and returns the path of the tapped image to the caller as an
 * activity result. onCreate configures the grid view, then styles the screen and the grid's native
 * ad cells with hex colours and YES/NO flags read from the Constants singleton. Ad library
 * callbacks add native ads to the grid only when the nativeGallery setting is YES. onStop drops
 * ads while the screen is only hidden and the library asks for it, or stops the grid when the
 * screen is finishing.
 */
package com.bramerel.blender.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.bramerel.blender.template.helpers.Constants;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class GalleryActivity extends MasterAppCombatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    /**
     * Set on the first single tap so that a second tap before the activity closes cannot send
     * another result.
     */
    boolean clicked = false;
    private RelativeLayout container;
    private CustomPickPhotoView gridGallery;


    private void findViews() {

        container = (RelativeLayout) findViewById(R.id.container);
        gridGallery = (CustomPickPhotoView)findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();

        // Without the grid view in the layout, the screen skips grid setup and all styling.
        if (gridGallery != null) {

            gridGallery.setProgressSetter(this);

            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1, -1, 0, 7);

            // Colours are stored without the leading '#', which is prepended before parsing; the
            // background changes only when the key exists.
            if (Constants.getInstance().getValue("galleryBackgroundColor") != null){
                int backgroundColor = Color.parseColor("#"+Constants.getInstance().getValue("galleryBackgroundColor"));
                container.setBackgroundColor(backgroundColor);
            }

            // Each of these keys must be present: colours must be valid hex digits once '#' is
            // added, and the stroke and radius flags are on only for YES in any letter case.
            NativeSettings mNativeSettings = new NativeSettings(this);
            mNativeSettings.setNativeBgdColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeGalleryBgdColor")));
            mNativeSettings.setNativeTitleColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeGalleryTitleColor")));
            mNativeSettings.setNativeCtaTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeGalleryCtaTextColor")));
            mNativeSettings.setNativeCtaBgdColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeGalleryCtaBgdColor")));
            mNativeSettings.setNativeCtaStroke(Constants.getInstance().getValue("nativeGalleryCtaStroke").equalsIgnoreCase("YES"));
            mNativeSettings.setNativeCtaStrokeColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeGalleryCtaStrokeColor")));
            mNativeSettings.setNativeCtaRadius(Constants.getInstance().getValue("nativeGalleryCtaRadius").equalsIgnoreCase("YES"));

            gridGallery.setNativeSettings(mNativeSettings);
        }

        setBackButtonId(getString(R.string.Back));
    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionId) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionId) {

    }

    /**
     * Passes the clicked ad's action id on to the grid.
     */
    @Override
    public void nativeDidClick(String actionId) {
        gridGallery.onNativeClick(actionId);
    }

    @Override
    public void videoRewardedForActionID(String actionId) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionId) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionId) {

    }

    /**
     * The selection callbacks from here to allSelectedFromResources leave the screen unchanged;
     * only itemSingleClicked produces a result.
     */
    @Override
    public void itemClick(Object f) {

    }

    @Override
    public void itemSelected(Object f) {


    }

    @Override
    public void itemDeselected(Object f) {

    }

    /**
     * The picked value is cast to String and sent under both the result and selectedImagePath
     * extras, so a caller reading either key gets the same path.
     */
    @Override
    public void itemSingleClicked(Object fileName) {

        if (!clicked) {
            clicked = true;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", (String) fileName);
            returnIntent.putExtra("selectedImagePath", (String) fileName);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void itemNumOverflow(Object s) {

    }

    @Override
    public void itemMaxReached(Object s) {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        // Ads are added only when the nativeGallery setting is exactly YES; checking for null
        // first keeps a missing key from throwing.
        if (Constants.getInstance().getValue("nativeGallery") != null &&  Constants.getInstance().getValue("nativeGallery").equals("YES")){
            gridGallery.refreshNativeAds(true, actionId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();


        // While the screen is only hidden, ads are dropped from the grid if the library asks for
        // it; when the screen is finishing, the grid is stopped instead.
        if (gridGallery != null) {
            if (!isFinishing()){
                if (CMSMain.shouldRemoveNativeAd()) {
                    gridGallery.refreshNativeAds(false, null);
                }

            }else {
                gridGallery.stop();
            }

        }


    }



}
