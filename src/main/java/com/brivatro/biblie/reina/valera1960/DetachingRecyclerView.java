/*
 * A RecyclerView that removes its adapter whenever it leaves its window. swapAdapter is called
 * with removeAndRecycleExistingViews set to true, so the current item views are recycled as well,
 * and the constructors only forward to RecyclerView.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        swapAdapter(null, true); // detach adapter, whenever the recyclerview itself is detached from window
    }
}
