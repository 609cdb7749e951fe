/*
 * Shows a fixed list of achievement titles from a string array, each with a medal icon that stays
 * grey until a counter passed to the constructor reaches its threshold. Positions come in groups
 * of three (bronze, silver, gold). Positions 0–2 track total games, 3–5 answers in a row, 6–8
 * correct answers, and 9 onward survived answers, so the string array must follow the same order.
 * The counters are fixed at construction, so showing updated values needs a new adapter.
 */
package com.pridelio.academygo.adapter.npq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;

public class AchievementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ActionListener mActionListener;
    private String[] mAchievements;
    private long mTotalGames;
    private long mInRowAnswers;
    private long mCorrectAnswers;
    private long mSurvivedAnswers;
    private static final int VIEW_ITEM = 1;

    public interface ActionListener {
        void onItemClick(int position);
    }

    public AchievementsAdapter(Context context, long totalGames, long inRowAnswers,
                               long correctAnswers, long survivedAnswers) {
        this.mContext = context;
        this.mTotalGames = totalGames;
        this.mInRowAnswers = inRowAnswers;
        this.mCorrectAnswers = correctAnswers;
        this.mSurvivedAnswers = survivedAnswers;
        // The item count is this array's length; any position past 11 falls into the final branch
        // of onBindViewHolder and uses the gold survived-answers threshold.
        this.mAchievements = context.getResources().getStringArray(R.array.npq_achievements);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        ));
        itemHolder.root.setTag(position);
        itemHolder.title.setText(mAchievements[position]);
        // Positions 3–5 get a sudden-death subtitle and 9–11 a speed-mode subtitle. Other rows
        // hide and clear the subtitle so a recycled holder does not keep old text.
        if (position > 2 && position < 6) {
            itemHolder.subtitle.setVisibility(View.VISIBLE);
            itemHolder.subtitle.setText(mContext.getString(R.string.in_sudden_death_mode));
        } else if (position > 8 && position < 12) {
            itemHolder.subtitle.setVisibility(View.VISIBLE);
            itemHolder.subtitle.setText(mContext.getString(R.string.in_speed_mode));
        } else {
            itemHolder.subtitle.setVisibility(View.GONE);
            itemHolder.subtitle.setText("");
        }
        final int bronze = R.drawable.ic_medal_bronze;
        final int silver = R.drawable.ic_medal_silver;
        final int gold = R.drawable.ic_medal_gold;
        final int grey = R.drawable.ic_medal_grey;
        // Each check shows grey below its threshold; for example, with mTotalGames at 30, position
        // 0 (needs 5) is bronze, position 1 (needs 25) is silver and position 2 (needs 100) is
        // grey. Thresholds are 5/25/100 games, 10/25/100 in a row, 50/100/500 correct and 13/33/53
        // survived.
        if (position == 0)
            itemHolder.icon.setImageResource(mTotalGames < 5 ? grey : bronze);
        else if (position == 1)
            itemHolder.icon.setImageResource(mTotalGames < 25 ? grey : silver);
        else if (position == 2)
            itemHolder.icon.setImageResource(mTotalGames < 100 ? grey : gold);
        else if (position == 3)
            itemHolder.icon.setImageResource(mInRowAnswers < 10 ? grey : bronze);
        else if (position == 4)
            itemHolder.icon.setImageResource(mInRowAnswers < 25 ? grey : silver);
        else if (position == 5)
            itemHolder.icon.setImageResource(mInRowAnswers < 100 ? grey : gold);
        else if (position == 6)
            itemHolder.icon.setImageResource(mCorrectAnswers < 50 ? grey : bronze);
        else if (position == 7)
            itemHolder.icon.setImageResource(mCorrectAnswers < 100 ? grey : silver);
        else if (position == 8)
            itemHolder.icon.setImageResource(mCorrectAnswers < 500 ? grey : gold);
        else if (position == 9)
            itemHolder.icon.setImageResource(mSurvivedAnswers < 13 ? grey : bronze);
        else if (position == 10)
            itemHolder.icon.setImageResource(mSurvivedAnswers < 33 ? grey : silver);
        else
            itemHolder.icon.setImageResource(mSurvivedAnswers < 53 ? grey : gold);
    }

    @Override
    public int getItemCount() {
        return mAchievements.length;
    }

    /**
     * This holder registers no click listener, so rows are display-only.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        FrameLayout root;
        AppCompatImageView icon;
        TextView title;
        TextView subtitle;

        ItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(androidx.media.R.id.icon);
            title = itemView.findViewById(androidx.media.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }
}
