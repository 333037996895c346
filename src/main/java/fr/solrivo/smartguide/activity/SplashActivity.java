/*
 * Applies the configured language, then shows the splash image loaded without caching. A
 * single-shot navigation is shared by a five-second timer and a tap on the image.
 */
package fr.solrivo.smartguide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.solrivo.lib.glide.SMAFile;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.data.config.AppDescription;
import fr.solrivo.smartguide.utils.LanguageUtils;

/**
 * Shows the splash image, then opens the activity given by appStructure.action
 * after a delay or on tap.
 */
public class SplashActivity extends BaseActivity {
    // ###############################################
    // ################# VARIABLES ###################
    // ###############################################
    private    String   TAG         = SplashActivity.class.getSimpleName();
    private    Handler  mHandler;
    private    Runnable mRunnable;
    /**
     * Shared by the tap handler and the timer, so the next activity is started at most once, by
     * whichever happens first.
     */
    private    boolean  cancelRunnable        = false;
    ImageView splashImage;
    private final int             DURATION   = 5000;  // 5 seconds
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the language change is made before the layout is
        // inflated.
        forceLanguage();
        setContentView(R.layout.activity_splash);
        initContentViews();
    }

    protected void forceLanguage() {
        AppDescription appDescription = appSession.appDescription;
        // A null language or "n/a" keeps the current language.
        if (appDescription != null && appDescription.getLanguage() != null && !appDescription.getLanguage().equals("n/a")) {
            LanguageUtils.changeAppLanguage(getApplicationContext(), appDescription.getLanguage());
        }
    }

    // GUI Instantiation
    protected void initContentViews() {
        splashImage = (ImageView) findViewById(R.id.splash_image);

        // Both memory and disk caching are skipped, so the image is read from its asset on every
        // launch.
        Glide.with(this)
                .load(new SMAFile(appStructure.backgroundSplash, assetManager))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(splashImage);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A later tap, or the timer firing after a tap, does nothing.
                if (!cancelRunnable) {
                    startActivitySmartGuide(appStructure.action);
                }
                cancelRunnable =true;
            }
        });
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!cancelRunnable) {
                    startActivitySmartGuide(appStructure.action);
                }
                cancelRunnable = true;
            }
        };
        mHandler.postDelayed(mRunnable, DURATION);
    }

    @Override
    protected void onDestroy() {
        // Leaving or rotating during the delay must not open the next screen from this one.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Starts the target with an empty Bundle and a fade transition. finish() removes the splash,
     * so Back does not return to it.
     */
    protected void startActivitySmartGuide(String action) {
        Bundle data = new Bundle();
        startActivitySmartGuide(action, data,appSessionIdx);
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_fade_out);
        finish();
    }
}
