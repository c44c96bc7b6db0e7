/*
 * Shows a square crop editor over the given bitmap in a dialog with no title bar and a transparent
 * window, and returns the result through static fields on MainActivity. onCreate resets
 * MainActivity.cropDone to false. Done stores the crop in MainActivity.croppedImage and sets
 * cropDone to true, while Cancel and Back leave cropDone false. croppedImage is written only on
 * Done, so it can still hold an earlier crop whenever cropDone is false.
 */
package com.bramerel.blender.template.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.bramerel.blender.template.MainActivity;
import com.bramerel.blender.template.R;

public class CropDialog extends Dialog implements View.OnClickListener {

    Context context;
    Button doneBtn, cancelBtn;
    Typeface tf;
    Bitmap bmp;
    CropImageView cropView;

    public CropDialog(Context context, Bitmap bmp) {
        super(context);
        this.context = context;
        this.bmp = bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
        cropView = (CropImageView) findViewById(R.id.crop_image_view);
        // A 1:1 ratio keeps the crop frame square.
        cropView.setCustomRatio(1, 1);
        cropView.setBackgroundColor(context.getResources().getColor(R.color.crop_bg_color));
        cropView.setOverlayColor(context.getResources().getColor(R.color.crop_overlay_color));
        cropView.setFrameColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setGuideColor(context.getResources().getColor(R.color.crop_handle_guide_frame_color));
        cropView.setHandleSizeInDp(10);
        TextView cropText = (TextView) findViewById(R.id.crop_text_view);
        cropText.setTypeface(tf);
        doneBtn = (Button) findViewById(R.id.done_crop_btn);
        doneBtn.setTypeface(tf);
        doneBtn.setOnClickListener(this);
        // The drawable is looked up by name at run time; if it is missing, getIdentifier returns 0
        // and the button gets no background.
        doneBtn.setBackgroundResource(context.getResources().getIdentifier("btn_empty", "drawable", context.getPackageName()));
        cancelBtn = (Button) findViewById(R.id.cancel_crop_btn);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setTypeface(tf);
        cancelBtn.setBackgroundResource(
                context.getResources().getIdentifier("btn_empty", "drawable", context.getPackageName()));
        cropView.setImageBitmap(bmp);

        // Reset on every creation so that a Done from an earlier dialog does not carry over.
        MainActivity.cropDone = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_crop_btn:
                MainActivity.croppedImage = cropView.getCroppedBitmap();
                MainActivity.cropDone = true;
                dismiss();
                break;
            case R.id.cancel_crop_btn:
                MainActivity.cropDone = false;
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel; super is not called, so the dialog is dismissed here instead.
        MainActivity.cropDone = false;
        dismiss();
    }
}
