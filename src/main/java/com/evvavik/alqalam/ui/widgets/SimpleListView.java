/*
 * Thin ReadyListView subclass that passes the three standard view constructors straight to the
 * parent. It adds a way to remove an item decoration from the wrapped RecyclerView, which it
 * reaches through the inherited mRecyclerView field.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.newline.recycleview.ReadyListView;

public class SimpleListView extends ReadyListView {

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SimpleListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.removeItemDecoration(decor);
    }

}
