/*
 * Shows Mnemonic items as rows with a title and a category line, dimming rows that are neither
 * free nor covered by the user's library subscription. Each bind stores the item on the row's root
 * view as a tag. The holder's click handler reads that tag back and passes it to the
 * ActionListener, so the list is never searched on click.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.library.Mnemonic;

import java.util.List;

public class MnemonicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Mnemonic> mMnemonics;
    private ActionListener mActionListener;
    private static final int VIEW_ITEM = 1;
    private boolean isUserSubscribed;

    public interface ActionListener {
        void onItemClick(Mnemonic mnemonic);
    }

    public MnemonicsAdapter(Context context, List<Mnemonic> items, ActionListener listener) {
        this.mContext = context;
        this.mMnemonics = items;
        this.mActionListener = listener;
        // Subscription state is read once here, so a later change to the user's subscription is
        // not reflected until a new adapter is built.
        this.isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row gets no layout params from its container;
        // onBindViewHolder sets them on the root instead.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mnemonic, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Mnemonic mnemonic = mMnemonics.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        ));
        // This tag is what onClick hands to the listener, so it must be reset on every bind
        // because holders are reused for other positions.
        itemHolder.root.setTag(mnemonic);
        itemHolder.title.setText(mnemonic.getTitle());
        itemHolder.category.setText(mnemonic.getCategoriesString());
        // Only the two text views are enabled or disabled; the root keeps its click listener, so
        // taps on locked items still reach onItemClick.
        itemHolder.setEnabled(mnemonic.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mMnemonics.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        TextView title;
        TextView category;

        ItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            title = itemView.findViewById(androidx.media.R.id.title);
            category = itemView.findViewById(R.id.category);
            root.setOnClickListener(this);
        }

        public void setEnabled(boolean enabled) {
            title.setEnabled(enabled);
            category.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            mActionListener.onItemClick((Mnemonic) v.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }
}
