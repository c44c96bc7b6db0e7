/*
 * Shows the start screen: a logo, a start button that opens MainActivity, a tutorial button that
 * reveals a paged tutorial, and a slot where a native ad can replace the logo. onCreate binds the
 * views and records the screen width in CROPPED_DIMENSION. The ad framework calls
 * nativeAvaiableForActionID or nativeDidClick, and both pass through showNativeAd. showNativeAd
 * styles the ad from Constants values and reports it as used. The nativeShowed flag is shared by
 * these paths, and removeNativeAd or onStop clear it to bring the logo back.
 */
package com.bramerel.blender.template;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bramerel.blender.template.adapters.MyPagerAdapter;
import com.bramerel.blender.template.helpers.Constants;
import com.bramerel.blender.template.helpers.ImageHelper;
import com.bramerel.blender.template.helpers.LoadingManager;
import com.bramerel.blender.template.helpers.NativeAdTitleFormat;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends MasterActivity implements
		View.OnClickListener {
	/**
	 * Static screen width in pixels, written in onCreate; it reads 0 until this activity has been
	 * created.
	 */
	public static int CROPPED_DIMENSION = 0;
	/**
	 * Set true once an ad is on screen so availability callbacks do not replace it; removeNativeAd
	 * resets it.
	 */
	boolean nativeShowed = false;
	ImageView logoI, startButton, tutorialBtn;
	// native ad
	private View nativeAd;
	private CMSAutoResizeTextView txtNativeAdTitle;
	private LinearLayout llNativeItemRoot;
	private ImageView imgNativeAd;
	private RelativeLayout rlMustViewHolder;
	private CMSAutoResizeTextView txtNativeAdButtonTitle;
	private ProgressBar pgLoading;
	LinearLayout tutorialLayout;
	ViewPager pager;
	/**
	 * Last accepted click time in SystemClock.elapsedRealtime milliseconds, used to drop repeated
	 * taps.
	 */
	private long mLastClickTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		LoadingManager.getInstance().onCreate(this, getString(R.string.Start));
		setBackButtonId(getString(R.string.Exit));

		logoI = (ImageView) findViewById(R.id.logoI);

		nativeAd = findViewById(R.id.nativeAd);
		llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
		txtNativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
		imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
		rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
		txtNativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
		pgLoading = (ProgressBar) findViewById(R.id.pgLoading);

		// System-wide metrics describe the whole physical screen, not this activity's window or
		// configuration.
		DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		CROPPED_DIMENSION = displayMetrics.widthPixels;
		Log.v("DIMENSION_TEST", "dim = " + CROPPED_DIMENSION);

		startButton = (ImageView) findViewById(R.id.start_button);
		startButton.setOnClickListener(this);
		tutorialBtn = (ImageView) findViewById(R.id.tutorial_button);
		tutorialBtn.setOnClickListener(this);
		tutorialLayout = (LinearLayout) findViewById(R.id.tutorial_layout_holder);

		MyPagerAdapter adapter = new MyPagerAdapter(this, tutorialLayout);
		pager = (ViewPager) findViewById(R.id.tut_pager);
		pager.setAdapter(adapter);
		// Opens the tutorial on its first page.
		pager.setCurrentItem(0);

		PageIndicator mIndicator = (PageIndicator) findViewById(R.id.tut_indicator);
		mIndicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		// Debounce: with the last accepted click at 5000 ms, a tap at 5800 gives 800 < 1000 and is
		// ignored, while a tap at 6100 is handled. elapsedRealtime is used because changes to the
		// wall clock do not affect it.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		Intent i;

		switch (v.getId()) {
		case R.id.start_button:
			i = new Intent(this, MainActivity.class);
			startActivity(i);
			break;

		case R.id.tutorial_button:
			// Rewinds to the first page each time the tutorial is reopened.
			pager.setCurrentItem(0);
			tutorialLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Reacts only to the Native action ID, compared ignoring case, and only while no ad is
		// shown.
		if (actionID.equalsIgnoreCase(getString(R.string.Native))
				&& !nativeShowed) {
			showNativeAd(CMSMain.getNativeAdForActionID(this,
					getString(R.string.Native)));
		}
	}

	/**
	 * A null ad leaves the screen unchanged. If the nativeHome setting is not exactly "YES", the
	 * ad is hidden and the logo is restored; otherwise the ad is styled, its image is loaded, and
	 * it is registered and marked used.
	 */
	private void showNativeAd(final CMSAd nativeAdSave) {
		if (nativeAdSave == null) {
			return;
		}
		// Unlike the CTA radius and stroke flags below, this check is case-sensitive.
		if (Constants.getInstance().getValue("nativeHome") == null
				|| !Constants.getInstance().getValue("nativeHome")
						.equals("YES")) {
			removeNativeAd();
			return;
		}
		nativeShowed = true;
		nativeAd.setVisibility(View.VISIBLE);
		logoI.setVisibility(View.GONE);
		// Colors are stored as hex digits without '#', so it is added here; a value that
		// Color.parseColor cannot read throws IllegalArgumentException.
		nativeAd.setBackgroundColor(Color.parseColor("#"
				+ Constants.getInstance().getValue("nativeHomeBgdColor")));
		txtNativeAdTitle
				.setText(NativeAdTitleFormat.formatTitleText(nativeAdSave
						.getName()));
		txtNativeAdTitle.setTextColor(Color.parseColor("#"
				+ Constants.getInstance().getValue("nativeHomeTitleColor")));

		GradientDrawable border = new GradientDrawable();
		border.setShape(GradientDrawable.RECTANGLE);
		if (Constants.getInstance().getValue("nativeHomeCtaRadius")
				.equalsIgnoreCase("YES")) {
			// 5 dp converted to pixels; setCornerRadii takes an x,y pair for each of the four
			// corners, hence eight values.
			float pix = ImageHelper.convertDpToPixel(5, this);
			border.setCornerRadii(new float[] { pix, pix, pix, pix, pix, pix,
					pix, pix });
		}
		border.setColor(Color.parseColor("#"
				+ Constants.getInstance().getValue("nativeHomeCtaBgdColor")));
		if (Constants.getInstance().getValue("nativeHomeCtaStroke")
				.equalsIgnoreCase("YES")) {
			// The 3 dp stroke width is truncated to whole pixels.
			int pix = (int) ImageHelper.convertDpToPixel(3, this);
			border.setStroke(pix, Color.parseColor("#"
					+ Constants.getInstance()
							.getValue("nativeHomeCtaStrokeColor")));
		}
		txtNativeAdButtonTitle.setText(nativeAdSave.getCallToAction());
		txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"
				+ Constants.getInstance().getValue("nativeHomeCtaTextColor")));
		txtNativeAdButtonTitle.setBackgroundDrawable(border);

		// INVISIBLE keeps the ad's layout space while the spinner shows. Only onLoadingComplete
		// reveals the content, so after a failed or cancelled load it stays hidden.
		llNativeItemRoot.setVisibility(View.INVISIBLE);
		pgLoading.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(
				nativeAdSave.splashHorizontalLink(), imgNativeAd,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pgLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (pgLoading != null && llNativeItemRoot != null) {
							pgLoading.setVisibility(View.INVISIBLE);
							llNativeItemRoot.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		List<View> mViews = new ArrayList<View>();
		mViews.add(txtNativeAdTitle);
		mViews.add(txtNativeAdButtonTitle);
		mViews.add(imgNativeAd);
		// The title, button and image become the ad's interactive views inside the nativeAd
		// container.
		nativeAdSave.registerViewForInteraction(this, nativeAd, mViews);
		View mustView = nativeAdSave.mustIncludeView(this);
		// Clears the previous required view so repeated calls, such as after a click, do not stack
		// them.
		if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
			rlMustViewHolder.removeAllViews();
		}
		if (mustView != null) {
			rlMustViewHolder.addView(mustView);
		}
		CMSMain.nativeAdUsed(this, nativeAdSave.getAdID());
	}

	/**
	 * Shows the logo again and allows the next available ad to be displayed.
	 */
	private void removeNativeAd() {
		nativeShowed = false;
		nativeAd.setVisibility(View.GONE);
		logoI.setVisibility(View.VISIBLE);
	}

	/**
	 * Our native ad was clicked, so we need to cycle to the next available ad.
	 */
	@Override
	public void nativeDidClick(String adID) {
		// Bypasses the nativeShowed check so the next ad replaces the one just clicked.
		super.nativeDidClick(adID);
		showNativeAd(CMSMain.getNativeAdForActionID(this,
				getString(R.string.Native)));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Acts only when the activity is backgrounded, not when it is finishing.
		if (!this.isFinishing()) {
			if (CMSMain.shouldRemoveNativeAd()) {
				removeNativeAd();
			}
		}
	}
}
