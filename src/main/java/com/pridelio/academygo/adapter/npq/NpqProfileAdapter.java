/*
 * Builds the NPQ profile screen in a staggered grid: action tiles first, one full-width
 * overall-stats card at position 4, and category headers after it. getItemViewType splits
 * positions (below 4 are tiles, 4 is the overall card, above 4 are headers), and
 * onCreateViewHolder picks layout and holder from that type, so the two must agree. The overall
 * card reads the first GlobalRank from Realm on each bind. The headers rely on per-group
 * CategoryStat counts cached by refreshCounters, and refreshStats reloads those counts and redraws
 * everything. Clicks go to one ActionListener with the adapter position and, for headers, their
 * displayed text.
 */
package com.pridelio.academygo.adapter.npq;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.GlobalRank;
import com.pridelio.academygo.view.GradeProgressBar;

import io.realm.Realm;

public class NpqProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MainActivity mContext;
    private ActionListener mActionListener;
    /**
     * Icons are indexed by tile position and read with getResourceId, which gives 0 for a position
     * missing from the array.
     */
    private TypedArray mIcons;
    private Realm mRealm;
    private long mNursingCount;
    private long mNclexCount;
    private long mHesiCount;
    private long mTeasCount;
    /**
     * The grid has 2 columns in portrait and 4 otherwise; this drives both tile height and which
     * tiles get outer margins.
     */
    private int mSpanCount;
    private int mItemHeight;
    private static final int VIEW_ACTIONS = 1;
    private static final int VIEW_OVERALL = 2;
    private static final int VIEW_CATEGORIES = 3;

    public interface ActionListener {
        void onItemClick(int position, String categoryName);
    }

    public NpqProfileAdapter(MainActivity context, Realm realm, ActionListener listener) {
        this.mContext = context;
        this.mActionListener = listener;
        this.mSpanCount = DisplayHelper.isOrientationPortrait(context) ? 2 : 4;
        // Tile height is one column's share of the screen width minus 24dp; for example, a
        // 1080px-wide portrait screen gives 540px minus the pixel value of 24dp.
        this.mItemHeight = DisplayHelper.getScreenWidth() / mSpanCount
                - DisplayHelper.dpToPx(mContext, 24);
        this.mIcons = mContext.getResources().obtainTypedArray(R.array.npq_icons);
        this.mRealm = realm;
        // Counters must be loaded before the first bind, since header visibility depends on them.
        refreshCounters();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout and holder are chosen by the same test on viewType, so the instanceof checks in
        // onBindViewHolder always find the holder that matches the inflated layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                viewType == VIEW_ACTIONS
                        ? R.layout.item_npq_tile
                        : viewType == VIEW_OVERALL
                            ? R.layout.item_npq_overall
                            : R.layout.item_npq_category_name,
                null);
        return viewType == VIEW_ACTIONS
                ? new ItemHolder(itemView)
                : viewType == VIEW_OVERALL
                    ? new OverallHolder(itemView)
                    : new CategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            ));
            //set size and margins dynamically
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    mItemHeight
            );
            // Outer grid edges get 8dp and inner sides 4dp, so neighbouring tiles sit 8dp apart,
            // and the first row gets 8dp on top. For example, with span 2, position 1 gets left 4,
            // top 8, right 8 and bottom 6.
            params.setMargins(
                    DisplayHelper.dpToPx(mContext, position % mSpanCount == 0 ? 8 : 4),
                    DisplayHelper.dpToPx(mContext, position < mSpanCount ? 8 : 2),
                    DisplayHelper.dpToPx(mContext, position % mSpanCount == mSpanCount - 1 ? 8 : 4),
                    DisplayHelper.dpToPx(mContext, 6)
            );
            itemHolder.content.setLayoutParams(params);
            // Tiles occupy positions 0–3, so npq_items and npq_icons need at least four entries
            // for every tile to bind.
            itemHolder.title.setText(mContext.getResources().getStringArray(R.array.npq_items)[position]);
            // Tile 2 is the only one gated by the NPQ subscription. When the user is unsubscribed,
            // its title uses the hint colour, its icon is tinted the same colour and the lock
            // image shows. Each branch also resets the other state, because holders are reused
            // across positions.
            itemHolder.title.setTextColor(ContextCompat.getColor(mContext,
                    position == 2 && !mContext.isNpqSubscribed() ? R.color.textHint : R.color.textPrimary));
            itemHolder.icon.setImageResource(mIcons.getResourceId(position, 0));
            if (position == 2 && !mContext.isNpqSubscribed())
                itemHolder.icon.setColorFilter(ContextCompat.getColor(mContext, R.color.textHint),
                        PorterDuff.Mode.SRC_IN);
            else
                itemHolder.icon.clearColorFilter();
            itemHolder.locked.setVisibility(position == 2 && !mContext.isNpqSubscribed()
                    ? View.VISIBLE
                    : View.GONE);

        }
        else if (holder instanceof OverallHolder){
            // With no GlobalRank row, the card gets height 0, collapsing it while keeping its
            // position, and shows N/A texts. Full span stretches it across all columns.
            GlobalRank globalRank = mRealm.where(GlobalRank.class).findFirst();
            OverallHolder overall = (OverallHolder) holder;
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    globalRank == null ? 0 : StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            overall.root.setLayoutParams(params);
            if (globalRank == null) {
                overall.progress.setProgress(0);
                overall.percentage.setText(mContext.getString(R.string.na));
                overall.correct.setText(mContext.getString(R.string.na));
                overall.attempted.setText(mContext.getString(R.string.na));
                overall.globalRank.setText(mContext.getString(R.string.na));
            }
            else {
                // The same percent value drives both the grade bar and the percentage text.
                overall.progress.setProgress(globalRank.getPercent());
                overall.percentage.setText(
                        mContext.getString(R.string.percent_correct, globalRank.getPercent() + "%"));
                overall.correct.setText(
                        mContext.getString(R.string.correct_, globalRank.getCorrect()));
                overall.attempted.setText(
                        mContext.getString(R.string.attempted_, globalRank.getAttempted()));
                overall.globalRank.setText(
                        mContext.getString(R.string.global_rank_, globalRank.getGlobalRank()));
            }
        }
        else {
            CategoryHolder categories = (CategoryHolder) holder;
            // Position 6 is NCLEX, 7 is HESI and 8 is TEAS; every other header position, including
            // 5, shows nursing. A header collapses to zero height when its group has no
            // CategoryStat rows, so empty groups vanish without changing the item count.
            if (position == 6) {
                categories.name.setText(R.string.nclex_category_statistics);
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        mNclexCount == 0
                                ? 0
                                : StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                categories.root.setLayoutParams(params);
            }
            else if (position == 7) {
                categories.name.setText(R.string.hesi_category_statistics);
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        mHesiCount == 0
                                ? 0
                                : StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                categories.root.setLayoutParams(params);
            }
            else if (position == 8) {
                categories.name.setText(R.string.teas_category_statistics);
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        mTeasCount == 0
                                ? 0
                                : StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                categories.root.setLayoutParams(params);
            }
            else {
                categories.name.setText(R.string.nursing_category_statistics);
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        mNursingCount == 0
                                ? 0
                                : StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                categories.root.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the tile names plus 5 extra rows; with four names that gives positions 0–3
        // as tiles, 4 as the overall card and 5–8 as headers.
        return mContext.getResources().getStringArray(R.array.npq_items).length + 5;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        CardView content;
        AppCompatImageView icon;
        TextView title;
        AppCompatImageView locked;

        ItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            content = itemView.findViewById(com.google.android.material.R.id.content);
            title = itemView.findViewById(androidx.media.R.id.title);
            icon = itemView.findViewById(androidx.media.R.id.icon);
            locked = itemView.findViewById(R.id.locked);
            // The listener is on the card content, not root, so the margins around the card do not
            // respond to taps.
            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tiles pass an empty category name; the position alone identifies the tile.
            mActionListener.onItemClick(getAdapterPosition(), "");
        }
    }

    private class OverallHolder extends RecyclerView.ViewHolder {

        ViewGroup root;
        GradeProgressBar progress;
        TextView percentage;
        TextView correct;
        TextView attempted;
        TextView globalRank;

        OverallHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            progress = itemView.findViewById(R.id.progress);
            percentage = itemView.findViewById(R.id.percentage);
            correct = itemView.findViewById(R.id.correct);
            attempted = itemView.findViewById(R.id.attempted);
            globalRank = itemView.findViewById(R.id.global_rank);
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewGroup root;
        TextView name;

        CategoryHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            name = itemView.findViewById(R.id.name);
            // Only the name text responds to taps, and it reports its displayed header string
            // along with the position.
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mActionListener.onItemClick(getAdapterPosition(), name.getText().toString());
        }
    }

    /**
     * Call this after CategoryStat data changes; the counts are cached, so headers do not
     * otherwise follow Realm changes.
     */
    public void refreshStats() {
        refreshCounters();
        notifyDataSetChanged();
    }

    /**
     * Each count is a query on the Realm given to the constructor, filtered by one CategoryStat
     * group constant on the "group" field.
     */
    private void refreshCounters() {
        mNursingCount = mRealm.where(CategoryStat.class)
                .equalTo("group", CategoryStat.GROUP_NURSING)
                .count();
        mNclexCount = mRealm.where(CategoryStat.class)
                .equalTo("group", CategoryStat.GROUP_NCLEX)
                .count();
        mHesiCount = mRealm.where(CategoryStat.class)
                .equalTo("group", CategoryStat.GROUP_HESI)
                .count();
        mTeasCount = mRealm.where(CategoryStat.class)
                .equalTo("group", CategoryStat.GROUP_TEAS)
                .count();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 3 is a tile, 4 is the overall card and 5 or more is a header.
        return position < 4 ? VIEW_ACTIONS : position > 4 ? VIEW_CATEGORIES : VIEW_OVERALL;
    }
}
