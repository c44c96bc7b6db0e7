/*
 * Shows a title-less dialog whose question depends on the mode, with Yes and No buttons that both
 * record an answer and then close it. The answer is not returned to a caller. It is written into a
 * static field of the screen the mode names, and that screen reads it afterwards. Any mode other
 * than 0 writes to the editor's field.
 */
package com.bramerel.blender.template.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bramerel.blender.template.EditorActivity;
import com.bramerel.blender.template.MainActivity;
import com.bramerel.blender.template.R;

/**
 * Yes/No question before leaving a screen. Mode 0 answers MainActivity (discard the chosen
 * pictures), mode 1 answers EditorActivity (leave without saving), through their static fields:
 * 1 for Yes, 0 otherwise.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private final int mode;

    public CustomDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        ((TextView) findViewById(R.id.dialog_text)).setText(mode == 0 ? R.string.dialog_discard_pictures : R.string.dialog_leave_editor);
        findViewById(R.id.dialog_yes).setOnClickListener(this);
        findViewById(R.id.dialog_no).setOnClickListener(this);
        // Resets the answer to No as soon as the dialog is built, so closing it with the back key
        // or an outside tap leaves 0 rather than a Yes from an earlier showing.
        setResponse(0);
    }

    @Override
    public void onClick(View v) {
        setResponse(v.getId() == R.id.dialog_yes ? 1 : 0);
        dismiss();
    }

    private void setResponse(int response) {
        if (mode == 0) {
            MainActivity.DIALOG_RESPONSE = response;
        } else {
            EditorActivity.dialogCloseResponse = response;
        }
    }
}
