/*
 * Lists finished quizzes. Each row has a title built from the quiz mode, its correct count and its
 * percentage, and a subtitle with the finish time. onBindViewHolder tags each root view with its
 * Quiz and its adapter position. The holder's handlers read these tags back: a click passes the
 * quiz to the listener, and a long click passes the quiz and its position, then lets a one-item
 * delete context menu open. removeItem only sends change notifications and leaves the backing list
 * as it is.
 */
package com.pridelio.academygo.adapter.npq;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.npq.PracticingFragment;
import com.pridelio.academygo.helper.DateTimeHelper;
import com.pridelio.academygo.model.npq.Quiz;

import java.util.List;

public class QuizzesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<Quiz> mQuizzes;
    private ActionListener mActionListener;

    public QuizzesAdapter(Context context, List<Quiz> quizzes, ActionListener listener) {
        this.mContext = context;
        this.mQuizzes = quizzes;
        this.mActionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quizzes, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Quiz quiz = mQuizzes.get(position);
        final ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.root.setTag(quiz);
        // The position goes under its own key, so it sits beside the Quiz tag instead of replacing
        // it. onLongClick reads it back from there.
        view.root.setTag(R.id.position, position);
        // For a quiz with 7 correct at 70%, the title reads "<mode label> - 7 <correct,
        // lowercased> (70%)". The lowercasing uses the device's default locale.
        view.title.setText(TextUtils.concat(getMode(quiz.getMode()), " - ",
                String.valueOf(quiz.getCorrect()), " ", mContext.getString(R.string.correct).toLowerCase(),
                " (", String.valueOf(quiz.getPercentage()), "%)"));
        // The pattern gives the full weekday, the full month name, the day, and a 12-hour time
        // with AM/PM, all joined after the finished label.
        view.subtitle.setText(TextUtils.concat(mContext.getString(R.string.finished), " ", DateTimeHelper.getFormattedDate(quiz.getDate(), "EEEE, MMMM d 'at' hh:mm a")));
    }

    /**
     * Three mode constants map to their own labels. Any other value, unknown ones included, falls
     * through to the speed label.
     */
    private CharSequence getMode(int mode) {
        if (mode == PracticingFragment.MODE_CLASSIC_GAME) {
            return mContext.getString(R.string.classic_game);
        } else if (mode == PracticingFragment.MODE_FREE_PLAY) {
            return mContext.getString(R.string.free_play);
        } else if (mode == PracticingFragment.MODE_SUDDEN_DEATH) {
            return mContext.getString(R.string.sudden_death);
        }
        return mContext.getString(R.string.speed);
    }

    @Override
    public int getItemCount() {
        return mQuizzes.size();
    }

    /**
     * The range update starts at the removed index, so the rows after it are rebound and their
     * stored position tags move down by one.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnCreateContextMenuListener {

        FrameLayout root;
        TextView title, subtitle;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);
            root.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            mActionListener.onItemClick((Quiz) v.getTag());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed, so the view goes on to show the
            // context menu built in onCreateContextMenu.
            mActionListener.onLongClick((Quiz) v.getTag(), (int) v.getTag(R.id.position));
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu item is identified by action_delete_quiz when the selection is handled, not
            // by its title.
            menu.add(Menu.NONE, R.id.action_delete_quiz, Menu.NONE, mContext.getString(R.string.delete_quiz));
        }
    }

    public interface ActionListener {
        void onItemClick(Quiz quiz);

        void onLongClick(Quiz quiz, int position);
    }
}
