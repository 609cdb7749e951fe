/*
 * Lists care-plan references as a title plus a link line. Each line is hidden when its string is
 * empty. Tapping a row's content area sends the bound Reference to the ActionListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.library.Reference;

import java.util.List;

public class CarePlanResourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<Reference> mReferences;
    private ActionListener mActionListener;

    public CarePlanResourcesAdapter(Context context, List<Reference> references, ActionListener actionListener) {
        this.mContext = context;
        this.mReferences = references;
        this.mActionListener = actionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_care_plan_resources, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Reference item = mReferences.get(position);
        ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The tag is set on the content view, not the root, because content is the view that
        // receives clicks.
        view.content.setTag(item);
        view.title.setText(item.getTitle());
        view.title.setVisibility(item.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        // The category view is reused here to show the reference's link.
        view.category.setText(item.getLink());
        view.category.setVisibility(item.getLink().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mReferences.size();
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout root;
        LinearLayout content;
        TextView category;
        TextView title;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            content = view.findViewById(R.id.content);
            category = view.findViewById(R.id.category);
            title = view.findViewById(R.id.title);
            // Only the inner content layout is clickable; taps on root padding outside it do
            // nothing.
            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads back the Reference tagged in onBindViewHolder, so the callback always gets the
            // item currently bound to the row.
            mActionListener.onItemClick((Reference) v.getTag());
        }
    }

    public interface ActionListener {
        void onItemClick(Reference reference);
    }
}
