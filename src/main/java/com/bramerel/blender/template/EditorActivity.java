/*
 * Shows two cropped photos blended into one picture and lets the user cycle through seven blend
 * modes, lay a frame over the result, save or share it, and leave. initialize reads both crops
 * from the Constants singleton, renders the first blend and fills a horizontal frame list. Some
 * slots in that list hold placeholders that ad callbacks later swap for native ads and that onStop
 * swaps back. Save and share both capture the on-screen holder view as a bitmap rather than
 * re-rendering the blend. Leaving before a save succeeds asks for confirmation, then deletes the
 * cropped source files on a background task before finishing.
 */
package com.bramerel.blender.template;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.bramerel.blender.template.adapters.ItemsAdapterRecycle;
import com.bramerel.blender.template.customComponents.CustomDialog;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.Helper;
import com.bramerel.blender.template.helpers.SaveHelper;
import com.bramerel.blender.template.helpers.share.ShareManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EditorActivity extends MasterActivity implements View.OnClickListener, ItemsAdapterRecycle.RecyclerViewClickListener, ShareManager.IShareTaskStatus, SaveHelper.ISaveHelperInterface {

    ImageView fxButton, fxPrevButton, fxNextButton, backButton, saveButton, shareButton, frameHolder;
    /**
     * The two cropped inputs: imageOne is the base layer and imageTwo is painted over it, each
     * upscaled to the square crop size when it is narrower.
     */
    Bitmap imageOne, imageTwo;
    ImageView imageViewForBlending;
    RelativeLayout imageHolder;
    RecyclerView recyclerView;
    SaveHelper saveHelper;
    /**
     * Set only by saveFinish; while it is false, leaving the screen asks for confirmation and then
     * deletes the crops.
     */
    boolean imageSaved;
    /**
     * Index of the blend mode, kept in 0..6 by the prev/next buttons to match the seven cases in
     * BlendImages.
     */
    int currentFx = 0;
    boolean holderready = false;


    /**
     * Backs the adapter: Integer drawable ids for thumbnails, mixed with EmptyItem or NativeAdItem
     * placeholders at the indexes held in nativePosition.
     */
    ArrayList<Object> mData = new ArrayList<>();
    /**
     * Final list indexes of the ad slots, in ascending order; used first to insert the
     * placeholders and later to overwrite them in place.
     */
    ArrayList<Integer> nativePosition = new ArrayList<>();
    /**
     * Shared by share and save, so a tap on either button blocks both for one second.
     */
    private long mLastClickTime = 0;


    ItemsAdapterRecycle itemsAdapterRecycle;
    public static final int SHARE_REQUEST_CODE = 3000;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        initialize();

        setBackButtonId(getString(R.string.Back));

    }

    public void initialize(){

        holderready = true;

        imageHolder = (RelativeLayout) findViewById(R.id.layout_for_image);
        frameHolder = (ImageView) findViewById(R.id.image_view_for_frame);


        recyclerView = (RecyclerView) findViewById(R.id.image_list_recycler);

        // Thumbnail ids come from drawables named frame_s0, frame_s1 and so on, one for each count
        // in the number_of_frames string.
        for (int i = 0; i < Integer.parseInt(getString(R.string.number_of_frames)); i++) {
            mData.add(getResources().getIdentifier("frame_s" + String.valueOf(i), "drawable", getPackageName()));
        }

        // Reserve a slot for a native ad at position 3 and then after every sixth frame
        int startNative = 3;
        nativePosition.add(startNative);
        // Positions are computed against the frame count before any placeholder is added: with 10
        // frames, i runs 4..9 and counter reaches 6 at i = 9, so nativePosition is [3, 9]; with 16
        // frames it is [3, 9, 15].
        int counter = 1;
        for (int i= startNative + 1; i< mData.size(); i++){
            if (counter % 6 == 0){
                nativePosition.add(i);
            }
            counter++;
        }

        // Inserting in ascending order means each index applies to the already-grown list: with
        // [3, 9], the first placeholder lands at 3 and pushes frames right, and the second at 9
        // leaves five frames between them. Each index stays in bounds because it was below the
        // original size.
        for (int i = 0; i< nativePosition.size(); i++){
            mData.add(nativePosition.get(i), new ItemsAdapterRecycle.EmptyItem());
        }

        itemsAdapterRecycle = new ItemsAdapterRecycle(this, this, mData);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setAdapter(itemsAdapterRecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        fxButton = (ImageView) findViewById(R.id.fx_button);

        fxPrevButton = (ImageView) findViewById(R.id.fx_prev_button);
        fxPrevButton.setOnClickListener(this);

        fxNextButton = (ImageView) findViewById(R.id.fx_next_button);
        fxNextButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);

        imageViewForBlending = (ImageView) findViewById(R.id.image_view_for_blending);

        // The crops must already be stored in Constants before this screen starts. Only the width
        // is checked, and a narrower image is stretched to a CROPPED_DIMENSION square whatever its
        // height.
        imageOne = Constants.getInstance().cropImage1;
        if (imageOne.getWidth() < SplashActivity.CROPPED_DIMENSION) {
            imageOne = Bitmap.createScaledBitmap(imageOne, SplashActivity.CROPPED_DIMENSION, SplashActivity.CROPPED_DIMENSION, false);
        }

        imageTwo = Constants.getInstance().cropImage2;
        if (imageTwo.getWidth() < SplashActivity.CROPPED_DIMENSION) {
            imageTwo = Bitmap.createScaledBitmap(imageTwo, SplashActivity.CROPPED_DIMENSION, SplashActivity.CROPPED_DIMENSION, false);
        }

        // Clears an answer left in the static field by an earlier dialog, so a later dismissal is
        // not read as a confirmed exit.
        dialogCloseResponse = 0;
        currentFx = 0;
        BlendImages();


    }


    /**
     * position is the frame's index among frame entries only, as computed by
     * recyclerViewListClicked. 0 removes the overlay; any higher n loads the drawable named frame
     * followed by n, scaled to the crop square to match the blend beneath it.
     */
    public void setFrame(int position){

        if (position > 0){
            int frameId = getResources().getIdentifier("frame" + String.valueOf(position), "drawable", getPackageName());
            Bitmap frame = BitmapFactory.decodeResource(getResources(), frameId);
            frame = Bitmap.createScaledBitmap(frame, SplashActivity.CROPPED_DIMENSION, SplashActivity.CROPPED_DIMENSION, false);

            frameHolder.setImageBitmap(frame);
        }else{
            frameHolder.setImageDrawable(null);
        }


    }


    @Override
    public void onBackPressed(){

        // Once saved, the screen exits through the Back interstitial; finish is called here only
        // when showInterstitialForActionID returns false.
        if (imageSaved){
            MainActivity.RETURN_INTENT_FROM_EDITOR = true;
            if (!CMSMain.showInterstitialForActionID(this, getString(R.string.Back)))
                finish();
        }else{
            // Only a dialogCloseResponse of 1 at dismissal counts as confirming the exit; any
            // other dismissal keeps the editor open with its files.
            final CustomDialog cd = new CustomDialog(this, 1);
            cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialogCloseResponse == 1){
                        MainActivity.RETURN_INTENT_FROM_EDITOR = true;
                        // The Back interstitial, or finish(), runs in DeleteFiles.onPostExecute
                        // after the files are deleted.
                        new DeleteFiles().execute();
                    }
                }
            });
            cd.show();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_share:
                // elapsedRealtime is monotonic, so a wall-clock change cannot defeat the
                // one-second guard.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                shareImage();
                break;

            case R.id.button_save:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                saveImage();
                break;

            case R.id.button_back:

                // Same exit rules as onBackPressed.
                if (imageSaved) {
                    MainActivity.RETURN_INTENT_FROM_EDITOR = true;
                    if (!CMSMain.showInterstitialForActionID(this, getString(R.string.Back)))
                        finish();
                } else {
                    final CustomDialog cd = new CustomDialog(this, 1);
                    cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dialogCloseResponse == 1) {
                                MainActivity.RETURN_INTENT_FROM_EDITOR = true;
                                new DeleteFiles().execute();
                            }
                        }
                    });
                    cd.show();
                }

                break;

            case R.id.fx_prev_button:

                // Wraps from 0 to 6 here and from 6 to 0 below, so both buttons cycle through all
                // seven blend modes.
                if (currentFx > 0){
                    currentFx--;
                }else{
                    currentFx = 6;
                }
                BlendImages();
                break;

            case R.id.fx_next_button:
                if (currentFx < 6){
                    currentFx++;
                }else{
                    currentFx = 0;
                }
                BlendImages();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the share request code is handled; its return shows the SaveShare interstitial
        // whatever the result code.
        switch (requestCode){
            case SHARE_REQUEST_CODE:
                CMSMain.showInterstitialForActionID(this, getString(R.string.SaveShare));
                break;
        }
    }


    public void saveImage(){

        // The helper is kept in a field so that onRequestPermissionsResult can forward a later
        // permission answer to it.
        saveHelper = new SaveHelper(this);
        // Captures what imageHolder shows on screen, not the blend bitmap itself.
        saveHelper.save(getViewBitmap(imageHolder));

    }

    /**
     * Inserts the bitmap into the device media store with an empty title and description, and
     * returns the path that insertImage reports, parsed as a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
        return Uri.parse(path);
    }

    /**
     * Renders v through its drawing cache with focus and pressed state cleared, so no highlight is
     * captured, and returns a copy of that cache; returns null when the view yields no cache.
     */
    private Bitmap getViewBitmap(View v) {

        Bitmap bitmap = null;
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a nonzero background colour is discarded so that it is rebuilt with
        // the transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The copy is needed because destroyDrawingCache below releases the cache bitmap.
        bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        // Puts back the caching flag and background colour read at the start.
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }


    public void shareImage() {

        // The share manager singleton gets the captured view, a store link prefix, a message and a
        // title; onShareTaskFinished shows the SaveShare interstitial only when it reports
        // success.
        ShareManager.getInstance().initShareManager(this, getViewBitmap(imageHolder), "https://play.google.com/store/apps/details?id=", getString(R.string.message), getString(R.string.title));
        ShareManager.getInstance().shareViaSocialNetworks();

    }

    public void deleteCroppedImages() {

        // Removes the two cropped source files whose paths MainActivity holds; DeleteFiles calls
        // this off the main thread.
        Helper.deleteImageFile(this, MainActivity.imageOnePath);
        Helper.deleteImageFile(this, MainActivity.imageTwoPath);

    }

    /**
     * Starts from a mutable ARGB_8888 copy of imageOne, then fills a rectangle the size of
     * imageOne with a paint whose shader is imageTwo and whose transfer mode comes from currentFx.
     * Each pixel of imageTwo is thus combined with the imageOne pixel at the same coordinates.
     * Alpha 135 of 255, about 53 percent, softens the top layer in every mode, and CLAMP repeats
     * imageTwo's edge pixels wherever it is smaller than imageOne.
     */
    public void BlendImages() {

        Bitmap result = imageOne.copy(Bitmap.Config.ARGB_8888, true);

        Paint p = new Paint();

        switch (currentFx){
            case 0:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                break;
            case 1:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;
            case 2:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;
            case 3:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                break;
            case 4:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                break;
            case 5:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                break;
            case 6:
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
        }

        p.setAlpha(135);
        p.setShader(new BitmapShader(imageTwo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas c = new Canvas();
        c.setBitmap(result);
        c.drawBitmap(imageOne, 0, 0, null);
        c.drawRect(0, 0, imageOne.getWidth(), imageOne.getHeight(), p);

        imageViewForBlending.setImageBitmap(result);
        System.gc();


    }

    /**
     * res is the drawable id of the tapped thumbnail. Placeholders are skipped while counting, so
     * realPosition is the index among frames only: with placeholders at 3 and 9, tapping list
     * index 4 (frame_s3) gives 3 and loads frame3, and tapping index 0 clears the overlay.
     */
    @Override
    public void recyclerViewListClicked(int res) {
        int realPosition = -1;
        for(int i = 0; i < mData.size(); i++){
            if (mData.get(i) instanceof Integer){
                realPosition++;
                if (((Integer) mData.get(i)) == res){
                    break;
                }
            }
        }
        // -1 remains only when the list holds no frame ids.
        if (realPosition != -1){
            setFrame(realPosition);
        }
    }


    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        if (shareProcessStatus){
            CMSMain.showInterstitialForActionID(this, getString(R.string.SaveShare));
        }
    }



    @Override
    public void saveStart() {

    }

    @Override
    public void saveFinish() {
        // From here on, leaving the editor skips the confirmation dialog and keeps the cropped
        // files.
        imageSaved = true;
        Toast.makeText(getApplicationContext(), getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
        CMSMain.showInterstitialForActionID(this, getString(R.string.SaveShare));
    }

    @Override
    public void saveFailed() {

    }


    /**
     * True when the number of NativeAdItem entries equals the number of slots. After onStop resets
     * the slots to EmptyItem it turns false, so the next ad callback fills them again.
     */
    private boolean nativeAddedInList(){
        int nativeNumber = 0;
        for (int i = 0; i< mData.size(); i++){
            if (mData.get(i) instanceof ItemsAdapterRecycle.NativeAdItem){
                nativeNumber++;
            }
        }
        return nativeNumber == nativePosition.size();
    }

    boolean  nativeInListProgress = false;
    @Override
    public void nativeAvaiableForActionID(String actionId) {
        if (Constants.getInstance().getValue("nativeEditor") != null &&  Constants.getInstance().getValue("nativeEditor").equals("YES")){

            // nativeInListProgress blocks a second scheduling while the 250 ms delay is pending,
            // so repeated callbacks in that window add nothing.
            if(!nativeAddedInList() && ! nativeInListProgress) {
                nativeInListProgress = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < nativePosition.size(); i++) {

                                // Slots are overwritten in place, never inserted, so the frame
                                // indexes that recyclerViewListClicked counts stay the same.
                                if (nativePosition.get(i) < mData.size()) {
                                    mData.set(nativePosition.get(i), new ItemsAdapterRecycle.NativeAdItem());
                                }
                            }
                            if (itemsAdapterRecycle != null) {
                                itemsAdapterRecycle.notifyDataSetChanged();
                            }
                            nativeInListProgress = false;
                        }
                    }, 250);


            }

        }
    }

    @Override
    public void nativeDidClick(String adId) {
        super.nativeDidClick(adId);
        if (itemsAdapterRecycle != null) {
            itemsAdapterRecycle.notifyDataSetChanged();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Acts only while the activity is merely hidden. When the ad library asks for removal, the
        // slots go back to EmptyItem, so ads return on the next availability callback.
        if (!isFinishing()){
            if (CMSMain.shouldRemoveNativeAd()) {
                for (int i = 0; i < nativePosition.size(); i++) {
                    if (nativePosition.get(i) < mData.size()) {
                        mData.set(nativePosition.get(i), new ItemsAdapterRecycle.EmptyItem());
                    }
                }

                if (itemsAdapterRecycle != null) {
                    itemsAdapterRecycle.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        ShareManager.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Null until saveImage has run; forwarding lets the current helper act on the permission
        // answer.
        if(saveHelper != null){
            saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Read when the confirm dialog is dismissed: 1 means leave, anything else keeps the editor
     * open. Being static, it outlives the activity and is reset in initialize.
     */
    public static int dialogCloseResponse = 0;
    public ProgressDialog pDialog;
    /**
     * Shows a spinner, deletes the crops on a worker thread, then on the main thread dismisses the
     * spinner and exits through the Back interstitial, or through finish when none is shown.
     */
    class DeleteFiles extends AsyncTask<Integer, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditorActivity.this);
            pDialog.setMessage("Going back...");
            // Not cancelable, so the user cannot return to the editor while its files are being
            // deleted.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            }
            if (!CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.Back)))
                finish();
        }

        @Override
        protected String doInBackground(Integer... params) {

            deleteCroppedImages();
            return null;
        }
    }



}
