/*
 * Stand-in for the photo picker library's native ad styling (no served package). The stand-in ad
 * service serves no native ad for the grid to draw, so the styling is taken and not used.
 */
package me.crosswall.photo.pick.model;

import android.content.Context;

public class NativeSettings {

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int nativeBgdColor) {
    }

    public void setNativeTitleColor(int nativeTitleColor) {
    }

    public void setNativeCtaTextColor(int nativeCtaTextColor) {
    }

    public void setNativeCtaBgdColor(int nativeCtaBgdColor) {
    }

    public void setNativeCtaStroke(boolean nativeCtaStroke) {
    }

    public void setNativeCtaStrokeColor(int nativeCtaStrokeColor) {
    }

    public void setNativeCtaRadius(boolean nativeCtaRadius) {
    }
}
