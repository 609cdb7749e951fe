package com.pridelio.academygo.view.multiselectedittext;

/**
 * A suggestion row that stands for an action (it opens a dialog) rather than a choice.
 */
public class ListActionItem implements MultiSelectObject {

    private final String mName;

    public ListActionItem(String name) {
        mName = name;
    }

    @Override
    public Integer getId() {
        return null;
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
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }
}
