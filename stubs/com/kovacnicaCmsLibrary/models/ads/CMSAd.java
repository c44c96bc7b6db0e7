/*
 * Stand-in for the CMS service's native ad model (no served package). The stand-in service
 * serves no native ad, so nothing implements it.
 */
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface CMSAd {

    String getAdID();

    String getName();

    String getCallToAction();

    String splashHorizontalLink();

    void registerViewForInteraction(Activity activity, View rootView, List<View> clickableViews);

    View mustIncludeView(Activity activity);
}
