/*
 * Adds the item_offset dimension as equal spacing on all four sides of every RecyclerView item.
 */
package com.renrimex.phcallerid.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrimex.phcallerid.R;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration(Context context) {
        this(context.getResources().getDimensionPixelSize(R.dimen.item_offset));
    }

    private ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Applied on every side, so two neighbouring items end up two spacings apart and the outer
        // edges get one.
        rect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
