/*
 * Draws a sticky header over a RecyclerView. On each draw it takes the first child's adapter
 * position, asks the StickyHeaderInterface for its header position and layout, reuses or inflates
 * one header view, binds it, and measures it to the list width. If the next header row reaches the
 * drawn header's bottom, the canvas is shifted up so the incoming header pushes the old one out.
 */
package com.pridelio.academygo.view;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the topmost visible item over the list's top edge; the next header pushes it
 * up as it arrives.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderInterface mListener;
    private View mHeader;
    private int mHeaderLayout;

    public HeaderItemDecoration(RecyclerView recyclerView, @NonNull StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        // With no child, or a first child with no adapter position, nothing is drawn this pass.
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) return;

        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        View header = getHeaderView(headerPosition, parent);
        // The header view is never attached to the list and gets no layout pass, so it must be
        // measured and laid out before getBottom and getHeight give real sizes.
        fixLayoutSize(parent, header);

        View contactChild = getChildInContact(parent, header.getBottom(), headerPosition);
        c.save();
        // Only a header row shifts the header. For example, with header height 48 and that row's
        // top at 30, the canvas moves by -18 so the old header's bottom meets the incoming row.
        if (contactChild != null && mListener.isHeader(parent.getChildAdapterPosition(contactChild))) {
            c.translate(0, contactChild.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    private View getHeaderView(int headerPosition, RecyclerView parent) {
        int layout = mListener.getHeaderLayout(headerPosition);
        // One view is cached and replaced only when the layout id changes; it is rebound on every
        // draw because the header position can change while the layout stays the same.
        if (mHeader == null || layout != mHeaderLayout) {
            mHeader = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            mHeaderLayout = layout;
        }
        mListener.bindHeaderData(mHeader, headerPosition);
        return mHeader;
    }

    /**
     * Scans children from the top, skipping the current header's own row. Returns the first child
     * that spans contactPoint, or null if the first child reaching past it starts below it.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == currentHeaderPosition) continue;
            if (child.getBottom() > contactPoint) {
                return child.getTop() <= contactPoint ? child : null;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is exactly the list's width and height is unspecified, so getChildMeasureSpec
        // subtracts the padding and lets the header's own height apply.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), params.height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {

        /**
         * The adapter position of the header that the item at itemPosition belongs to.
         */
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
