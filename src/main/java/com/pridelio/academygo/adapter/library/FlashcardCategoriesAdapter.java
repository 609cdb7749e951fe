/*
 * Shows categories as rows with check boxes and keeps the checked set by category id in a
 * SparseIntArray. Because of that, the checks survive scrolling and list refreshes. Tapping a row
 * clicks its check box, and the check box click then adds or removes the id. Callers read the
 * result with noCheckedItems and getCheckedCategories, and can check or clear everything with
 * checkAll.
 */
package com.pridelio.academygo.adapter.library;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.library.Category;

import java.util.ArrayList;
import java.util.List;

public class FlashcardCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private List<Category> mCategories;
    /**
     * Keys are category ids and values are the row positions at the time of checking.
     */
    private SparseIntArray mCheckedItems;

    public FlashcardCategoriesAdapter(List<Category> categories) {
        mCategories = categories;
        mCheckedItems = new SparseIntArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard_categories, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category = mCategories.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The id and position tags are read back in onClick to update the checked set.
        itemHolder.root.setTag(category.getId());
        itemHolder.root.setTag(R.id.position, position);

        itemHolder.title.setText(category.getName());
        // The box state comes from the checked set, not from the recycled view, so each row shows
        // its own category's state.
        itemHolder.checkBox.setChecked(mCheckedItems.indexOfKey(category.getId()) > -1);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Clears all checked items, checks all of them if requested and refreshes dataset
     *
     * @param checked true to check all, false to only clear checked items
     */
    public void checkAll(boolean checked) {

        mCheckedItems.clear();

        if (checked) {
            for (int i = 0; i < mCategories.size(); i++) {
                // For example, categories with ids 7 and 3 give the entries 7→0 and 3→1.
                mCheckedItems.put(mCategories.get(i).getId(), i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * @return true if no items are checked, false otherwise
     */
    public boolean noCheckedItems() {
        return mCheckedItems.size() == 0;
    }

    /**
     * @return list with ids of all checked categories
     */
    public ArrayList<Integer> getCheckedCategories() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < mCheckedItems.size(); i++) {
            // SparseIntArray keeps keys sorted, so the ids come back in ascending order, not list
            // order.
            result.add(mCheckedItems.keyAt(i));
        }
        return result;
    }

    public void refreshList(List<Category> categories) {
        // Clears and refills the held list in place. Checked ids are kept, so a category that
        // comes back keeps its check.
        mCategories.clear();
        mCategories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        TextView title;
        CheckBox checkBox;

        ItemHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            title = v.findViewById(R.id.title);
            checkBox = v.findViewById(R.id.checkbox);

            root.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.equals(root)) {
                // performClick toggles the box and fires its listener, which comes back into this
                // method with v as the check box.
                checkBox.performClick();
            } else if (v.equals(checkBox)) { // adds/removes checked item to 'list' by item category id
                int tag = (int) root.getTag();
                int position = (int) root.getTag(R.id.position);
                // By this point the box has already toggled, so isChecked gives the new state.
                if (checkBox.isChecked()) {
                    mCheckedItems.put(tag, position);
                } else {
                    mCheckedItems.delete(tag);
                }
            }
        }
    }
}
