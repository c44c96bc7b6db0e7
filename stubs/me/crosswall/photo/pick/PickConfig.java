/*
 * Stand-in for the photo picker library's settings (no served package).
 */
package me.crosswall.photo.pick;

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;
}
