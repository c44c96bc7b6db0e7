/*
 * Sets up process-wide state when the app starts. It first measures the screen into static fields,
 * then registers ad test devices with AdSettings. Next it starts CMSMain with two flags read from
 * string resources, loads settings through SettingsParser, and configures the ImageLoader
 * singleton. SplashActivity's displayImage calls depend on that singleton having been initialised
 * here.
 */
package com.bramerel.blender.template;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramerel.blender.template.parsers.SettingsParser;

public class UIApplication extends Application {
    /**
     * Diagonal in inches returned by getScreenSizeInInches; inches, scale, WIDTH and HEIGHT are
     * side effects of the same call.
     */
    public static double screenInches;
    public static float WIDTH;
    public static float HEIGHT;
    public static double inches;
    public static float scale;

    @Override
    public void onCreate() {
        super.onCreate();

        screenInches = getScreenSizeInInches(getApplicationContext());

        // Each string is passed unchanged to AdSettings.addTestDevice.
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("a219b786d6d4d49d830b29037e124b33");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");
        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");

        // Each flag is true only when its resource reads "YES", ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));
        loadSettings();
        initImageLoader();
    }

    /**
     * Images are cached on disc and stretched to exactly fill their target. RGB_565 uses 2 bytes
     * per pixel rather than 4 and drops alpha, and the weak memory cache lets the collector
     * reclaim bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Any exception from parsing is printed and swallowed, so startup continues without those
     * settings.
     */
    protected void loadSettings() {
        SettingsParser sp = new SettingsParser(getApplicationContext());
        try {

            sp.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the diagonal by Pythagoras on pixel sizes divided by dpi. For example, 1080x1920 at
     * 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59.
     */
    public static double getScreenSizeInInches(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        int densityDpi = dm.densityDpi;

        double wi = (double) widthPixels / (double) densityDpi;
        double hi = (double) heightPixels / (double) densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);

        // Repeats the diagonal using resource metrics and stores it in inches, which drives scale.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        inches = Math.sqrt(w * w + h * h) / metrics.densityDpi;
        scale = metrics.density;
        // larger screens get a bigger scale factor
        if (inches > 9) {
            scale = scale * 2;
        } else if (inches > 6.0) {
            scale = (float) (scale * 1.5);
        }

        // Raw display size in pixels stored for app-wide use.
        Display display = wm.getDefaultDisplay();
        UIApplication.WIDTH = display.getWidth();
        UIApplication.HEIGHT = display.getHeight();
        return Math.sqrt(x + y);

    }
}
