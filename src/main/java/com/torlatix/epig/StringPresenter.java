/*
 * Shows each item as a focusable TextView with its toString() text and a translucent grey
 * background, at least as wide as the parent was when the view was created.
 */
package com.torlatix.epig;

import android.graphics.Color;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StringPresenter extends Presenter {

    private static final String TAG = "StringPresenter";

    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        TextView view = new TextView(parent.getContext());
        // The parent's width is read at creation time, so it is 0 if the parent has not been laid
        // out yet.
        view.setMinimumWidth(parent.getWidth());
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // Both colours are static, so all presenter instances share them, and they are reassigned
        // each time a view is created.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");

        updateBackgroundColor(view, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(item.toString());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // no op
    }

    private static void updateBackgroundColor(View view, boolean selected) {
        view.setBackgroundColor(selected ? sSelectedBackgroundColor : sDefaultBackgroundColor);
    }

}
