/*
 * Rows are recycled, so each call sets the text, check and tag again, and nothing from the row's
 * earlier item remains.
 */
package com.pridelio.academygo.view.multiselectedittext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.pridelio.academygo.R;

import java.util.List;

/**
 * Suggestion rows: the name (and subtitle) with a check mark; each row carries its item under
 * R.id.id_tag_object.
 */
public class MultiSelectEditTextAdapter extends ArrayAdapter<MultiSelectObject> {

    public MultiSelectEditTextAdapter(Context context, int resource, List<MultiSelectObject> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast relies on recycled rows coming from this same multiple-choice layout, whose
        // root is a CheckedTextView.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        MultiSelectObject item = getItem(position);
        String subtitle = item.getSubtitle();
        // A null or empty subtitle shows the name alone; for example, name Maths and subtitle Year
        // 7 give "Maths · Year 7".
        view.setText(subtitle == null || subtitle.isEmpty() ? item.getName() : item.getName() + " · " + subtitle);
        // An item with a null id never shows a check, even if isChecked returns true.
        view.setChecked(item.isChecked() && item.getId() != null);
        view.setTag(R.id.id_tag_object, item);
        return view;
    }
}
