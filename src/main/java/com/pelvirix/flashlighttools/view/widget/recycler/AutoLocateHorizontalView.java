/*
 * Sets up its own horizontal LinearLayoutManager and a LinearSnapHelper, and adds outer padding to
 * the first and last items so that either can snap to the centre. When scrolling comes to rest, it
 * finds the child whose centre is nearest its own centre and passes that child's adapter position
 * to the listener. The first layout that produces children reports 0 once, so the listener must be
 * set before that layout or the report is lost.
 */
package com.pelvirix.flashlighttools.view.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that centres the item nearest its middle when scrolling stops and reports that
 * item's position. Position 0 is reported after the first layout.
 */
public class AutoLocateHorizontalView extends RecyclerView {

    private OnSelectedPositionChangedListener selectedListener;
    private boolean firstLayoutDone;

    public AutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Half the free width before the first item and after the last lets both reach the
                // middle.
                int edge = (parent.getWidth() - view.getLayoutParams().width) / 2;
                // edge relies on the item's layout-params width, so items need a fixed width; for
                // example, a 1080 px parent with a 200 px item gives 440 px of padding.
                int position = parent.getChildAdapterPosition(view);
                // With a single item, position 0 is also the last position, so it gets the padding
                // on both sides.
                outRect.set(position == 0 ? edge : 0, 0, position == state.getItemCount() - 1 ? edge : 0, 0);
            }
        });
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        selectedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // firstLayoutDone is never reset, so later layouts, even after the data changes, report
        // nothing until a scroll ends.
        if (!firstLayoutDone && getChildCount() > 0) {
            firstLayoutDone = true;
            if (selectedListener != null) {
                selectedListener.onSelectedPositionChanged(0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports only at idle, which comes after the snap helper's settling scroll, so a fling
        // gives one report for the place where it stops.
        if (state == SCROLL_STATE_IDLE && selectedListener != null) {
            View middleChild = findMiddleChild();
            if (middleChild != null) {
                selectedListener.onSelectedPositionChanged(getChildAdapterPosition(middleChild));
            }
        }
    }

    private View findMiddleChild() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, with a width of 1080 the middle is 540; a child spanning 460 to 660 has
            // its centre at 560, a distance of 20. The strict < keeps the first of two equally
            // close children.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - getWidth() / 2);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int pos);
    }
}
