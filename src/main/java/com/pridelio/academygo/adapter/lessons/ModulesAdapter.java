/*
 * Shows a course as one scrolling list: a course-description header at position 0, then each
 * module followed by its lessons. refreshData flattens the modules into mList, so adapter position
 * p maps to mList entry p - 1. The view-type, bind and sticky-header methods all branch on that
 * mapping, treating position 0 and Module entries as header rows. Only lesson rows are clickable,
 * and they report their id to the ActionListener. The description header reports its first
 * measured height once through the same listener.
 */
package com.pridelio.academygo.adapter.lessons;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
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
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.lessons.Module;
import com.pridelio.academygo.view.HeaderItemDecoration;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_MODULE = 1;
    private static final int VIEW_LESSON = 2;
    private Context mContext;
    private Course mCourse;
    /**
     * Flattened rows in display order, excluding the position-0 header: each module, then its
     * lessons.
     */
    private RealmList<RealmObject> mList;
    private ActionListener mActionListener;

    public ModulesAdapter(Activity activity, Course course, List<Module> modules, ActionListener actionListener) {
        this.mContext = activity;
        this.mCourse = course;
        // mList must exist before refreshData runs, because refreshData starts by clearing it.
        this.mList = new RealmList<>();
        refreshData(modules);
        this.mActionListener = actionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layouts are inflated with no parent, so their XML layout_* attributes are dropped.
        // onBindViewHolder sets full-width, wrap-content params on the root instead.
        View v = LayoutInflater.from(parent.getContext()).inflate((viewType == VIEW_HEADER) ? R.layout.item_modules_header : ((viewType == VIEW_MODULE) ? R.layout.item_modules : R.layout.item_lessons), null);
        // LessonHolder extends ItemHolder, so module and lesson rows can both be bound through the
        // ItemHolder cast below.
        return (viewType == VIEW_HEADER) ? new HeaderHolder(v) : ((viewType == VIEW_MODULE) ? new ItemHolder (v) : new LessonHolder(v));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderHolder) {
            HeaderHolder headerView = (HeaderHolder) holder;
            headerView.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            headerView.text.setText(Html.fromHtml(mCourse.getDescription()));
        } else {
            ItemHolder itemView = (ItemHolder) holder;
            itemView.root.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // The offset of 1 skips the header row, so position 1 is mList[0].
            RealmObject object = mList.get(position - 1);
            if(object instanceof Module) {
                itemView.root.setTag(((Module) object).getId());
                itemView.title.setText(Html.fromHtml(((Module) object).getTitle()));
                itemView.setEnabled(true);
            } else if(object instanceof Lesson) {
                String subtitle = getSubtitle((Lesson) object);
                itemView.root.setTag(((Lesson) object).getId());
                // The lesson title is flattened to a plain string, so HTML styling is dropped; the
                // module title above keeps its spans.
                itemView.title.setText(Html.fromHtml( ((Lesson) object).getTitle()).toString());
                itemView.subtitle.setText(subtitle);
                // When the lesson has no counted attachments, getSubtitle returns an empty string
                // and the subtitle line is removed from the layout.
                itemView.subtitle.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
                itemView.setEnabled(true);
            }
        }
    }

    private String getSubtitle(Lesson lesson) {
        StringBuilder builder = new StringBuilder();
        if(lesson.getQuestionList().size() > 0) {
            int num = lesson.getQuestionList().size();
            builder.append(String.valueOf(num));
            // The non-breaking space keeps each number on the same line as its label.
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.questions : R.string.question));
            builder.append("\t\t\t\t");
        }
        if(lesson.getAudios() != null && lesson.getAudios().size() > 0) {
            int num = lesson.getAudios().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.audios : R.string.audio));
            builder.append("\t\t\t\t");
        }
        if(lesson.getCarePlans() != null && lesson.getCarePlans().size() > 0) {
            int num = lesson.getCarePlans().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.care_plans : R.string.care_plan));
            builder.append("\t\t\t\t");
        }
        if(lesson.getCheatSheets() != null && lesson.getCheatSheets().size() > 0) {
            int num = lesson.getCheatSheets().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.cheat_sheets : R.string.cheat_sheet));
            builder.append("\t\t\t\t");
        }
        if(lesson.getImages() != null && lesson.getImages().size() > 0) {
            int num = lesson.getImages().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.images : R.string.image));
            builder.append("\t\t\t\t");
        }
        if(lesson.getMnemonics() != null && lesson.getMnemonics().size() > 0) {
            int num = lesson.getMnemonics().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.mnemonics : R.string.mnemonic));
            builder.append("\t\t\t\t");
        }
        if(lesson.getPathocharts() != null && lesson.getPathocharts().size() > 0) {
            int num = lesson.getPathocharts().size();
            builder.append(String.valueOf(num));
            builder.append("\u00a0");
            builder.append(mContext.getString((num > 1) ? R.string.pathocharts : R.string.pathochart));
            builder.append("\t\t\t\t");
        }
        return builder.toString().trim();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the course-description header, so an empty module list still shows one
        // row.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Module is treated as a lesson row.
        return (position == 0) ? VIEW_HEADER : ((mList.get(position - 1) instanceof Module) ? VIEW_MODULE : VIEW_LESSON);
    }

    /**
     * Flattens the modules into the main list: each module is followed by its
     * lessons, sorted by their order.
     */
    public void refreshData(List<Module> modules) {
        // Only mList is rebuilt here; callers must notify the adapter themselves after refreshing.
        mList.clear();
        for(Module module : modules) {
            mList.add(module);
            // Sorting a separate copy leaves the module's own lesson list in its stored order.
            RealmList<Lesson> lessons = new RealmList<>();
            lessons.addAll(module.getLessons());
            Collections.sort(lessons, new LessonsComparator());
            mList.addAll(lessons);
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
        } while(--itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Position 0 uses the empty layout from getHeaderLayout, so there is nothing to bind. Any
        // other header position holds a Module, as isHeader guarantees.
        if(headerPosition > 0)
            ((TextView) header.findViewById(R.id.title)).setText(Html.fromHtml(((Module) mList.get(headerPosition - 1)).getTitle()));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return itemPosition == 0 || (mList.get(itemPosition - 1) instanceof Module);
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return (headerPosition == 0) ? R.layout.empty_view : R.layout.item_modules;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        FrameLayout root;
        TextView text;

        HeaderHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            text = view.findViewById(R.id.text);
            // Fires until the description text gets a non-zero height. It then unregisters itself,
            // so the height is reported only once for this holder.
            text.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int h = bottom - top;
                    if(h == 0) return;
                    text.removeOnLayoutChangeListener(this);
                    mActionListener.onHeaderHeightCalculated(h);
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout root;
        TextView title;
        TextView subtitle;

        ItemHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }

        /**
         * Only the title view changes its enabled state; root and subtitle are left as they are.
         */
        public void setEnabled(boolean isEnabled) {
            title.setEnabled(isEnabled);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the int id set in onBindViewHolder. Only LessonHolder registers this
            // listener, so clicks come from lesson rows only.
            mActionListener.onItemClick((int) v.getTag());
        }
    }

    private class LessonHolder extends ItemHolder {
        LessonHolder(View view) {
            super(view);
            root.setOnClickListener(this);
        }
    }

    private class LessonsComparator implements Comparator<Lesson> {
        @Override
        public int compare(Lesson a, Lesson b) {
            return Integer.compare(a.getOrder(), b.getOrder());
        }
    }

    public interface ActionListener {
        void onItemClick(int id);
        void onHeaderHeightCalculated(int height);
    }
}
