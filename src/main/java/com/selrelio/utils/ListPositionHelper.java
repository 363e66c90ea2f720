/*
 * Wraps the LinearLayoutManager taken from a RecyclerView in of(), and reports the list's item
 * count and first visible position through it.
 */
package com.selrelio.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads a list's scroll position from its linear (or grid) layout manager.
 */
public class ListPositionHelper {

    private final LinearLayoutManager layoutManager;

    private ListPositionHelper(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static ListPositionHelper of(RecyclerView recyclerView) {
        // A GridLayoutManager passes the cast as a subclass. Any other manager type throws
        // ClassCastException here, and a list without a manager gives a helper whose calls fail.
        return new ListPositionHelper((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
