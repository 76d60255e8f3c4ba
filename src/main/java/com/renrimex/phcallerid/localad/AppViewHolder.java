/*
 * Caches the views of one RecyclerView row so an adapter can bind an app's icon, name and two
 * surrounding layouts without looking them up again.
 */
package com.renrimex.phcallerid.localad;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrimex.phcallerid.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout cardLayout,adLayout;
    public ImageView appIcon;
    public TextView appName;

    /**
     * The four lookups run once, when the holder is built from an inflated row; an id missing from
     * that row leaves its field null.
     */
    public AppViewHolder(final View itemView) {
        super(itemView);

        appIcon = itemView.findViewById(R.id.appicon);
        appName = itemView.findViewById(R.id.appname);
        cardLayout = itemView.findViewById(R.id.rel_cardList);
        adLayout = itemView.findViewById(R.id.ll_adl);
    }
}
