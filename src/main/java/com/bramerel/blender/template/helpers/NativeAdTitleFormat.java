package com.bramerel.blender.template.helpers;

/**
 * Fits a native ad's title to the small title views of the ad blocks.
 */
public class NativeAdTitleFormat {

    static final int MAX_TITLE_LENGTH = 25;

    /**
     * The title without surrounding spaces; one longer than MAX_TITLE_LENGTH is cut at the last
     * word that fits and ends with "...". A null title gives an empty text.
     */
    public static String formatTitleText(String title) {
        if (title == null) {
            return "";
        }
        String text = title.trim();
        if (text.length() <= MAX_TITLE_LENGTH) {
            return text;
        }
        // A search back from index 25: "Best photo blender app for everyone" (35) becomes "Best
        // photo blender app...". With no space it is cut at 25.
        int cut = text.lastIndexOf(' ', MAX_TITLE_LENGTH);
        return text.substring(0, cut > 0 ? cut : MAX_TITLE_LENGTH).trim() + "...";
    }
}
