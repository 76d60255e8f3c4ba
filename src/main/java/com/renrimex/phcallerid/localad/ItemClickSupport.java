/*
 * Turns taps and long presses on RecyclerView rows into callbacks, passing the row's adapter
 * position for taps. addTo keeps one instance per RecyclerView, stored as a view tag. That
 * instance watches rows being attached to the window and installs its shared click and long-click
 * handlers on each one. A handler is installed only for a listener that is already set when the
 * row attaches, so a row attached earlier gets no handler until it attaches again.
 */
package com.renrimex.phcallerid.localad;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrimex.phcallerid.R;

public final class ItemClickSupport {

    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;
    final RecyclerView recyclerView;
    /**
     * Maps the tapped row view back to its holder so the callback gets the adapter position, not
     * the view's child index.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        }
    };
    /**
     * The listener's return value becomes the consumed flag; with no listener, false lets the
     * system treat the press as unhandled.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            if (itemLongClickListener != null) {
                return itemLongClickListener
                        .onItemLongClick();
            }
            return false;
        }
    };
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(final View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(onLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(final View view) {

        }
    };

    private ItemClickSupport(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets addTo find this instance later, so a second addTo on the same RecyclerView
        // reuses it rather than adding another attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(final RecyclerView view) {
        ItemClickSupport instance = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (instance == null) {
            instance = new ItemClickSupport(view);
        }
        return instance;
    }

    public interface OnItemClickListener {

        void onItemClick(int adapterPosition);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick();
    }
}
