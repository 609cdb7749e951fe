/*
 * Lays out a fixed set of clinical library tiles in a grid with 2 columns in portrait and 3
 * otherwise. The titles come from the clinical_library_items string array and the icons from the
 * clinical_library_icons typed array at the same index. Tile height and margins are worked out
 * from the screen width and from each tile's column and row. A click reports only the tile's index
 * to the listener.
 */
package com.pridelio.academygo.adapter.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;

public class ClinicalLibraryTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private Context mContext;
    private ActionListener mActionListener;
    private TypedArray mIcons;
    /**
     * 2 columns in portrait and 3 otherwise; this must match the grid the adapter is attached to,
     * or the margins below land on the wrong edges.
     */
    private int mSpanCount;
    /**
     * Gives square-ish tiles. For example, a 1080px screen with 2 columns has a 540px column, and
     * 8dp × 3 is 24dp; if 24dp is 72px, the tile is 468px high.
     */
    private int mItemHeight;

    public ClinicalLibraryTilesAdapter(Activity context, ActionListener actionListener) {
        mContext = context;
        mActionListener = actionListener;
        mSpanCount = DisplayHelper.isOrientationPortrait(context) ? 2 : 3;

        // tile height is the column width minus 8dp spacing per gap
        int tileWidth = DisplayHelper.getScreenWidth() / mSpanCount;
        int spacing = DisplayHelper.dpToPx(mContext, 8 * (mSpanCount + 1));
        mItemHeight = tileWidth - spacing;

        // Icons are looked up by the same position as the titles, so both arrays must be in the
        // same order.
        mIcons = mContext.getResources().obtainTypedArray(R.array.clinical_library_icons);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clinical_library_tile, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 8dp margin on outer edges and first row top, 4dp between columns, 2dp top otherwise, 6dp bottom
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        // Column 0 gets an 8dp start margin and the last column gets an 8dp end margin. For
        // example, with 3 columns, position 5 is the last column (5 % 3 == 2), so it gets 4dp
        // start and 8dp end; positions 0 to 2 are the first row and get 8dp top.
        int start = DisplayHelper.dpToPx(mContext, position % mSpanCount == 0 ? 8 : 4);
        int top = DisplayHelper.dpToPx(mContext, position < mSpanCount ? 8 : 2);
        int end = DisplayHelper.dpToPx(mContext, position % mSpanCount == mSpanCount - 1 ? 8 : 4);
        int bottom = DisplayHelper.dpToPx(mContext, 6);
        params.setMargins(start, top, end, bottom);

        itemHolder.content.setLayoutParams(params);
        // The position tag is what onClick passes to the listener.
        itemHolder.content.setTag(position);
        itemHolder.title.setText(mContext.getResources().getStringArray(R.array.clinical_library_items)[position]);
        // If the icon array holds no resource at this index, the default 0 is passed.
        itemHolder.icon.setImageResource(mIcons.getResourceId(position, 0));
    }

    @Override
    public int getItemCount() {
        // The item count follows the string array length, so adding a title adds a tile.
        return mContext.getResources().getStringArray(R.array.clinical_library_items).length;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        LinearLayout content;
        TextView title;
        ImageView icon;

        ItemHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            content = v.findViewById(R.id.content);
            title = v.findViewById(R.id.title);
            icon = v.findViewById(R.id.icon);

            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mActionListener.onItemClick((Integer) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(int position);
    }
}
