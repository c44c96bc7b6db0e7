package com.bramerel.blender.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.DTAD.Photo.Blender.Pic.Editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comDTADPhotoBlenderPicEditor";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
}
