/*
 * Lists Pathochart items with title, categories, a download button and a progress bar, and tracks
 * which PDFs already exist in a local downloads folder. The constructor scans that folder into
 * mFileNames, and each bind compares the item's file name against it to decide whether to offer a
 * download or let a tap open the file. Download progress is pushed in from outside through
 * setProgress and stored per adapter position in mProgresses. A finished download triggers a
 * rescan, so the row switches to its downloaded state. Taps go to one of three ActionListener
 * callbacks, chosen by the view that was hit and whether the file exists.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.library.Pathochart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathochartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Pathochart> mPathocharts;
    private List<String> mFileNames;
    /**
     * Maps adapter position to the last reported download percentage; positions that were never
     * reported read as 0.
     */
    private SparseIntArray mProgresses;
    private ActionListener mActionListener;
    private boolean isUserSubscribed;
    private static final int VIEW_ITEM = 1;

    public interface ActionListener {
        void openPdf(Pathochart pathochart);
        void onItemClick(Pathochart pathochart, int position);
        void downloadPdf(Pathochart pathochart, int position);
    }

    public PathochartsAdapter(Context context, List<Pathochart> items, ActionListener listener) {
        this.mContext = context;
        this.mPathocharts = items;
        this.mProgresses = new SparseIntArray();
        this.mFileNames = new ArrayList<>();
        this.mActionListener = listener;
        this.isUserSubscribed = LocalUser.getUser().isLibrarySubscribed();
        scanFiles();
    }

    /**
     * Rebuilds the file-name list from Downloads/PRIDELIO_Academy. The list stays empty if the folder
     * is missing or unreadable (listFiles returns null) or if access is refused.
     */
    private void scanFiles() {
        mFileNames.clear();
        File folder;
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/PRIDELIO_Academy";
            folder = new File(path);
            File[] files = folder.listFiles();
            if (files == null) return;
            for (int i = 0; i < files.length; i++) {
                mFileNames.add(files[i].getName());
            }
        } catch (SecurityException e) {
            //user says no to accessing files
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cheat_sheet, null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pathochart pathochart = mPathocharts.get(position);
        // SparseIntArray.get yields 0 for a position with no entry, and the checks below treat
        // that as no download running.
        int progress = mProgresses.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        ));
        itemHolder.root.setTag(pathochart);
        // The position is stored under its own key so onClick can pass it to the listener along
        // with the item.
        itemHolder.root.setTag(R.id.position, position);
        itemHolder.title.setText(pathochart.getTitle());
        itemHolder.category.setText(pathochart.getCategoriesString());
        //set pdf downloaded status
        boolean downloaded = mFileNames.contains(pathochart.getFileName());
        // This is an exact name match against the last folder scan; the flag is stored on root so
        // a tap can choose between openPdf and onItemClick.
        itemHolder.root.setTag(R.id.has_file, downloaded);
        // The button shows only for a non-empty URL ending in ".pdf", with no progress reported
        // yet (0 or below) and no matching file; for example, progress 40 or an existing file both
        // hide it.
        itemHolder.download.setVisibility(!pathochart.getUrl().isEmpty()
                && pathochart.getUrl().endsWith(".pdf") && progress <= 0 && !downloaded
                ? View.VISIBLE
                : View.GONE
        );
        itemHolder.download.setImageResource(R.drawable.ic_file_download_primary_24dp);
        // The bar shows only while progress is between 1 and 99; 0 means not started and 100 or
        // more means done.
        itemHolder.progress.setVisibility(progress <= 0 || progress >= 100? View.GONE: View.VISIBLE);
        itemHolder.setEnabled(pathochart.isFree() || isUserSubscribed);
    }

    @Override
    public int getItemCount() {
        return mPathocharts.size();
    }

    /**
     * Out-of-range positions are dropped silently. At 100 or more the folder is rescanned before
     * the row is redrawn, so the bind sees the new file and hides both bar and button; for
     * example, setProgress(3, 100) rescans, stores 100 and rebinds row 3.
     */
    public void setProgress(int position, int progress) {
        if (position < 0 || position > mPathocharts.size() - 1) return;
        if (progress >= 100) scanFiles();
        mProgresses.put(position, progress);
        notifyItemChanged(position);
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        TextView category;
        TextView title;
        AppCompatImageView download;
        ProgressBar progress;

        ItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            category = itemView.findViewById(R.id.category);
            title = itemView.findViewById(androidx.media.R.id.title);
            download = itemView.findViewById(R.id.download);
            progress = itemView.findViewById(R.id.progress);
            root.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        public void setEnabled(boolean enabled) {
            title.setEnabled(enabled);
            category.setEnabled(enabled);
            download.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            // The download button reads the item and position from root because the button carries
            // no tags. A tap on root opens the PDF when has_file is true and otherwise falls back
            // to onItemClick.
            if (v.getId() == R.id.download)
                mActionListener.downloadPdf((Pathochart) root.getTag(), (int) root.getTag(R.id.position));
            else if ((boolean) v.getTag(R.id.has_file))
                mActionListener.openPdf((Pathochart) root.getTag());
            else
                mActionListener.onItemClick((Pathochart) v.getTag(), (int) v.getTag(R.id.position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }
}
