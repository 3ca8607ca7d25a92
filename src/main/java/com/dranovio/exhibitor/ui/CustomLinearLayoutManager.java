package com.dranovio.exhibitor.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager for a list nested in a row of an outer list (order details, survey
 * answers, contact fields, content items). The nested list does not scroll by itself: it lays out
 * all of its rows and the outer list does the scrolling.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
