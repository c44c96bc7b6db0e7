/*
 * Checks two start rules. For each of the home, gallery and editor screens, the settings singleton
 * must hold YES/NO flags and colours that Color.parseColor can read, and it must have no
 * galleryBackgroundColor key. The LoadingManager singleton must show a loading dialog on start and
 * hide it when an interstitial answer arrives.
 */
package com.bramerel.blender.template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.LoadingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void settingsHoldEveryKeyTheScreensReadInItsForm() {
        Constants settings = Constants.getInstance();
        assertTrue(settings.getValue("showLoadingAfterCMSRestart").matches("YES|NO"));
        for (String screen : new String[]{"nativeHome", "nativeGallery", "nativeEditor"}) {
            for (String key : new String[]{"", "CtaStroke", "CtaRadius"}) {
                assertTrue(screen + key, settings.getValue(screen + key).matches("YES|NO"));
            }
            for (String key : new String[]{"BgdColor", "TitleColor", "CtaBgdColor", "CtaTextColor", "CtaStrokeColor"}) {
                // Color.parseColor throws on text it cannot read, which fails the test. The stored
                // values carry no leading "#", so one is added here, as in "FFFFFF".
                Color.parseColor("#" + settings.getValue(screen + key));
            }
        }
        assertNull(settings.getValue("galleryBackgroundColor"));
    }

    @Test
    public void loadingScreenOpensOnStartAndClosesOnTheInterstitialAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingManager loading = LoadingManager.getInstance();

        loading.onCreate(activity, "Start");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        loading.startInterstitialUnavaiableForActionID();
        assertFalse(first.isShowing());

        // Called with false, cmsStarted opens no new dialog, so the latest dialog is still the
        // first one.
        loading.cmsStarted(activity, "Start", false);
        assertSame(first, ShadowDialog.getLatestDialog());

        // Called with true, cmsStarted shows a second loading dialog, which the
        // available-interstitial answer then closes.
        loading.cmsStarted(activity, "Start", true);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        loading.startInterstitialAvaiableForActionID();
        assertFalse(second.isShowing());
    }
}
