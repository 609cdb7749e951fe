/*
 * Lists saved questions as HTML-rendered text and reports user actions on them. Each row's root
 * view is tagged with its SavedQuestion and its position. A click passes the saved question to the
 * listener. A long click passes the saved question and its position, then lets a one-item delete
 * context menu open. removeItem deletes the entry from the same list object the caller supplied
 * and then notifies the RecyclerView, so the caller's list shrinks too.
 */
package com.pridelio.academygo.adapter.npq;

import android.content.Context;
import android.text.Html;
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
import com.pridelio.academygo.model.npq.SavedQuestion;

import java.util.List;

public class SavedQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<SavedQuestion> mSavedQuestions;
    private ActionListener mActionListener;

    public SavedQuestionsAdapter(Context context, List<SavedQuestion> savedQuestions, ActionListener listener) {
        this.mContext = context;
        this.mSavedQuestions = savedQuestions;
        this.mActionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_question, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SavedQuestion question = mSavedQuestions.get(position);
        final ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.root.setTag(question);
        view.root.setTag(R.id.position, position);
        // The text defaults to empty when the saved question has no Question or no text. A
        // recycled row therefore never keeps text from an earlier item.
        CharSequence questionText = "";
        if (question.getQuestion() != null && question.getQuestion().getQuestion() != null) {
            questionText = Html.fromHtml(question.getQuestion().getQuestion());
        }
        view.question.setText(questionText);
    }

    @Override
    public int getItemCount() {
        return mSavedQuestions.size();
    }

    /**
     * With 5 items, removeItem(2) leaves 4. Rows from index 2 onward are then rebound, so their
     * position tags become 2 and 3. An index outside the list makes List.remove throw
     * IndexOutOfBoundsException before any notification is sent.
     */
    public void removeItem(int position) {
        mSavedQuestions.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnCreateContextMenuListener {

        FrameLayout root;
        TextView question;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            question = view.findViewById(R.id.question);

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);
            root.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            mActionListener.onItemClick((SavedQuestion) v.getTag());
        }

        @Override
        public boolean onLongClick(View v) {
            mActionListener.onLongClick((SavedQuestion) v.getTag(), (int) v.getTag(R.id.position));
            // The event is not consumed, so the context menu below still opens after the listener
            // has received the position.
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The delete action is recognised by action_delete_question when the menu selection is
            // handled.
            menu.add(Menu.NONE, R.id.action_delete_question, Menu.NONE, mContext.getString(R.string.delete_question));
        }
    }

    public interface ActionListener {
        void onItemClick(SavedQuestion savedQuestion);

        void onLongClick(SavedQuestion savedQuestion, int position);
    }
}
