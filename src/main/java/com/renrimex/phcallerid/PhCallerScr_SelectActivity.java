/*
 * Screen for choosing the video used as the call screen, either from a grid of built-in raw videos
 * or from the device gallery. Either choice ends with the static selectedVideoUri set and
 * PhCallerScr_CallActivity started. The same interstitial pattern as the main screen applies: a
 * click records pendingAction, with selectedIndex for grid items, and shows the ad if one is
 * loaded, and onAdClosed then performs the action. The grid gets its adapter in
 * PopulateGridTask.onPostExecute, so it stays empty until that runs.
 */
package com.renrimex.phcallerid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renrimex.phcallerid.adapter.ImageAdapter;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.screeenutils.LabeledCount;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.util.ArrayList;

public class PhCallerScr_SelectActivity extends AppCompatActivity {
    private int overlayRequestCode = 26;
    /**
     * Request code used by both pick paths and matched in onActivityResult.
     */
    private int pickVideoRequestCode = 13;
    /**
     * Static and holds either an android.resource URI string for a built-in video or a file path
     * resolved from the gallery pick.
     */
    public static String selectedVideoUri;

    ImageView backIcon;
    GridView callScreenGrid;
    ImageAdapter adapter;
    ArrayList<LabeledCount> themeItems = new ArrayList<LabeledCount>();
    /**
     * Static flag set true in onCreate and false in onBackPressed.
     */
    public static boolean isVisible;
    int launchCount = 1;
    ImageView chooseButton;
    private InterstitialAd interstitialAd;
    private int pendingAction;
    /**
     * Grid position saved at click time, so onAdClosed can build the URI after the ad is
     * dismissed.
     */
    private int selectedIndex;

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
        setContentView(R.layout.phcallerscr_activity_select_activity);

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

        interstitialAd = new InterstitialAd(this);

        if (AdConfig.adsEnabled == true) {

            try {
                if (AdConfig.admobEnabled == true) {

                    interstitialAd.setAdUnitId(AdConfig.interstitialAdUnitId);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                        @Override
                        public void onAdClosed() {
                            /*GalleryIcon*/
                            if (pendingAction == 1) {
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                i.setType("video/*");
                                startActivityForResult(i, pickVideoRequestCode);
                                loadAd();
                            }

                            /*CallScreen*/
                            if (pendingAction == 2) {
                                selectedVideoUri = "android.resource://" + getPackageName() + "/" + themeItems.get(selectedIndex).count;
                                startActivity(new Intent(PhCallerScr_SelectActivity.this, PhCallerScr_CallActivity.class));
                                loadAd();
                            }
                        }
                    });
                    loadAd();
                }
            } catch (Exception e) {
            }
        }

        isVisible = true;
        backIcon = findViewById(R.id.backIcon);
        chooseButton = findViewById(R.id.Choose);
        callScreenGrid = findViewById(R.id.callScreenGrid);

        // The back icon's values go through the helper, while the choose button below is sized by
        // hand.
        ScreenLayoutHelper scaler = new ScreenLayoutHelper(this);

        scaler.applyRelativeLayout(backIcon, 90, 90, 0, 30, RelativeLayout.CENTER_VERTICAL);

        int width = getResources().getDisplayMetrics().widthPixels; // Device Width
        int height = getResources().getDisplayMetrics().heightPixels; // Device Height
        // Dimensions scale from a 1080x1920 base. On 720x1280 the button is 720*800/1080 = 533 by
        // 1280*130/1920 = 86 px, with a 1280*30/1920 = 20 px margin on the left, top and right.
        int margin = 30 * height / 1920;
        RelativeLayout.LayoutParams layoutParams_chooseButton = new RelativeLayout.LayoutParams(
                800 * width / 1080, 130 * height / 1920);
        layoutParams_chooseButton.setMargins(margin, margin, margin, 0);
        layoutParams_chooseButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        chooseButton.setLayoutParams(layoutParams_chooseButton);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 1;
                if (AdConfig.admobEnabled == true) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        i.setType("video/*");
                        startActivityForResult(i, pickVideoRequestCode);
                    }
                } else {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    i.setType("video/*");
                    startActivityForResult(i, pickVideoRequestCode);
                }
            }
        });
        // Clears the list before filling it with 19 entries in fixed order: v13 down to v01 at
        // positions 0 to 12, then them1 to them6 at 13 to 18. Each entry has an empty label.
        themeItems.clear();

        themeItems.add(new LabeledCount("", R.raw.v13));
        themeItems.add(new LabeledCount("", R.raw.v12));
        themeItems.add(new LabeledCount("", R.raw.v11));
        themeItems.add(new LabeledCount("", R.raw.v10));
        themeItems.add(new LabeledCount("", R.raw.v09));
        themeItems.add(new LabeledCount("", R.raw.v08));
        themeItems.add(new LabeledCount("", R.raw.v07));
        themeItems.add(new LabeledCount("", R.raw.v06));
        themeItems.add(new LabeledCount("", R.raw.v05));
        themeItems.add(new LabeledCount("", R.raw.v04));
        themeItems.add(new LabeledCount("", R.raw.v03));
        themeItems.add(new LabeledCount("", R.raw.v02));
        themeItems.add(new LabeledCount("", R.raw.v01));
        themeItems.add(new LabeledCount("", R.raw.them1));
        themeItems.add(new LabeledCount("", R.raw.them2));
        themeItems.add(new LabeledCount("", R.raw.them3));
        themeItems.add(new LabeledCount("", R.raw.them4));
        themeItems.add(new LabeledCount("", R.raw.them5));
        themeItems.add(new LabeledCount("", R.raw.them6));


        callScreenGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // The position is the adapter index into themeItems, since the adapter is
                        // built from this same list.
                        pendingAction = 2;
                        selectedIndex = position;
                        if (AdConfig.admobEnabled == true) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                selectedVideoUri = "android.resource://" + getPackageName() + "/" + themeItems.get
                                        (position)
                                        .count;
                                startActivity(new Intent(PhCallerScr_SelectActivity.this, PhCallerScr_CallActivity.class));
                            }
                        } else {
                            selectedVideoUri = "android.resource://" + getPackageName() + "/" + themeItems.get
                                    (position)
                                    .count;
                            startActivity(new Intent(PhCallerScr_SelectActivity.this, PhCallerScr_CallActivity.class));
                        }
                    }
                });
        // Starts the task that attaches the adapter after the click listener is in place.
        new PopulateGridTask().execute();
    }

    @Override
    public void onResume() {
        // The adapter is null until PopulateGridTask has finished, so an early resume skips the
        // refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If a picked video has no resolvable path, a short toast is shown and the screen stays.
        // Overlay results are handled as on the main screen: no permission closes the task.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickVideoRequestCode) {
                Uri pickedUri = data.getData();
                // The path is null when the query returns no cursor or no row, and that case shows
                // the toast instead of opening the call screen.
                selectedVideoUri = getRealPathFromURI(pickedUri);
                if (selectedVideoUri != null) {
                    startActivity(new Intent(this, PhCallerScr_CallActivity.class));
                } else {
                    Toast.makeText(this, "Video Not Supported !", Toast.LENGTH_SHORT).show();
                }
            }
            // This branch sits inside the RESULT_OK check, unlike on the main screen, so it runs
            // only when the overlay screen reports OK.
            if (requestCode == overlayRequestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings
                        .canDrawOverlays(this)) {
                    finishAffinity();
                }
                launchCount = 1;
            }
        }
    }

    /**
     * "_data" is the column name in the MediaStore tables, so the Images constant works for the
     * picked video. A null or empty cursor yields null, which onActivityResult reports as
     * unsupported.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before super.onBackPressed finishes the activity; finish is then
        // called again.
        isVisible = false;
        super.onBackPressed();
        finish();
    }

    /**
     * The background step does no work. onPostExecute runs on the UI thread, builds the adapter
     * from themeItems and attaches it to the grid, which onResume then refreshes.
     */
    final class PopulateGridTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter = new ImageAdapter(PhCallerScr_SelectActivity.this,
                    themeItems);
            callScreenGrid.setAdapter(adapter);
        }
    }
}
