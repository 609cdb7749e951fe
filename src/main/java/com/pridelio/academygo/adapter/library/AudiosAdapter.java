/*
 * Lists audio items, each row showing a title and a category string. A row's text is enabled only
 * when the audio is free or the local user has a library subscription. Clicking a row passes its
 * Audio and adapter position to the ActionListener, read back from tags set during binding.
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
import com.pridelio.academygo.model.library.Audio;

import java.util.List;

public class AudiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_ITEM = 1;
    private Context mContext;
    private List<Audio> mAudios;
    private ActionListener mActionListener;
    /**
     * Read once at construction, so a later subscription change shows only in a newly created
     * adapter.
     */
    private boolean isUserSubscribed;

    public AudiosAdapter(Context context, List<Audio> audios, ActionListener actionListener) {
        this.mContext = context;
        this.mAudios = audios;
        this.mActionListener = actionListener;
        this.isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Audio audio = mAudios.get(position);
        ItemHolder view = (ItemHolder) holder;
        view.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The row keeps the Audio as its default tag and the position under R.id.position; onClick
        // reads both back.
        view.root.setTag(audio);
        view.root.setTag(R.id.position, position);
        view.title.setText(audio.getTitle());
        view.category.setText(audio.getCategoriesString());
        // This only greys the text; the row stays clickable, so the listener also receives locked
        // items.
        view.setEnabled(audio.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mAudios.size();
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
            mActionListener.onItemClick((Audio) v.getTag(), (int) v.getTag(R.id.position));
        }
    }

    public interface ActionListener {
        void onItemClick(Audio audio, int position);
    }
}
