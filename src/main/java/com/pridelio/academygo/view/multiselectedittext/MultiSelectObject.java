package com.pridelio.academygo.view.multiselectedittext;

/**
 * An item the multi-select field can list and check. getId may be null for items without one.
 */
public interface MultiSelectObject {
    Integer getId();

    String getName();

    String getSubtitle();

    boolean isChecked();

    void setChecked(boolean checked);
}
