/*
 * Lists calculators in the care-plan row layout, showing a title and an optional category line. As
 * with the audio list, subscription state is read once and only decides whether the text is shown
 * enabled. Clicking a row hands the bound Calculator to the ActionListener through the root view's
 * tag.
 */
package com.pridelio.academygo.adapter.library;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.library.Calculator;

import java.util.List;

public class CalculatorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<Calculator> mCalculators;
    private ActionListener mActionListener;
    private boolean isUserSubscribed;

    public CalculatorsAdapter(Context context, List<Calculator> calculators, ActionListener actionListener) {
        this.mContext = context;
        this.mCalculators = calculators;
        this.mActionListener = actionListener;
        // Snapshot taken when the adapter is built; it is not refreshed on later binds.
        this.isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the care-plan row layout, so it must provide the root, category and title ids.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_care_plan, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Calculator item = mCalculators.get(position);
        ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        view.root.setTag(item);
        view.title.setText(item.getTitle());
        // The text is also cleared when the category is hidden, so a recycled row never keeps a
        // previous item's category.
        if(item.getCategoriesString().isEmpty()) {
            view.category.setVisibility(View.GONE);
            view.category.setText("");
        }
        else {
            view.category.setVisibility(View.VISIBLE);
            view.category.setText(item.getCategoriesString());
        }

        // Locked items stay clickable; only the title and category views change state.
        view.setEnabled(item.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mCalculators.size();
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout root;
        TextView category;
        TextView title;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            category = view.findViewById(R.id.category);
            title = view.findViewById(R.id.title);
            root.setOnClickListener(this);
        }

        public void setEnabled(boolean isEnabled) {
            title.setEnabled(isEnabled);
            category.setEnabled(isEnabled);
        }

        @Override
        public void onClick(View v) {
            // The tag is the Calculator stored at bind time, so the callback always gets the item
            // shown in that row.
            mActionListener.onItemClick((Calculator) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(Calculator calculator);
    }
}
