/*
 * Shows care plans as a list of rows, each with a title and a category line. Rows for plans that
 * are not free are disabled unless the local user has a library subscription. A click on a row
 * hands its plan to the listener. The plan list is used as passed in, so the adapter reads
 * whatever the caller's list holds at bind time.
 */
package com.pridelio.academygo.adapter.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.library.CarePlan;

import java.util.List;

public class CarePlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private ActionListener mActionListener;
    private List<CarePlan> mPlans;
    /**
     * Read once in the constructor, so a later change to the user's subscription shows only in a
     * newly built adapter.
     */
    private boolean isUserSubscribed;

    public CarePlansAdapter(List<CarePlan> plans, ActionListener actionListener) {
        mPlans = plans;
        mActionListener = actionListener;
        isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated without a parent, so the layout's root params are dropped; onBindViewHolder
        // sets them again.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_care_plan, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CarePlan carePlan = mPlans.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        // Gives the row full width and content height, since inflating without a parent left it
        // with no usable params.
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The plan stored here is what onClick later reads back, so a recycled row always reports
        // the plan it shows now.
        itemHolder.root.setTag(carePlan);
        itemHolder.title.setText(carePlan.getFixedTitle());
        itemHolder.category.setText(carePlan.getCategoriesString());
        // A row is enabled when the plan is free or the user is subscribed; for example, a paid
        // plan with no subscription gets a disabled title and category.
        itemHolder.setEnabled(carePlan.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        TextView category;
        TextView title;

        ItemHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            category = v.findViewById(R.id.category);
            title = v.findViewById(R.id.title);

            root.setOnClickListener(this);
        }

        /**
         * Enables or disables the title and category views
         *
         * @param enabled true to enable, false to disable
         */
        public void setEnabled(boolean enabled) {
            title.setEnabled(enabled);
            category.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            // The tag was set in onBindViewHolder, so this is the plan bound to the clicked row.
            mActionListener.onItemClick((CarePlan) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(CarePlan carePlan);
    }
}
