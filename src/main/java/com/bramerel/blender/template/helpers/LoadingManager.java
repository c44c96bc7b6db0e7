package com.bramerel.blender.template.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.kovacnicaCmsLibrary.CMSMain;

/**
 * The loading screen that covers the app while the start interstitial is awaited. The CMS's
 * answer closes it, and an available interstitial is then shown.
 */
public class LoadingManager {

    private static LoadingManager instance;

    private Activity activity;
    private String startId;
    private Dialog loading;

    public static LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    /**
     * The loading screen covers this activity as soon as it is created.
     */
    public void onCreate(Activity activity, String startId) {
        this.activity = activity;
        this.startId = startId;
        showLoading();
    }

    /**
     * After the CMS (re)starts, the loading screen covers the activity again only when asked to.
     */
    public void cmsStarted(Activity activity, String startId, boolean showLoading) {
        this.activity = activity;
        this.startId = startId;
        if (showLoading) {
            showLoading();
        }
    }

    public void startInterstitialAvaiableForActionID() {
        hideLoading();
        // activity is null until onCreate or cmsStarted has run; then no interstitial is asked
        // for.
        if (activity != null) {
            CMSMain.showInterstitialForActionID(activity, startId);
        }
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading();
    }

    private void showLoading() {
        // A dialog left from an earlier call is closed first, so two loading screens are never up
        // at once.
        hideLoading();
        loading = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loading.setContentView(new ProgressBar(activity));
        // Back cannot close it; only the CMS's answer does.
        loading.setCancelable(false);
        loading.show();
    }

    private void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when it was not showing, so the next hide does nothing.
        loading = null;
    }
}
