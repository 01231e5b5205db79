/*
 * Shows a full-screen splash image and, one second later, sends the user to the next screen. On
 * first install it sets the language first: directly if only one language is supported, otherwise
 * through a cancelable language dialog. Navigation continues once the dialog is dismissed. Later
 * launches go straight to the single-book reader or to Home, depending on a resource flag. The
 * delayed step runs on one Handler, which onDestroy clears so that leaving early starts nothing.
 */
package com.evvavik.alqalam.ui.modules.activities.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.LanguagesDialog;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;

public class SplashActivity extends Activity {

    private static final int BACK_GROUND_RESOURCE_ID = R.drawable.splash;
    /**
     * Delay in milliseconds before routing.
     */
    private static final long SPLASH_TIME_OUT = 1000;
    /**
     * A single Handler is kept so that onDestroy can cancel the posted step.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ImageView splashView = new ImageView(this.getBaseContext());
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        splashView.setImageResource(BACK_GROUND_RESOURCE_ID);
        // The background color shows behind the image only when the resource flag enables it.
        if (getResources().getBoolean(R.bool.HAS_CUSTOM_SPLASH_BG_COLOR)) {
            splashView.setBackgroundColor(ContextCompat.getColor(this, R.color.splash_bg));

        }
        setContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // On first install, pick the language before opening the app
                if (BaseApplication.sMyPrefs.firstInstall().get()) {

                    if (Locale.supportOnlyOneLanguage(SplashActivity.this)) {
                        Locale.setCurrentSelectedLanguage(Locale.getSupportedLanguage(SplashActivity.this));
                        setLocale();
                    } else if (!isFinishing() && !isDestroyed()) {
                        AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                                .setView(R.layout.view_language)
                                .setCancelable(true).create();
                        LanguagesDialog.show(SplashActivity.this, dialog, true);
                        // Navigation waits for the dialog to close. Because the dialog is
                        // cancelable, dismissing it without choosing also continues; a picked
                        // language has already opened Home and finished this screen.
                        dialog.setOnDismissListener(dismissedDialog -> {
                            if (!isFinishing()) setLocale();
                        });

                    }
                    // The flag is cleared as soon as the dialog is shown, before any choice is
                    // made, so the next launch skips the picker even if this one is left
                    // mid-dialog.
                    BaseApplication.sMyPrefs.firstInstall().put(false);

                } else {

                    // Same routing as setLocale, without the locale check.
                    if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
                        ReaderOnePageActivity_.intent(SplashActivity.this).mBookId(getResources().getInteger(R.integer.id_only_one_book)).start();
                    } else {
                        // CLEAR_TOP brings an existing Home instance to the top and closes the
                        // activities above it.
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    SplashActivity.this.finish();
                }
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops the pending start.
        handler.removeCallbacksAndMessages(null);
    }

    private void setLocale() {
        // The locale is applied before the next screen starts.
        Locale.checkLocale(SplashActivity.this);
        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
            ReaderOnePageActivity_.intent(SplashActivity.this).mBookId(getResources().getInteger(R.integer.id_only_one_book)).start();
        } else {
            SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        SplashActivity.this.finish();
    }


}
