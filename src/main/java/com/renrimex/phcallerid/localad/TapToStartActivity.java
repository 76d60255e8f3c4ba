/*
 * Builds the launcher screen in onCreate. The start control opens PhCallerScr_MainActivity, and
 * the app grid fills only after MyApplication.requestAds reports success. The adapter and the
 * item-click handler both index the static MyApplication.ads list, so a grid position always names
 * the same app in both places. Until onAdsLoaded runs, the RecyclerView has no adapter, so it
 * shows no cards and fires no item clicks.
 */
package com.renrimex.phcallerid.localad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renrimex.phcallerid.PhCallerScr_MainActivity;
import com.renrimex.phcallerid.R;

/**
 * Launcher screen. Its start control opens the home screen; below it, the apps from the shared ad
 * list open their store pages. The list stays empty when the ads fail to load.
 */
public class TapToStartActivity extends AppCompatActivity {
    RecyclerView appList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap_to_start_activity);
        appList = findViewById(R.id.appList);
        // Three columns, so six loaded apps fill two rows and seven spill one card into a third
        // row.
        appList.setLayoutManager(new GridLayoutManager(this, 3));

        findViewById(R.id.tapToStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TapToStartActivity.this, PhCallerScr_MainActivity.class));
            }
        });

        // Set before the adapter, because ItemClickSupport wires only views attached after it.
        ItemClickSupport.addTo(appList).itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(int adapterPosition) {
                // adapterPosition indexes the same MyApplication.ads list the adapter binds from,
                // so position 2 opens the store page of the third card's package through the
                // market: scheme.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + MyApplication.ads.get(adapterPosition).packageName)));
            }
        };

        ((MyApplication) getApplication()).requestAds(new MyApplication.AdsCallback() {
            @Override
            public void onAdsLoaded() {
                // The adapter is created only on this success path; it reads MyApplication.ads
                // when it binds, so it shows whatever that list holds at that time.
                appList.setAdapter(new AppAdapter());
            }

            @Override
            public void onAdsFailed() {
            }
        });
    }

    final class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(TapToStartActivity.this).inflate(R.layout.app_card_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            MyApplication.AppData app = MyApplication.ads.get(position);
            holder.appName.setText(app.appName);
            // Glide loads the icon off the main thread and ties the request to this activity's
            // lifecycle, so a card can show its name before its icon.
            Glide.with(TapToStartActivity.this).load(app.appIcon).into(holder.appIcon);
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list each time the RecyclerView asks, not stored
            // in the adapter.
            return MyApplication.ads.size();
        }
    }
}
