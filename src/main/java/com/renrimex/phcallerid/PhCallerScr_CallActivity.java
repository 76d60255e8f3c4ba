/*
 * Shows a full-screen preview of an incoming-call screen: a muted, looping video from
 * PhCallerScr_SelectActivity.selectedVideoUri plays behind answer and reject buttons whose images
 * come from stored preferences. Either call button just closes the screen, while the apply button
 * saves the previewed video URI under AppConstants.selectedVideoKey. The caller name, number and
 * state text views are published through public static fields, along with the activity itself as
 * the context.
 */
package com.renrimex.phcallerid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.screeencallUtils.CallContextHolder;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PhCallerScr_CallActivity extends AppCompatActivity {
    CallContextHolder callUtils;
    public static Context context;
    VideoView callVideo;
    ImageView applyButton;
    ImageView answerButton, rejectButton, callerImage;
    public static TextView callerNameView, callerNumberView, callStateView;
    String videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.phcallerscr_call_activity);
        // Sets the app-wide default font for Calligraphy; the contact list screen makes the same
        // call in its own onCreate.
        CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder().setDefaultFontPath("fonts/Montserrat-Regular.otf").setFontAttrId(R.attr.fontPath).build());
        context = PhCallerScr_CallActivity.this;
        callUtils = new CallContextHolder(this);
        callVideo = findViewById(R.id.callVideo);
        answerButton = findViewById(R.id.answerButton);
        rejectButton = findViewById(R.id.rejectButton);
        callerImage = findViewById(R.id.cellerImage);
        applyButton = findViewById(R.id.applybtn);
        new ScreenLayoutHelper(this).applyScaledLayout(callerImage, 457, 457, 0, 0, 0);
        // Width and height are scaled from a 1080x1920 reference, multiplying before the integer
        // division; on a 720x1280 screen this gives 387*720/1080 = 258 by 111*1280/1920 = 74
        // pixels.
        applyButton.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 387 / 1080, getResources().getDisplayMetrics().heightPixels * 111 / 1920));
        new ScreenLayoutHelper(this).applyWeightedLayout(answerButton, 225, 225);
        new ScreenLayoutHelper(this).applyWeightedLayout(rejectButton, 225, 225);
        // When nothing has been saved under the key, the AppConstants default image URL is used
        // instead.
        String answerImagePath = new PreferenceStore(this).getString(AppConstants.answerKey, AppConstants.answerImageUrl);
        String rejectImagePath = new PreferenceStore(this).getString(AppConstants.rejectKey, AppConstants.rejectImageUrl);
        Glide.with(PhCallerScr_CallActivity.this).load(answerImagePath).into(answerButton);
        Glide.with(PhCallerScr_CallActivity.this).load(rejectImagePath).into(rejectButton);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answering does nothing beyond closing the preview, just like rejecting.
                finish();
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The static field must be set before this activity starts, because the value is parsed
        // and played right away.
        videoUri = PhCallerScr_SelectActivity.selectedVideoUri;
        callVideo.setVideoURI(Uri.parse(videoUri));
        callVideo.start();
        // VideoView prepares asynchronously, so this listener still runs even though it is
        // registered after start(); looping and zero volume on both channels apply once the media
        // is ready.
        callVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Uses the application context to store the URI that is currently playing,
                // overwriting any earlier choice.
                new PreferenceStore(getApplicationContext())
                        .saveString(
                                AppConstants.selectedVideoKey,
                                videoUri);

                Toast.makeText(PhCallerScr_CallActivity.this, "Applied...", Toast.LENGTH_SHORT).show();
            }
        });
        // These static views are assigned last, so until onCreate reaches this point they still
        // hold whatever they held before.
        callerNameView = findViewById(R.id.callerName);
        callerNumberView = findViewById(R.id.callerNumber);
        callStateView = findViewById(R.id.callStae);

    }
}
