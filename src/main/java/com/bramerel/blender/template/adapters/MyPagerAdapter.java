/*
 * Backs a ViewPager with the three tutorial images, building each page only when the pager asks
 * for it. instantiateItem makes an ImageView for the position and adds it to the container, and
 * destroyItem removes that same view. isViewFromObject matches them by identity, because the key
 * object returned is the view itself. The activity serves only as the context for new views.
 */
package com.bramerel.blender.template.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.blender.template.R;

/**
 * The tutorial's pages, one image each; a tap on the last page closes the tutorial.
 */
public class MyPagerAdapter extends PagerAdapter {

    private static final int[] PAGES = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3};

    private final Activity activity;
    private final View tutorialLayout;

    public MyPagerAdapter(Activity activity, View tutorialLayout) {
        this.activity = activity;
        this.tutorialLayout = tutorialLayout;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        page.setImageResource(PAGES[position]);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Only the last index, 2 with three images, gets a listener, and it hides the layout
        // handed to the constructor instead of finishing the activity.
        if (position == PAGES.length - 1) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialLayout.setVisibility(View.GONE);
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
