/*
 * Main screen of the caller-screen app, which asks for permissions, prepares a folder on external
 * storage and toggles a stored on/off flag. On API 23 and above the permission flow is a chain:
 * the runtime permission result leads to createVideoFolder, its second count leads to the overlay
 * settings screen, and the overlay result leads to the notification-listener prompt. Each button
 * records a pendingAction code before anything else. When AdMob is enabled and an interstitial is
 * loaded, the ad is shown and onAdClosed later runs the action that code names; otherwise the
 * action runs at once. On API 26 and above the activity also registers the phone-state broadcast
 * receiver itself.
 */
package com.renrimex.phcallerid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.localad.TapToStartActivity;
import com.renrimex.phcallerid.screeencallUtils.PhCallerScr_IncomingBroadcastReceiver;
import com.renrimex.phcallerid.screeenutils.AppInfoHelper;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.io.File;
import java.util.ArrayList;

public class PhCallerScr_MainActivity extends AppCompatActivity {
    /**
     * Request code for the overlay settings screen; onActivityResult uses it to tell that return
     * apart from others.
     */
    private int overlayRequestCode = 26;
    /**
     * Request code whose successful result stores the returned item's file path under
     * selectedVideoKey.
     */
    private int videoRequestCode = 13;
    boolean initialized = true;
    /**
     * Set true only when the enabled listener list already names this package, so no dialog was
     * needed.
     */
    boolean notificationAccessGranted = false;
    /**
     * Request code for the runtime permission batch, matched in onRequestPermissionsResult.
     */
    static int permissionRequestCode = 10;

    /**
     * Static and null until createVideoFolder runs, which sets it to the external storage root
     * plus "/_" and the app name.
     */
    public static String videoFolderPath;

    Switch mainSwitch;
    PreferenceStore prefs;
    AssetManager assets;
    /**
     * Starts at 1 and createVideoFolder increments it, so the overlay request fires on the first
     * call (1 to 2). onActivityResult resets it to 1 after the overlay screen returns.
     */
    int launchCount = 1;
    LinearLayout containerLayout;
    private ScreenLayoutHelper layoutScaler;
    ImageView onoffButton;
    ImageView selectVideoIcon;
    ImageView previewIcon;
    ImageView settingIcon;
    ImageView blockIcon;

    /*Ads*/
    private InterstitialAd interstitialAd;
    /**
     * Action to run after an interstitial closes: 1 toggles the on/off flag, 2 opens video
     * selection, 3 opens the preview screen, 4 opens settings.
     */
    private int pendingAction;

    /**
     * Loads a new interstitial into the shared interstitialAd. It is called after every close, so
     * a later click can show an ad again.
     */
    @SuppressLint("MissingPermission")
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.phcallerscr_activity_main);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Lollipop and below: permissions are granted at install time
            createVideoFolder();
        } else {
            // Marshmallow and above: ask for the missing runtime permissions
            boolean allGranted = false;
            // Collects only the permissions not yet granted, so the system dialog asks just for
            // those. When none are missing the folder is created at once; otherwise creation waits
            // for onRequestPermissionsResult.
            ArrayList<String> permissionsNeeded = new ArrayList<>();
            for (String requiredPermission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(requiredPermission);
                }
            }
            if (permissionsNeeded.isEmpty()) {
                allGranted = true;
            } else {
                // The request is asynchronous, so onCreate keeps running and the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        permissionRequestCode);
            }

            if (allGranted) {
                createVideoFolder();
            }
        }

        initialized = true;

        // The banner loads only when both flags are true, and it is added into the adView1
        // container.
        if (AdConfig.adsEnabled == true) {

            if (AdConfig.admobEnabled == true) {

                /*BannerAd*/
                AdView adView = new AdView(getApplicationContext());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdUnitId(AdConfig.bannerAdUnitId);
                adView.setAdSize(AdSize.BANNER);
                adView.loadAd(adRequest);

                LinearLayout linearLayout = findViewById(R.id.adView1);
                linearLayout.addView(adView);
            }
        }

        // The instance is created whatever the flags say, because the click handlers test only
        // admobEnabled before calling isLoaded on it.
        interstitialAd = new InterstitialAd(this);
        if (AdConfig.adsEnabled == true) {

            // An exception during interstitial setup is swallowed. The ad then never loads, so
            // every click takes the direct path.
            try {
                if (AdConfig.admobEnabled == true) {

                    interstitialAd.setAdUnitId(AdConfig.interstitialAdUnitId);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                        // Runs the deferred action for the button that showed the ad, then
                        // requests the next ad. Action 1 repeats the same flag toggle as the
                        // direct path.
                        @Override
                        public void onAdClosed() {
                            /*lockButton*/
                            if (pendingAction == 1) {
                                // prefs is assigned later in onCreate, but this runs only after an
                                // ad has closed, which needs a click after onCreate has finished.
                                if (prefs.getBoolean(AppConstants.mainServiceKey)) {
                                    prefs.saveBoolean(AppConstants.mainServiceKey, false);
                                    onoffButton.setImageResource(R.drawable.off);
                                    loadAd();
                                } else {
                                    prefs.saveBoolean(AppConstants.mainServiceKey, true);
                                    onoffButton.setImageResource(R.drawable.on);
                                    loadAd();
                                }
                            }

                            /*SelectVideoIcon*/
                            if (pendingAction == 2) {
                                startActivity(new Intent(getApplicationContext(), PhCallerScr_SelectActivity.class));
                                loadAd();
                            }

                            /*PreviewIcon*/
                            if (pendingAction == 3) {
                                startActivity(new Intent(getApplicationContext(), PhCallerScr_SelectCallButtonActivity.class));
                                loadAd();
                            }

                            /*SettingButton*/
                            if (pendingAction == 4) {
                                startActivity(new Intent(getApplicationContext(), PhCallerScr_SettingsActivity.class));
                                loadAd();
                            }
                        }
                    });
                    loadAd();

                }
            } catch (Exception e) {
            }
        }

        // These views and helpers must be set before the listeners below read them.
        prefs = new PreferenceStore(this);
        mainSwitch = findViewById(R.id.mainSwitch);
        layoutScaler = new ScreenLayoutHelper(this);

        onoffButton = findViewById(R.id.onoffButton);

        containerLayout = findViewById(R.id.containerLayout);
        assets = getAssets();
        selectVideoIcon = findViewById(R.id.selectVideoIcon);

        previewIcon = findViewById(R.id.previewIcon);

        settingIcon = findViewById(R.id.settingIcon);

        blockIcon = findViewById(R.id.blockIcon);

        // The container width follows the screen height to keep the 1080x1920 proportions
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                layoutScaler.context.getResources().getDisplayMetrics().heightPixels * 1080 / 1920,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // All four margins compute to zero. For the width, a 1080x2340 screen gets 2340*1080/1920
        // = 1316 px.
        containerParams.setMargins(layoutScaler.context.getResources().getDisplayMetrics().widthPixels * 0 / 1080,
                layoutScaler.context.getResources().getDisplayMetrics().heightPixels * 0 / 1920,
                layoutScaler.context.getResources().getDisplayMetrics().widthPixels * 0 / 1080,
                layoutScaler.context.getResources().getDisplayMetrics().heightPixels * 0 / 1920);
        containerParams.gravity = Gravity.CENTER;
        containerLayout.setLayoutParams(containerParams);

        // The four icons get the same scaled values except the third argument, which is 480 only
        // for selectVideoIcon.
        layoutScaler.applyScaledLayout(selectVideoIcon, 270, 1005, 480, 0, 0);
        layoutScaler.applyScaledLayout(previewIcon, 270, 1005, 0, 0, 0);
        layoutScaler.applyScaledLayout(settingIcon, 270, 1005, 0, 0, 0);
        layoutScaler.applyScaledLayout(blockIcon, 270, 1005, 0, 0, 0);

        // The size uses width for one side and height for the other. A 720x1280 screen gives
        // 720*250/1080 = 166 by 1280*250/1920 = 166 px.
        LinearLayout.LayoutParams onoffParams = new LinearLayout.LayoutParams(
                layoutScaler.context.getResources().getDisplayMetrics().widthPixels * 250 / 1080,
                layoutScaler.context.getResources().getDisplayMetrics().heightPixels * 250 / 1920);
        onoffParams.gravity = Gravity.CENTER;
        onoffButton.setLayoutParams(onoffParams);
        // The initial image follows the stored flag. The switch is only checked here when the flag
        // is on and is never unchecked.
        if (prefs.getBoolean(AppConstants.mainServiceKey)) {
            onoffButton.setImageResource(R.drawable.on);
            mainSwitch.setChecked(true);
        } else {
            onoffButton.setImageResource(R.drawable.off);
        }

        // With AdMob on and an ad ready, the toggle is deferred to onAdClosed through
        // pendingAction 1. Otherwise the stored flag is flipped and the image swapped immediately.
        onoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Handle Lock
                pendingAction = 1;

                if (AdConfig.admobEnabled == true) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (prefs.getBoolean(AppConstants.mainServiceKey)) {
                            prefs.saveBoolean(AppConstants.mainServiceKey, false);
                            onoffButton.setImageResource(R.drawable.off);
                        } else {
                            prefs.saveBoolean(AppConstants.mainServiceKey, true);
                            onoffButton.setImageResource(R.drawable.on);
                        }
                    }
                } else {
                    if (prefs.getBoolean(AppConstants.mainServiceKey)) {
                        prefs.saveBoolean(AppConstants.mainServiceKey, false);
                        onoffButton.setImageResource(R.drawable.off);
                    } else {
                        prefs.saveBoolean(AppConstants.mainServiceKey, true);
                        onoffButton.setImageResource(R.drawable.on);
                    }
                }

            }
        });

        // On API 26 and above the receiver is registered from this activity for these actions;
        // below that nothing is registered here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction(Intent.ACTION_REBOOT);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction("android.intent.action.ACTION_BOOT_COMPLETED");
            PhCallerScr_IncomingBroadcastReceiver mReceiver = new PhCallerScr_IncomingBroadcastReceiver();
            registerReceiver(mReceiver, intentFilter);
            System.out.println("EFGH From Activty : Receiver register");
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * package name as a substring. A null setting also counts as missing.
     */
    private void showNotificationAccessDialog() {
        // Set Notification Permission
        String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (notificationListenerString == null ||
                !notificationListenerString.contains(getApplicationContext()
                        .getPackageName())) {
            // Build alert dialog
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            // Opens the notification listener settings with request code 4, which
                            // onActivityResult does not act on.
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            startActivityForResult(intent, 4);
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            // Declining closes every activity in this task.
                            finishAffinity();
                            break;
                        default:
                            break;
                    }
                }
            };
            // The dialog cannot be cancelled, so the user must pick Yes or No.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String dialogMessage = "This App need to  access phone State to allow click yes ";
            builder.setMessage(dialogMessage)
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).show();
        } else {
            notificationAccessGranted = true;
        }
    }

    /**
     * On API 23 and above, an already granted overlay permission skips the settings screen, and on
     * API 26 and above goes straight to the notification prompt. Otherwise the overlay settings
     * screen opens for this package and the answer returns in onActivityResult.
     */
    private void requestOverlayPermission() {

        // Check if Android M or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showNotificationAccessDialog();
                }
                return;
            }
        }

        String packageName = getApplicationContext().getPackageName();
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        startActivityForResult(myIntent, overlayRequestCode);
    }

    /**
     * Ad-gated like the other buttons, with pendingAction 3 leading to the call-button selection
     * screen.
     */
    public void onClickPreview(View view) {
        pendingAction = 3;

        if (AdConfig.admobEnabled == true) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent previewIntent = new Intent(this, PhCallerScr_SelectCallButtonActivity.class);
                startActivity(previewIntent);
            }
        } else {
            Intent previewIntent = new Intent(this, PhCallerScr_SelectCallButtonActivity.class);
                startActivity(previewIntent);

        }

    }

    //Permission
    String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CAMERA
    };

    /**
     * Creates only the last directory level and ignores whether mkdir succeeds. The overlay
     * request runs only when the count reaches exactly 2 on API 23 and above, so below that it
     * never fires.
     */
    private void createVideoFolder() {
        launchCount++;
        videoFolderPath = Environment.getExternalStorageDirectory() + "/_" + new AppInfoHelper(this).getAppName();
        File newVideoDir = new File(videoFolderPath);
        if (!newVideoDir.exists()) {
            newVideoDir.mkdir();
        }
        System.out.println("24_09_Jc " + launchCount);

        if (launchCount == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        }
    }

    /**
     * Ad-gated opening of the video selection screen, with pendingAction 2.
     */
    public void onClickAddVideo(View view) {
        pendingAction = 2;

        if (AdConfig.admobEnabled == true) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent selectIntent = new Intent(getApplicationContext(), PhCallerScr_SelectActivity.class);
                startActivity(selectIntent);
            }
        } else {
            Intent selectIntent = new Intent(getApplicationContext(), PhCallerScr_SelectActivity.class);
            startActivity(selectIntent);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A picked video is used only with RESULT_OK. Overlay settings report no result, so their
     * return is always checked: without permission it closes the task, with it (API 26+) the
     * notification prompt follows. launchCount goes back to 1, so the next createVideoFolder call
     * prompts again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only for videoRequestCode, and that branch is reached only with RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == overlayRequestCode) {
            if (requestCode == videoRequestCode) {
                PreferenceStore preferences = new PreferenceStore(this);
                preferences.saveString(AppConstants.selectedVideoKey,
                        getRealPathFromURI(data.getData()));
            }
            if (requestCode == overlayRequestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings
                        .canDrawOverlays(this)) {
                    finishAffinity();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showNotificationAccessDialog();
                }
                launchCount = 1;
            }
        }
    }

    /**
     * The "_data" column name is shared by the MediaStore tables, so this also works for video
     * Uris. It returns null when the query gives no cursor or no row, and managedQuery leaves the
     * cursor to the activity's lifecycle.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

    /**
     * Opens the contact list directly, with no ad and no pendingAction.
     */
    public void onClickBlock(View view) {
        Intent i = new Intent(PhCallerScr_MainActivity.this,
                PhCallerScr_ContactListActivity.class);
        startActivity(i);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // A denial closes the task. On success below API 26 the notification prompt comes here,
        // while API 26 and above reach it after the overlay step.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first requested permission is checked
                createVideoFolder();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    showNotificationAccessDialog();
                }
            } else {
                finishAffinity();
            }
        }
    }

    /**
     * Ad-gated opening of settings, with pendingAction 4.
     */
    public void onClickSetting(View view) {
        pendingAction = 4;

        if (AdConfig.admobEnabled == true) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent settingsIntent = new Intent(this, PhCallerScr_SettingsActivity.class);
                startActivity(settingsIntent);
            }
        } else {
            Intent settingsIntent = new Intent(this, PhCallerScr_SettingsActivity.class);
            startActivity(settingsIntent);

        }

    }

    /**
     * Back does not call super, so this activity stays in the stack while TapToStartActivity
     * starts without a transition animation.
     */
    @Override
    public void onBackPressed() {
        Intent startIntent = new Intent(getApplicationContext(),  TapToStartActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(startIntent);
    }
}
