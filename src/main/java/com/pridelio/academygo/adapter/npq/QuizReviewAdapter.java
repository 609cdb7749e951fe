/*
 * Shows answered questions in a list, one row per question, with a green or red icon for whether
 * its answer was correct and the question text rendered from HTML. onBindViewHolder stores each
 * row's Question as a tag on the row's root view. The holder's click handler reads that tag back
 * and hands the Question to the ActionListener given at construction. The adapter keeps a
 * reference to the caller's list and has a single view type.
 */
package com.pridelio.academygo.adapter.npq;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.npq.Question;

import java.util.List;

public class QuizReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<Question> mQuestions;
    private ActionListener mActionListener;

    public QuizReviewAdapter(Context context, List<Question> questions, ActionListener listener) {
        this.mContext = context;
        this.mQuestions = questions;
        this.mActionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_review, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Question question = mQuestions.get(position);
        final ItemHolder view = (ItemHolder) holder;
        // Rows are inflated without a parent, so no layout params come from the RecyclerView. They
        // are set here to fill the width and wrap the content height.
        view.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The tag is rewritten on every bind, so a recycled holder reports the question it now
        // shows rather than the one it first held.
        view.root.setTag(question);
        // getAnswer() is used without a null check, so every question given to this adapter must
        // carry an answer.
        view.isCorrect.setImageResource((question.getAnswer().isCorrect()) ? R.drawable.ic_question_correct_green_32dp : R.drawable.ic_question_incorrect_red_32dp);
        view.question.setText(Html.fromHtml(question.getQuestion()));
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        AppCompatImageView isCorrect;
        TextView question;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            isCorrect = view.findViewById(R.id.is_correct);
            question = view.findViewById(R.id.question);

            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag was set on the same root view that this listener is attached to, so the cast
            // recovers the bound Question.
            mActionListener.onItemClick((Question) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(Question question);
    }
}
