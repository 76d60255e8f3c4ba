/*
 * Turns pixel sizes and margins into layout params for a child View. Each method computes the
 * params from the current display metrics. Widths and horizontal margins are scaled by
 * widthPixels/1080, and heights and vertical margins by heightPixels/1920. The methods differ only
 * in which margins, gravity, weight or rule they set.
 */
package com.renrimex.phcallerid.screeenutils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// Scales sizes and margins given for a 1080x1920 reference screen to the current display
public final class ScreenLayoutHelper {

    public Context context;

    public ScreenLayoutHelper(Context context1){
        context = context1;
    }



    /**
     * Example on a 720x1280 display: width 540 gives 720*540/1080 = 360 px, and height 960 gives
     * 1280*960/1920 = 640 px. The product is taken before the division, so results truncate
     * downward. startMargin goes to the left, endMargin to the right and topMargin to the top. The
     * bottom margin is always 0, and the view is centered.
     */
    public final void applyScaledLayout(View view, int height, int width, int topMargin, int endMargin, int startMargin) {
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * width / 1080, context.getResources().getDisplayMetrics().heightPixels * height / 1920);
        ps.setMargins(context.getResources().getDisplayMetrics().widthPixels * startMargin / 1080, context.getResources().getDisplayMetrics().heightPixels * topMargin / 1920, context.getResources().getDisplayMetrics().widthPixels *endMargin / 1080, context.getResources().getDisplayMetrics().heightPixels * 0 / 1920);
        ps.gravity = Gravity.CENTER;
        view.setLayoutParams(ps);
    }

    /**
     * No margins, and weight 1 lets the view share leftover space in a LinearLayout with other
     * weighted siblings.
     */
    public final void applyWeightedLayout(View view, int height, int width) {
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * width / 1080, context.getResources().getDisplayMetrics().heightPixels * height / 1920);
        ps.setMargins(context.getResources().getDisplayMetrics().widthPixels * 0 / 1080, context.getResources().getDisplayMetrics().heightPixels * 0 / 1920, context.getResources().getDisplayMetrics().widthPixels *0 / 1080, context.getResources().getDisplayMetrics().heightPixels * 0 / 1920);
        ps.gravity = Gravity.CENTER;
        ps.weight = 1f;
        view.setLayoutParams(ps);


    }

    /**
     * For a RelativeLayout parent. Only the left and top margins are scaled, and ruleToUse is
     * added as a single verb rule with no anchor view.
     */
    public final void applyRelativeLayout(View view, int height, int width, int topMargin, int startMargin, int ruleToUse) {
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * width / 1080, context.getResources().getDisplayMetrics().heightPixels * height / 1920);
        ps.setMargins(context.getResources().getDisplayMetrics().widthPixels * startMargin / 1080, context.getResources().getDisplayMetrics().heightPixels * topMargin / 1920, context.getResources().getDisplayMetrics().widthPixels *0 / 1080, context.getResources().getDisplayMetrics().heightPixels * 0 / 1920);
        ps.addRule(ruleToUse);
        view.setLayoutParams(ps);
    }

    /**
     * Like applyScaledLayout, but sets a scaled bottom margin instead of a top one and uses the
     * caller's gravity in place of CENTER.
     */
    public final void applyScaledLayoutWithGravity(View view, int height, int width, int bottomMargin, int endMargin, int startMargin, int gravityToUse) {
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * width / 1080, context.getResources().getDisplayMetrics().heightPixels * height / 1920);
        ps.setMargins(context.getResources().getDisplayMetrics().widthPixels * startMargin / 1080, context.getResources().getDisplayMetrics().heightPixels * 0 / 1920, context.getResources().getDisplayMetrics().widthPixels *endMargin / 1080, context.getResources().getDisplayMetrics().heightPixels * bottomMargin / 1920);
        ps.gravity = gravityToUse;

        view.setLayoutParams(ps);
    }

}
