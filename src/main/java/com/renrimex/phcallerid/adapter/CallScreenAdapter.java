/*
 * Builds one grid cell per answer/reject image pair for choosing a call screen look. getView
 * inflates a new cell, sizes its parts from the display's pixel size, and uses Glide to load the
 * answer and reject assets and the saved video into image views. It marks the cell whose answer
 * image URI equals the one saved under AppConstants.answerKey. Both name lists are read with the
 * same index, so rejectNames needs at least as many entries as answerNames.
 */
package com.renrimex.phcallerid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.util.ArrayList;

public final class CallScreenAdapter extends BaseAdapter {

    /**
     * Asset file names under answer_image; the size of this list sets the cell count.
     */
    ArrayList<String> answerNames;
    Context context;
    /**
     * Reject asset file names, matched to answerNames by index.
     */
    ArrayList<String> rejectNames;

    public CallScreenAdapter(Context context, ArrayList<String> answerNames, ArrayList<String> rejectNames) {
        this.context = context;
        this.answerNames = answerNames;
        this.rejectNames = rejectNames;
    }

    @Override
    public final int getCount() {
        return this.answerNames.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    @SuppressLint("WrongConstant")
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call; the passed-in view is not reused.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.phcallerscr_call_screen_adapter, viewGroup, false);
        ImageView background = inflate.findViewById(R.id.bg);
        ImageView answerButton = inflate.findViewById(R.id.answerButton);
        ImageView rejectButton = inflate.findViewById(R.id.rejectButton);
        ImageView selectionMark = inflate.findViewById(R.id.sel_lay);
        RelativeLayout relativeLayout = inflate.findViewById(R.id.screenLayout);
        new ScreenLayoutHelper(this.context).applyRelativeLayout(inflate.findViewById(R.id.centerImage), 357, 357, 20, 0, RelativeLayout.CENTER_HORIZONTAL);
        new ScreenLayoutHelper(this.context).applyWeightedLayout(answerButton, 125, 125);
        new ScreenLayoutHelper(this.context).applyWeightedLayout(rejectButton, 125, 125);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The cell is half the screen width and 650/1920 of its height: 540x650 on a 1080x1920
        // screen, and 360x433 on a 720x1280 screen after integer division.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, (screenHeight * 650) / 1920));
        // The background and the selection mark share this one params object, sized 495/1080 by
        // 623/1920 of the screen, which gives 495x623 on 1080x1920.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth * 495) / 1080, (623 * screenHeight) / 1920);
        background.setLayoutParams(layoutParams);
        selectionMark.setLayoutParams(layoutParams);
        // Three pixels per 1080 of width, which gives a thin inset around the video frame; a
        // 720-wide screen gets 2.
        int padding = (screenWidth * 3) / 1080;
        background.setPadding(padding, padding, padding, padding);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With nothing saved, the background falls back to the URI of the bundled raw v01
        // resource.
        String selectedVideo = new PreferenceStore(this.context).getString(AppConstants.selectedVideoKey, "android.resource://" + this.context.getPackageName() + "/" + R.raw.v01);
        // The default is the a_answer.png asset URI, so with nothing saved the cell for that file
        // is the marked one.
        String selectedAnswer = new PreferenceStore(this.context).getString(AppConstants.answerKey, AppConstants.answerImageUrl);
        // Built in the same form as the saved value, so plain string equality decides which cell
        // is selected.
        String answerImage = "file:///android_asset/answer_image/" + this.answerNames.get(i);
        if (answerImage.equals(selectedAnswer)) {
            selectionMark.setVisibility(View.VISIBLE);
        } else {
            selectionMark.setVisibility(View.GONE);
        }

        Glide.with(this.context).load(answerImage).into(answerButton);
        Glide.with(this.context).load("file:///android_asset/reject_image/" + this.rejectNames.get(i)).into(rejectButton);
        // Every cell shows the same saved video as its background; only the buttons differ between
        // cells.
        Glide.with(this.context).load(selectedVideo).into(background);
        return inflate;
    }
}
