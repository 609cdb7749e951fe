/*
 * Adapter for the single list of a lesson's study tools, mixing audios, care plans, cheat sheets,
 * images, mnemonics, pathocharts and references. refreshData flattens the lesson's per-type lists
 * into mList: groups appear in that fixed order, and each group is sorted by title. Binding
 * chooses the icon and title getter by checking the object's runtime type, and rounds the first
 * and last rows into a card. A tap passes the bound RealmObject itself to the ActionListener.
 */
package com.pridelio.academygo.adapter.lessons;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.model.library.Reference;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Collections;
import java.util.Comparator;

public class LessonStudyToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TOOL = 1;

    /**
     * Holds unmanaged, mixed-type references in display order. Positions in this list are the
     * adapter positions.
     */
    private RealmList<RealmObject> mList;
    private ActionListener mActionListener;
    /**
     * The 8 dp margin is converted once here and reused on every bind.
     */
    private int mDp8;
    private Lesson mLesson;
    private Context mContext;

    public LessonStudyToolsAdapter(Activity activity, Lesson lesson, ActionListener actionListener) {
        this.mContext = activity;
        this.mLesson = lesson;
        mList = new RealmList<>();
        // Fills mList before the listener and the 8 dp margin are set. refreshData does not use
        // either, so this order is harmless.
        refreshData(mLesson);
        this.mActionListener = actionListener;
        mDp8 = DisplayHelper.dpToPx(mContext, 8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_study_tool, null);
        return new ItemHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder item = (ItemHolder) holder;
        item.root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // Changes the inflated layout's own params in place, then requestLayout applies the new
        // margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.content.getLayoutParams();
        layoutParams.rightMargin = mDp8;
        layoutParams.leftMargin = mDp8;
        // The first row gets an 8 dp top margin and the last row an 8 dp bottom margin. A one-item
        // list matches both, so its single row gets both margins along with the top-card
        // background.
        layoutParams.topMargin = position == 0 ? mDp8 : 0;
        layoutParams.bottomMargin = position == mList.size() - 1 ? mDp8 : 0;

        item.content.requestLayout();

        // The position-0 check comes first, so a one-item list uses the top-rounded background,
        // not the bottom one.
        if (position == 0) {
            item.content.setBackgroundResource(R.drawable.bck_card_white_clickable_top);
        } else if (position == mList.size() - 1) {
            item.content.setBackgroundResource(R.drawable.bck_card_white_clickable_bottom);
        } else {
            item.content.setBackgroundResource(R.drawable.bck_item_white);
        }

        RealmObject object = mList.get(position);
        // Storing the object itself lets the click handler pass it on unchanged for the listener
        // to check its type.
        item.content.setTag(object);

        if (object instanceof Reference) {
            item.icon.setImageResource(R.drawable.ic_lesson_study_tool_link_24dp);
            item.title.setText(((Reference) object).getTitle());
        } else if (object instanceof CheatSheet) {
            item.icon.setImageResource(R.drawable.ic_library_cheat_sheets);
            item.title.setText(((CheatSheet) object).getCheatSheetTitle());
        } else if (object instanceof CarePlan) {
            item.icon.setImageResource(R.drawable.ic_library_care_plans);
            item.title.setText(((CarePlan) object).getCarePlanTitle());
        } else if (object instanceof Mnemonic) {
            item.icon.setImageResource(R.drawable.ic_library_mnemonics);
            item.title.setText(((Mnemonic) object).getTitle());
        } else if (object instanceof Pathochart) {
            item.icon.setImageResource(R.drawable.ic_library_pathocharts);
            item.title.setText(((Pathochart) object).getTitle());
        } else if (object instanceof Audio) {
            item.icon.setImageResource(R.drawable.ic_library_audio);
            item.title.setText(((Audio) object).getTitle());
        } else if (object instanceof Image) {
            item.icon.setImageResource(R.drawable.ic_library_image_database);
            item.title.setText(((Image) object).getTitle());
        }

        // Reads back the plain text just set and parses it as HTML, so markup or entities in any
        // tool title are rendered.
        item.title.setText(Html.fromHtml(item.title.getText().toString()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Only rebuilds mList; no notify call is made here, so a caller that swaps lessons after the
     * list is shown has to trigger the redraw itself. Empty or null groups are skipped.
     */
    public void refreshData(Lesson lesson) {
        mList.clear();
        mLesson = lesson;

        if (mLesson.getAudios() != null && mLesson.getAudios().size() > 0) {
            RealmList<Audio> audios = new RealmList<>();
            // Copies into a new unmanaged RealmList before sorting, so the lesson's own list is
            // never reordered.
            audios.addAll(mLesson.getAudios());
            Collections.sort(audios, new AudioComparator());
            mList.addAll(audios);
        }

        if (mLesson.getCarePlans() != null && mLesson.getCarePlans().size() > 0) {
            RealmList<CarePlan> carePlans = new RealmList<>();
            carePlans.addAll(mLesson.getCarePlans());
            Collections.sort(carePlans, new CarePlanComparator());
            mList.addAll(carePlans);
        }

        if (mLesson.getCheatSheets() != null && mLesson.getCheatSheets().size() > 0) {
            RealmList<CheatSheet> cheatSheets = new RealmList<>();
            cheatSheets.addAll(mLesson.getCheatSheets());
            Collections.sort(cheatSheets, new CheatSheetComparator());
            mList.addAll(cheatSheets);
        }

        if (mLesson.getImages() != null && mLesson.getImages().size() > 0) {
            RealmList<Image> images = new RealmList<>();
            images.addAll(mLesson.getImages());
            Collections.sort(images, new ImageComparator());
            mList.addAll(images);
        }

        if (mLesson.getMnemonics() != null && mLesson.getMnemonics().size() > 0) {
            RealmList<Mnemonic> mnemonics = new RealmList<>();
            mnemonics.addAll(mLesson.getMnemonics());
            Collections.sort(mnemonics, new MnemonicComparator());
            mList.addAll(mnemonics);
        }

        if (mLesson.getPathocharts() != null && mLesson.getPathocharts().size() > 0) {
            RealmList<Pathochart> pathocharts = new RealmList<>();
            pathocharts.addAll(mLesson.getPathocharts());
            Collections.sort(pathocharts, new PathochartComparator());
            mList.addAll(pathocharts);
        }

        if (mLesson.getReferences() != null && mLesson.getReferences().size() > 0) {
            RealmList<Reference> references = new RealmList<>();
            references.addAll(mLesson.getReferences());
            Collections.sort(references, new ReferenceComparator());
            mList.addAll(references);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        LinearLayout content;
        AppCompatImageView icon;
        TextView title;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            content = view.findViewById(R.id.content);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mActionListener.onItemClick(view.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TOOL;
    }

    private class AudioComparator implements Comparator<Audio> {

        @Override
        public int compare(Audio a, Audio b) {
            // Plain String.compareTo, so the order is case-sensitive and a null title throws
            // NullPointerException during the sort. The other six comparators follow the same
            // rule.
            return a.getTitle().compareTo(b.getTitle());
        }
    }

    private class CarePlanComparator implements Comparator<CarePlan> {

        @Override
        public int compare(CarePlan a, CarePlan b) {
            return a.getCarePlanTitle().compareTo(b.getCarePlanTitle());
        }
    }

    private class CheatSheetComparator implements Comparator<CheatSheet> {

        @Override
        public int compare(CheatSheet a, CheatSheet b) {
            return a.getCheatSheetTitle().compareTo(b.getCheatSheetTitle());
        }
    }

    private class ImageComparator implements Comparator<Image> {

        @Override
        public int compare(Image a, Image b) {
            return a.getTitle().compareTo(b.getTitle());
        }
    }

    private class MnemonicComparator implements Comparator<Mnemonic> {

        @Override
        public int compare(Mnemonic a, Mnemonic b) {
            return a.getTitle().compareTo(b.getTitle());
        }
    }

    private class PathochartComparator implements Comparator<Pathochart> {

        @Override
        public int compare(Pathochart a, Pathochart b) {
            return a.getTitle().compareTo(b.getTitle());
        }
    }

    private class ReferenceComparator implements Comparator<Reference> {

        @Override
        public int compare(Reference a, Reference b) {
            return a.getTitle().compareTo(b.getTitle());
        }
    }

    public interface ActionListener {
        void onItemClick(Object object);
    }
}
