/*
 * Stand-in for the CMS service's Activity base (no served package): the callbacks that the app's
 * activities override. With no ad service, it reports on each resume that the CMS has started and
 * that no start interstitial is available, so the app's loading screen ends.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        cmsStarted();
        startInterstitialUnavaiableForActionID(null);
    }

    public void cmsStarted() {
    }

    public void optionsReady() {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void takeoverADdisplayedForActionID(String actionID) {
    }

    public void takeoverADhiddenForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void nativeUnavaiableForActionID(String actionID) {
    }

    public void nativeDidClick(String adID) {
    }

    public void videoRewardedForActionID(String actionID) {
    }

    public void videoRewardedAvaiableForActionID(String actionID) {
    }

    public void videoRewardedUnavaiableForActionID(String actionID) {
    }
}
