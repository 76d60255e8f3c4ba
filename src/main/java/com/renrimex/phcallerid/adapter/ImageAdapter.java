/*
 * Builds grid tiles that show background images from the app's resources and marks the tile
 * matching the stored selection. getView reuses a recycled view when given one. It sizes the tile
 * and image from a 1080x1920 reference and builds each tile's URI from the item's count. It
 * compares that URI with the value in PreferenceStore and hands the load to Glide.
 */
package com.renrimex.phcallerid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renrimex.phcallerid.R;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.screeenutils.LabeledCount;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;

import java.util.ArrayList;

/**
 * Grid of background resources. Each item's count is appended to an android.resource URI for that
 * item.
 */
public final class ImageAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;
    /**
     * Read by position in getView. Its size is the grid's item count.
     */
    ArrayList<LabeledCount> items;

    @SuppressLint("WrongConstant")
    public ImageAdapter(Context context, ArrayList<LabeledCount> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int i) {
        // getItem and getItemId both return the position itself, so callers get an index into
        // items rather than the LabeledCount.
        return i;
    }

    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    @SuppressLint("WrongConstant")
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        if (itemView == null) {
            // Inflated with a null parent, so layout_ attributes on the XML root are dropped; the
            // sizes are set in code below instead.
            itemView = this.inflater.inflate(R.layout.phcallerscr_adapter, null);
        }
        ImageView imageView = itemView.findViewById(R.id.image);
        ImageView selectionMark = itemView.findViewById(R.id.sel_image);
        RelativeLayout relativeLayout = itemView.findViewById(R.id.releitem);
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // The tile is half the screen width. On 720x1280 this gives 360x433 px, since 832000/1920
        // truncates to 433.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, (650 * screenHeight) / 1920));
        // The same params object is given to both the image and the selection mark, so the mark
        // covers the image exactly. On 720x1280 both are 330x415 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((495 * screenWidth) / 1080, (623 * screenHeight) / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        selectionMark.setLayoutParams(layoutParams);
        int padding = (screenWidth * 3) / 1080;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String resourceUri = "android.resource://" + this.context.getPackageName() + "/" + this.items.get(i).count;
        // Same default as CallScreenAdapter, so with nothing stored, the tile whose URI equals
        // that default shows as selected.
        String selectedVideo = new PreferenceStore(this.context).getString(AppConstants.selectedVideoKey, "android.resource://" + this.context.getPackageName() + "/" + R.raw.v01);
        if (resourceUri.equals(selectedVideo)) {
            // Both branches set visibility because convertView is recycled. Otherwise a stale mark
            // would persist.
            selectionMark.setVisibility(View.VISIBLE);
        } else {
            selectionMark.setVisibility(View.GONE);
        }
        // Glide loads asynchronously and replaces any earlier request on this recycled ImageView.
        Glide.with(this.context).load(Uri.parse(resourceUri)).into(imageView);
        return itemView;
    }
}
