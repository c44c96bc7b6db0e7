/*
 * Stand-in for the CMS service's AppCompat activity base (no served package); it has the same
 * callbacks as the CMSActivity stand-in.
 */
package com.kovacnicaCmsLibrary;

public class CMSAppCompatActivity extends CMSActivity {
}
