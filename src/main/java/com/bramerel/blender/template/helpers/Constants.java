package com.bramerel.blender.template.helpers;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Shared app state: the settings read at start and the two crops handed from MainActivity to the
 * editor.
 */
public class Constants {

    private static Constants instance;

    private final HashMap<String, String> values = new HashMap<>();
    /**
     * Set by MainActivity before the editor starts; the editor reads the same objects, not copies.
     */
    public Bitmap cropImage1;
    public Bitmap cropImage2;

    /**
     * Made on first use; every caller shares this one instance.
     */
    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * The setting's text, or null when the settings do not hold the key.
     */
    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
