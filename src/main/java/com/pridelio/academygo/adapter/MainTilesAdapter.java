/*
 * Adapter for the main menu grid, built from the main_items string array and the main_icons typed
 * array, which must be in the same order. Tile height is fixed once in the constructor so that the
 * tiles split the space left below the status and action bars into rows of three. A tap reports
 * the tile's position to the ActionListener.
 */
package com.pridelio.academygo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;

public class MainTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private ActionListener mActionListener;
    private Context mContext;
    private TypedArray mIcons;
    private int mItemHeight;

    public MainTilesAdapter(Activity activity, ActionListener actionListener) {
        this.mContext = activity;
        this.mActionListener = actionListener;

        // Subtracts 8 dp for each gap between and around the items, that is (items + 1) × 8 dp,
        // plus the action bar and status bar heights. Example: a 1920 px screen with 5 items gives
        // 48 dp, say 144 px, plus a 168 px action bar and a 72 px status bar, so 1920 − 144 − 168
        // − 72 = 1536 px.
        int menuHeight = DisplayHelper.getScreenHeight() - (DisplayHelper.dpToPx(mContext, (mContext.getResources().getStringArray(R.array.main_items).length + 1) * 8)) - DisplayHelper.getActionBarHeight(mContext) - DisplayHelper.getStatusBarHeight(activity);
        // Integer division gives each tile a third of the remaining height, for example 1536 / 3 =
        // 512 px.
        this.mItemHeight = menuHeight / 3;

        mIcons = mContext.getResources().obtainTypedArray(R.array.main_icons);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params set on the XML root, so
        // onBindViewHolder sets them explicitly.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_tile, null);
        return new ItemHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder item = (ItemHolder) holder;
        item.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mItemHeight);
        layoutParams.setMargins(DisplayHelper.dpToPx(mContext, 8), DisplayHelper.dpToPx(mContext, 2), DisplayHelper.dpToPx(mContext, 8), DisplayHelper.dpToPx(mContext, 6));
        item.content.setLayoutParams(layoutParams);
        // The position stored here is the value that onClick casts back to Integer and passes to
        // the listener.
        item.content.setTag(position);

        item.title.setText(mContext.getResources().getStringArray(R.array.main_items)[position]);
        // Icons are looked up by the same index as the titles, and 0 is returned when main_icons
        // has fewer entries than main_items.
        item.icon.setImageResource(mIcons.getResourceId(position, 0));
    }

    @Override
    public int getItemCount() {
        return mContext.getResources().getStringArray(R.array.main_items).length;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        ViewGroup content;
        TextView title;
        ImageView icon;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            content = view.findViewById(R.id.content);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mActionListener.onItemClick((Integer) view.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    public interface ActionListener {
        void onItemClick(int position);
    }
}
