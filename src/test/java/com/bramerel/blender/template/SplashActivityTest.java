/*
 * Robolectric tests of the splash screen, each on a freshly built SplashActivity: the start button
 * must launch MainActivity with the settings already loaded, the tutorial overlay must open, swipe
 * to its next page and close on a tap of its third page, and back must finish the activity.
 */
package com.bramerel.blender.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.blender.template.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash() {
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward 2000 ms instead
        // of blocking, so each activity is created at a later clock time.
        SystemClock.sleep(2000);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void startOpensTheTwoSlotScreenAndTheSettingsAreLoaded() {
        SplashActivity activity = splash();
        activity.findViewById(R.id.start_button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("YES", Constants.getInstance().getValue("nativeHome"));
        assertEquals("FFFFFF", Constants.getInstance().getValue("nativeGalleryBgdColor"));
    }

    @Test
    public void tutorialSwipesAndItsLastPageTapClosesIt() {
        SplashActivity activity = splash();
        View tutorial = activity.findViewById(R.id.tutorial_layout_holder);
        ViewPager pager = activity.findViewById(R.id.tut_pager);
        assertEquals(View.GONE, tutorial.getVisibility());

        activity.findViewById(R.id.tutorial_button).performClick();
        // Runs the tasks that the click posted to the main looper, so the overlay's visibility has
        // changed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager lays its pages side by side, so the page on screen is the child whose left
        // edge equals the scroll offset; with a 480 px pager on item 2, scrollX and that child's
        // left are both 960.
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    @Test
    public void backFinishesTheSplash() {
        SplashActivity activity = splash();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void swipeLeft(ViewPager pager) {
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves left by 8% of the width every 50 ms,
        // reaching 10% after ten moves and lifting there at 600 ms. The drag covers 80% of the
        // width, well past half a page, so the pager settles on the next item.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
