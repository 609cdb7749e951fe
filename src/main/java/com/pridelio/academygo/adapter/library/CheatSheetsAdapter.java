/*
 * Lists cheat sheets with a download button and a progress bar, and sends each click to the
 * listener as a download, an open, or a plain item click. A sheet counts as downloaded when its
 * file name matches a file found by scanFiles, which runs at construction and again when a
 * download reaches 100. Download progress is kept by position in mProgresses and is set through
 * setProgress. The sheet list is owned by the adapter and is replaced through refresh.
 */
package com.pridelio.academygo.adapter.library;

import android.os.Environment;
import android.text.Html;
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
import com.pridelio.academygo.model.library.CheatSheet;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheatSheetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 1;

    private ActionListener mActionListener;
    /**
     * Owned by the adapter: refresh copies items into it instead of keeping the caller's list.
     */
    private List<CheatSheet> mSheets = new RealmList<>();
    /**
     * Download progress by row position; a missing position reads as 0, which means not loading.
     */
    private SparseIntArray mProgresses = new SparseIntArray();
    /**
     * Names of the files found in the download folder, compared exactly with each sheet's file
     * name.
     */
    private List<String> mFileNames = new ArrayList<>();

    public CheatSheetsAdapter(ActionListener actionListener) {
        mActionListener = actionListener;
        scanFiles();
    }

    /**
     * Replaces the contents of the adapter's own list in place. Progress is kept by position, so it
     * is dropped when the list changes.
     */
    public void refresh(List<CheatSheet> cheatSheets) {
        // Progress is cleared only when the new list differs from the current one, so a refresh
        // with equal contents keeps downloads that are running.
        if (!mSheets.equals(cheatSheets)) mProgresses.clear();
        mSheets.clear();
        mSheets.addAll(cheatSheets);
        notifyDataSetChanged();
    }

    /**
     * Gets arraylist with file names in order to disable
     * download button on items that are already downloaded
     */
    private void scanFiles() {
        mFileNames.clear();

        // Scans Downloads/PRIDELIO_Academy. If storage access throws SecurityException, the list
        // stays empty and no sheet counts as downloaded.
        try {
            File path = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString() + "/PRIDELIO_Academy");
            File[] files = path.listFiles();

            // listFiles returns null when the folder does not exist or is not a directory, and the
            // name list then stays empty.
            if (files == null) return;

            for (int i = 0; i < files.length; i++) {
                mFileNames.add(files[i].getName());
            }
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cheat_sheet, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheatSheet cheatSheet = mSheets.get(position);
        // Reads 0 when no progress was ever set for this position.
        int progress = mProgresses.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemHolder.root.setTag(cheatSheet);
        // The position and has_file tags go on the same root as the sheet, so onClick can read all
        // three from whichever view was clicked.
        itemHolder.root.setTag(R.id.position, position);
        itemHolder.title.setText(Html.fromHtml(cheatSheet.getFixedTitle()));
        itemHolder.category.setText(cheatSheet.getCategoriesString());

        // Matches the exact file name, so a sheet whose file is in the folder is treated as
        // already downloaded.
        boolean hasFile = mFileNames.contains(cheatSheet.getFileName());
        itemHolder.root.setTag(R.id.has_file, hasFile);

        // For example, progress 40 hides the download button and shows the bar, progress 100 hides
        // both, and 0 shows the button if the URL ends in ".pdf" and no file is present.
        boolean loading = progress > 0;
        itemHolder.download.setVisibility(!cheatSheet.getCheatSheetUrl().isEmpty()
                && cheatSheet.getCheatSheetUrl().endsWith(".pdf")
                && !loading
                && !hasFile ? View.VISIBLE : View.GONE);
        itemHolder.download.setImageResource(R.drawable.ic_file_download_primary_24dp);
        itemHolder.progress.setVisibility(loading && progress < 100 ? View.VISIBLE : View.GONE);
        // Re-enables the views every time, so a recycled row never keeps another row's state.
        itemHolder.setEnabled(true);
    }

    @Override
    public int getItemCount() {
        return mSheets.size();
    }

    /**
     * Updates and displays item's ProgressBar with provided integer
     *
     * @param position of RecyclerView's viewholder
     * @param progress 0 to 100  value
     */
    public void setProgress(int position, int progress) {
        // Positions outside the list are ignored, for example position 5 when there are 5 sheets.
        if (position < 0 || position > mSheets.size() - 1) return;

        if (progress >= 100) {
            // Rescans before the row is redrawn, so the finished file is found and the next tap on
            // the row opens it.
            scanFiles();
        }

        mProgresses.put(position, progress);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        TextView category;
        TextView title;
        AppCompatImageView download;
        ProgressBar progress;

        ItemHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            category = v.findViewById(R.id.category);
            title = v.findViewById(R.id.title);
            download = v.findViewById(R.id.download);
            progress = v.findViewById(R.id.progress);

            root.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        /**
         * Enables or disables the title, category and download views
         *
         * @param enabled true to enable, false to disable
         */
        public void setEnabled(boolean enabled) {
            title.setEnabled(enabled);
            category.setEnabled(enabled);
            download.setEnabled(enabled);
            download.setClickable(enabled);
            download.setFocusable(enabled);
        }

        @Override
        public void onClick(View v) {
            // The button reads the root's tags, because the tags are set on the root and not on
            // the button.
            if (v.getId() == R.id.download) { // download
                mActionListener.downloadPdf((CheatSheet) root.getTag(), (Integer) root.getTag(R.id.position));
            } else if ((boolean) v.getTag(R.id.has_file)) { // open
                mActionListener.openPdf((CheatSheet) root.getTag());
            } else {
                mActionListener.onItemClick((CheatSheet) v.getTag(), (Integer) v.getTag(R.id.position));
            }
        }
    }

    public interface ActionListener {
        void downloadPdf(CheatSheet cheatSheet, int position);

        void openPdf(CheatSheet cheatSheet);

        void onItemClick(CheatSheet cheatSheet, int position);
    }
}
