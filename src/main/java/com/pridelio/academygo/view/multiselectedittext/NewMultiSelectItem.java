/*
 * The id and name are fixed at construction; the checked flag is the only state that changes, and
 * getSubtitle always returns null.
 */
package com.pridelio.academygo.view.multiselectedittext;

import java.io.Serializable;

/**
 * An item the user typed in; kept in the saved state, so it is Serializable.
 */
public class NewMultiSelectItem implements MultiSelectObject, Serializable {

    private final Integer mId;
    private final String mName;
    private boolean mChecked;

    /**
     * id may be null, and MultiSelectEditTextAdapter never shows a check for such an item.
     */
    public NewMultiSelectItem(Integer id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
