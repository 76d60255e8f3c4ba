/*
 * Settings screen with two on/off options, flash and vibrate, each stored in PreferenceStore as
 * the string "on" or "off". Each option has two controls, an image toggle and a Switch, and every
 * change writes the key and updates the other control so both show the stored value. When ads are
 * enabled it adds a banner and requests one StartApp native ad. The ad listener fills the free-app
 * image and text and records an impression, and freeAppClick reports clicks on that ad. Any stored
 * value other than "on", including a missing key, counts as off.
 */
package com.renrimex.phcallerid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PhCallerScr_SettingsActivity extends AppCompatActivity {

    Switch lightingSwitch, vibrateSwitch;
    LinearLayout vibrateLayout, flashLayout;
    ImageView backIcon, yellowIcon, blueIcon, vibrateToggle, flashToggle;
    PreferenceStore prefs;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Created when the activity object is built. loadAd in onCreate and getNativeAds in the
     * listener both use this same instance.
     */
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
    /**
     * Stays null until an ad arrives, so freeAppClick does nothing before then.
     */
    private NativeAdDetails nativeAdDetails = null;
    /**
     * These views are looked up only when ads are enabled. Both the listener and the failure path
     * check them for null before touching them.
     */
    private ImageView freeAppImage = null;
    private TextView freeAppText = null;
    private AdEventListener adListener = new AdEventListener() {

        @Override
        public void onReceiveAd(Ad arg0) {
            // Retrieve list of native ads (should contain only one native ad)
            ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds();

            // With an empty list the field keeps its earlier value (null on the first load), and
            // the block below is skipped.
            if (nativeAdsList.size() > 0) {
                // Retrieve native ad
                nativeAdDetails = nativeAdsList.get(0);
            }

            // Ensure that successfully retrieved
            if (nativeAdDetails != null) {
                // Send impression
                nativeAdDetails.sendImpression(PhCallerScr_SettingsActivity.this);

                // Verify that UI elements exist
                if (freeAppImage != null && freeAppText != null) {
                    // Enable free app image and text
                    freeAppImage.setEnabled(true);
                    // Image and text are set only when both views exist. The image is the bitmap
                    // the request asked to be downloaded along with the ad.
                    freeAppText.setEnabled(true);
                    // Set image and text
                    freeAppImage.setImageBitmap(nativeAdDetails.getImageBitmap());
                    freeAppText.setText(nativeAdDetails.getTitle());
                }

            }

        }

        @Override
        public void onFailedToReceiveAd(Ad arg0) {
            if (freeAppText != null) {
                // On failure only the text changes; the image keeps whatever it already showed.
                freeAppText.setText("Error while loading Native Ad");
            }
        }
    };

    /**
     * Reports a click on the loaded native ad; taps made before an ad has arrived are ignored.
     */
    public void freeAppClick(View view) {
        if (nativeAdDetails != null) {
            nativeAdDetails.sendClick(this);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.phcallerscr_activity_settings);

        // The banner also needs bannerEnabled, but the native ad loads whenever ads are enabled.
        if (AdConfig.adsEnabled) {
            if (AdConfig.bannerEnabled) {
                AdView mAdView = new AdView(getApplicationContext());
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.setAdUnitId(AdConfig.bannerAdUnitId);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.loadAd(adRequest);
                LinearLayout layout = findViewById(R.id.adView1);
                layout.addView(mAdView);
            }
            // Init Ad Views
            freeAppImage = findViewById(R.id.imgFreeApp);
            freeAppText = findViewById(R.id.txtFreeApp);
            // findViewById returns null when the layout has no such id, so the loading message is
            // set only if the view exists.
            if (freeAppText != null) {
                freeAppText.setText("Loading Native Ad...");
            }
            // Load native ads
            startAppNativeAd.loadAd(
                    new NativeAdPreferences()
                            .setAdsNumber(1)
                            .setAutoBitmapDownload(true)
                            .setPrimaryImageSize(2),
                    adListener);
        }

        // Sets the default font that Calligraphy applies across the app.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // One PreferenceStore instance is shared by all four listeners below.
        prefs = new PreferenceStore(this);
        lightingSwitch = findViewById(R.id.lightingSwitch);
        vibrateSwitch = findViewById(R.id.vibrateSwitch);
        vibrateLayout = findViewById(R.id.vibrateLayout);
        backIcon = findViewById(R.id.backIcon);
        yellowIcon = findViewById(R.id.yellow);
        blueIcon = findViewById(R.id.blue);
        vibrateToggle = findViewById(R.id.vibrateToggel);
        flashLayout = findViewById(R.id.flasgLayout);
        flashToggle = findViewById(R.id.flasToggle);

        // Each control is sized through a fresh helper; the numbers are passed as they stand to
        // applyRelativeLayout and applyScaledLayout.
        new ScreenLayoutHelper(this).applyRelativeLayout(backIcon, 90, 90, 0, 30, RelativeLayout.CENTER_VERTICAL);
        new ScreenLayoutHelper(this).applyScaledLayout(vibrateLayout, 178, 1080, 20, 0, 0);
        new ScreenLayoutHelper(this).applyScaledLayout(flashLayout, 178, 1080, 20, 0, 0);
        new ScreenLayoutHelper(this).applyScaledLayout(vibrateToggle, 65, 140, 0, 30, 30);
        new ScreenLayoutHelper(this).applyScaledLayout(flashToggle, 65, 140, 0, 30, 30);
        new ScreenLayoutHelper(this).applyScaledLayout(yellowIcon, 25, 25, 0, 0, 30);
        new ScreenLayoutHelper(this).applyScaledLayout(blueIcon, 25, 25, 0, 0, 30);

        // The toggle image starts from the stored flash value. If nothing has been saved yet, the
        // read returns "off" and toggle_off is shown.
        if (prefs.getString(AppConstants.flashKey, "off").equals("on")) {
            flashToggle.setImageResource(R.drawable.toggle_on);
        } else {
            flashToggle.setImageResource(R.drawable.toggle_off);
        }

        flashToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored value. When the checked state changes, setChecked on the switch
                // fires its listener, which writes the same value and image a second time. The
                // key, the toggle image and the switch therefore end up agreeing.
                if (prefs.getString(AppConstants.flashKey, "off").equals("on")) {
                    prefs.saveString(AppConstants.flashKey, "off");
                    flashToggle.setImageResource(R.drawable.toggle_off);
                    lightingSwitch.setChecked(false);
                } else {
                    prefs.saveString(AppConstants.flashKey, "on");
                    flashToggle.setImageResource(R.drawable.toggle_on);
                    lightingSwitch.setChecked(true);
                }
            }
        });
        // Set before the listener is attached, so this does not write flashKey. The switch starts
        // from the stored value, like the toggle.
        lightingSwitch.setChecked(prefs.getString(AppConstants.flashKey, "off").equals("on"));
        // Writes the same key as flashToggle and keeps the toggle's image in step.
        lightingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.saveString(AppConstants.flashKey, "on");
                    flashToggle.setImageResource(R.drawable.toggle_on);
                } else {
                    prefs.saveString(AppConstants.flashKey, "off");
                    flashToggle.setImageResource(R.drawable.toggle_off);
                }
            }
        });

        // Same start-up rule as for flash: a missing vibrateKey reads as "off" and shows
        // toggle_off.
        if (prefs.getString(AppConstants.vibrateKey, "off").equals("on")) {
            vibrateToggle.setImageResource(R.drawable.toggle_on);
        } else {
            vibrateToggle.setImageResource(R.drawable.toggle_off);
        }

        vibrateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip as the flash toggle, applied to vibrateKey, including the second write
                // made by the switch listener.
                if (prefs.getString(AppConstants.vibrateKey, "off").equals("on")) {
                    prefs.saveString(AppConstants.vibrateKey, "off");
                    vibrateToggle.setImageResource(R.drawable.toggle_off);
                    vibrateSwitch.setChecked(false);
                } else {
                    prefs.saveString(AppConstants.vibrateKey, "on");
                    vibrateToggle.setImageResource(R.drawable.toggle_on);
                    vibrateSwitch.setChecked(true);
                }
            }
        });
        // Set before the listener below is attached, so starting the switch from the stored value
        // does not write vibrateKey.
        vibrateSwitch.setChecked(prefs.getString(AppConstants.vibrateKey, "off").equals("on"));
        // Saves the matching string and keeps the vibrate toggle image in step with the switch.
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.saveString(AppConstants.vibrateKey, "on");
                    vibrateToggle.setImageResource(R.drawable.toggle_on);
                } else {
                    prefs.saveString(AppConstants.vibrateKey, "off");
                    vibrateToggle.setImageResource(R.drawable.toggle_off);
                }
            }
        });
    }

    /**
     * Closes the screen. Every change was already saved when it was made, so nothing more is
     * written here.
     */
    public void onClickBack(View view) {
        finish();
    }
}
