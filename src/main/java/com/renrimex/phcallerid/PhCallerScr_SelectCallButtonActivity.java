package com.renrimex.phcallerid;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renrimex.phcallerid.adapter.CallScreenAdapter;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.screeenutils.AppInfoHelper;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PhCallerScr_SelectCallButtonActivity extends AppCompatActivity {

    /**
     * Parallel lists: the cell at position i uses answerImages.get(i) and rejectImages.get(i), so
     * both lists are read by the same index. The background task replaces these references rather
     * than filling them.
     */
    ArrayList<String> answerImages = new ArrayList<>();
    ArrayList<String> rejectImages = new ArrayList<>();
    GridView gridView;
    CallScreenAdapter adapter;

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.phcallerscr_activity_select_call_button);


        // The banner is added only when AdConfig has both ads and banners switched on. The view is
        // built in code and placed into the adView1 container.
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
        }

        gridView = findViewById(R.id.callScreenGrid);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        new ScreenLayoutHelper(PhCallerScr_SelectCallButtonActivity.this).applyRelativeLayout(findViewById(R.id.backIcon), 90, 90, 0, 30, RelativeLayout.CENTER_VERTICAL);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                new PreferenceStore(PhCallerScr_SelectCallButtonActivity.this).saveString(AppConstants.answerKey, "file:///android_asset/answer_image/" + answerImages.get(i));
                new PreferenceStore(PhCallerScr_SelectCallButtonActivity.this).saveString(AppConstants.rejectKey, "file:///android_asset/reject_image/" + rejectImages.get(i));

                // Asks the grid to rebind its cells after the saved pair has changed.
                adapter.notifyDataSetChanged();
            }
        });

        // Runs on every onCreate, so a recreated activity lists the assets again.
        new LoadImagesTask().execute();
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * In this AsyncTask, onPreExecute and onPostExecute run on the main thread and doInBackground
     * runs on a worker. The asset listing therefore stays off the UI thread, and the adapter is
     * only built after both lists have been assigned.
     */
    final class LoadImagesTask extends AsyncTask {

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            adapter = new CallScreenAdapter(PhCallerScr_SelectCallButtonActivity.this, answerImages, rejectImages);
            gridView.setAdapter(adapter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Empties both lists before the worker runs.
            answerImages.removeAll(answerImages);
            rejectImages.removeAll(rejectImages);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Assigns new list objects to the fields. The adapter built in onPostExecute receives
            // these lists, not the ones cleared in onPreExecute.
            answerImages = new AppInfoHelper(PhCallerScr_SelectCallButtonActivity.this).listAssetFiles("answer_image");
            rejectImages = new AppInfoHelper(PhCallerScr_SelectCallButtonActivity.this).listAssetFiles("reject_image");
            return null;
        }
    }
}
