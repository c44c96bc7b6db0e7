/*
 * Stand-in for the photo picker library's native ad styling (no served package). It keeps the
 * colours and switches; the stand-in ad service serves no native ad for the grid to draw.
 */
package me.crosswall.photo.pick.model;

import android.content.Context;

public class NativeSettings {

    private int nativeBgdColor;
    private int nativeTitleColor;
    private int nativeCtaTextColor;
    private int nativeCtaBgdColor;
    private boolean nativeCtaStroke;
    private int nativeCtaStrokeColor;
    private boolean nativeCtaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int nativeBgdColor) {
        this.nativeBgdColor = nativeBgdColor;
    }

    public void setNativeTitleColor(int nativeTitleColor) {
        this.nativeTitleColor = nativeTitleColor;
    }

    public void setNativeCtaTextColor(int nativeCtaTextColor) {
        this.nativeCtaTextColor = nativeCtaTextColor;
    }

    public void setNativeCtaBgdColor(int nativeCtaBgdColor) {
        this.nativeCtaBgdColor = nativeCtaBgdColor;
    }

    public void setNativeCtaStroke(boolean nativeCtaStroke) {
        this.nativeCtaStroke = nativeCtaStroke;
    }

    public void setNativeCtaStrokeColor(int nativeCtaStrokeColor) {
        this.nativeCtaStrokeColor = nativeCtaStrokeColor;
    }

    public void setNativeCtaRadius(boolean nativeCtaRadius) {
        this.nativeCtaRadius = nativeCtaRadius;
    }
}
