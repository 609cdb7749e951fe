/*
 * Shows nursing interventions as a display-only list. Each row shows an intervention and its
 * rationale as HTML text. There is no listener; each text view is removed from the layout when its
 * source string is empty.
 */
package com.pridelio.academygo.adapter.library;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.library.NursingIntervention;

import java.util.List;

public class CarePlanIntervAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<NursingIntervention> mInterventions;

    public CarePlanIntervAdapter(Context context, List<NursingIntervention> interventions) {
        this.mContext = context;
        this.mInterventions = interventions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_care_plan_interv, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NursingIntervention item = mInterventions.get(position);
        ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        view.root.setTag(item);
        // The text is trimmed before HTML parsing, but the visibility check below uses the
        // untrimmed string. A value of only spaces therefore keeps its view visible with no text.
        view.intervention.setText(Html.fromHtml(item.getIntervention().trim()));
        view.intervention.setVisibility(item.getIntervention().isEmpty() ? View.GONE : View.VISIBLE);
        view.rationale.setText(Html.fromHtml(item.getRationale().trim()));
        view.rationale.setVisibility(item.getRationale().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mInterventions.size();
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        FrameLayout root;
        TextView intervention;
        TextView rationale;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            intervention = view.findViewById(R.id.intervention);
            rationale = view.findViewById(R.id.rationale);
        }
    }
}
