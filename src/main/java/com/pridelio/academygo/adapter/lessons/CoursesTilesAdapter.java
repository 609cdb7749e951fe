/*
 * Adapter for a grid of course tiles, two columns in portrait or four in landscape, each tile
 * showing an HTML-decoded title and an icon loaded from its URL with Glide. Tile height and outer
 * margins are worked out from the column count so that edge tiles get wider gutters. A tap reports
 * the course id, stored as the content view's tag, to the ActionListener.
 */
package com.pridelio.academygo.adapter.lessons;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.model.lessons.Course;

import java.util.List;

public class CoursesTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private ActionListener mActionListener;
    private Context mContext;
    private int mItemHeight;
    private int mSpanCount;
    /**
     * This is the list object passed to the constructor, not a copy, so refreshList changes the
     * caller's list as well.
     */
    private List<Course> mList;

    public CoursesTilesAdapter(Activity activity, List<Course> list, ActionListener actionListener) {
        this.mContext = activity;
        this.mList = list;
        this.mActionListener = actionListener;

        // The span count must match the grid layout manager's span, because the margin rules in
        // onBindViewHolder use it to detect the first and last columns.
        mSpanCount = DisplayHelper.isOrientationPortrait(activity) ? 2 : 4;

        if (mContext == null) {
            mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Makes tiles roughly square: screen width divided by the column count, minus 24 dp.
            // For example, 1080 px / 2 = 540 px minus the converted 24 dp.
            mItemHeight = DisplayHelper.getScreenWidth() / mSpanCount - DisplayHelper.dpToPx(mContext, 24);
        }
    }

    /**
     * Clears mList and then copies in the new items. If the argument is the same object as mList,
     * the clear empties it first and the adapter ends up with no items.
     */
    public void refreshList(List<Course> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lessons_tile, null);
        return new ItemHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Course course = mList.get(position);

        ItemHolder item = (ItemHolder) holder;
        item.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mItemHeight);
        if (mContext != null) {
            // Left margin is 8 dp in the first column and 4 dp elsewhere, top is 8 dp in the first
            // row and 2 dp elsewhere, right is 8 dp in the last column and 4 dp elsewhere, and
            // bottom is always 6 dp. With 2 columns, position 0 gets left 8, top 8, right 4, and
            // position 3 gets left 4, top 2, right 8.
            layoutParams.setMargins(DisplayHelper.dpToPx(mContext, position % mSpanCount == 0 ? 8 : 4), DisplayHelper.dpToPx(mContext, position < mSpanCount ? 8 : 2), DisplayHelper.dpToPx(mContext, position % mSpanCount == mSpanCount - 1 ? 8 : 4), DisplayHelper.dpToPx(mContext, 6));
        }
        item.content.setLayoutParams(layoutParams);
        // The course id stored here is read back and cast to Integer when the tile is tapped.
        item.content.setTag(course.getId());

        item.title.setText(Html.fromHtml(course.getTitle()));
        if (mContext != null)
            Glide.with(mContext).load(course.getIconUrl()).into(item.icon);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Maps a fixed set of course ids to bundled drawables, with ids 5945 and 16363 sharing one
     * drawable. Any other id returns 0.
     */
    private int getImageResource(int id) {
        int res = 0;
        if (id == 13829)
            res = R.drawable.lesson_abg;
        else if (id == 5895)
            res = R.drawable.lesson_cardiac;
        else if (id == 5939)
            res = R.drawable.lesson_ekg;
        else if (id == 15788)
            res = R.drawable.lesson_fluid;
        else if (id == 5945 || id == 16363)
            res = R.drawable.lesson_fundamentals;
        else if (id == 5918)
            res = R.drawable.lesson_gi_gu;
        else if (id == 5928)
            res = R.drawable.lesson_hematology;
        else if (id == 5933)
            res = R.drawable.lesson_integumentary;
        else if (id == 192)
            res = R.drawable.lesson_lab;
        else if (id == 287)
            res = R.drawable.lesson_medmaster;
        else if (id == 5957)
            res = R.drawable.lesson_mental_healts;
        else if (id == 5925)
            res = R.drawable.lesson_metabolic;
        else if (id == 5936)
            res = R.drawable.lesson_muscoloskeletal;
        else if (id == 5910)
            res = R.drawable.lesson_neuro;
        else if (id == 5961)
            res = R.drawable.lesson_ob;
        else if (id == 5975)
            res = R.drawable.lesson_pediatrics;
        else if (id == 5902)
            res = R.drawable.lesson_respiratory;
        else if (id == 5990)
            res = R.drawable.lesson_test;

        return res;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        LinearLayout content;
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
        void onItemClick(int id);
    }
}
