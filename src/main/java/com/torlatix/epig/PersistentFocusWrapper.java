package com.torlatix.epig;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A FrameLayout around one RecyclerView. When focus comes back into it from outside, it goes to the
 * item that last held it rather than to the one nearest the previous focus.
 */
public class PersistentFocusWrapper extends FrameLayout {

    private int mSelectedPosition = -1;

    public PersistentFocusWrapper(Context context) {
        super(context);
    }

    public PersistentFocusWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersistentFocusWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecyclerView getRecyclerView() {
        return (RecyclerView) getChildAt(0);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // From outside, this wrapper stands for its items, so requestFocus below can pick the
        // remembered one.
        if (hasFocus() || mSelectedPosition < 0 || getRecyclerView() == null) {
            super.addFocusables(views, direction, focusableMode);
        } else if (views != null) {
            views.add(this);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && mSelectedPosition >= 0 && recyclerView.getLayoutManager() != null) {
            View item = recyclerView.getLayoutManager().findViewByPosition(mSelectedPosition);
            if (item != null && item.requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Remember the adapter position of the item that holds focus.
        View item = focused;
        while (item != null && item.getParent() != child) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        if (item != null && child instanceof RecyclerView) {
            mSelectedPosition = ((RecyclerView) child).getChildAdapterPosition(item);
        }
    }
}
