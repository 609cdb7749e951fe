package com.pridelio.academygo.model;

import io.realm.RealmObject;

/**
 * One string in a Realm list (answers, references, comments). Two entries are equal when their
 * values are, so a list can be searched with contains(new RealmString(text)).
 */
public class RealmString extends RealmObject {
    private String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmString && (value == null ? ((RealmString) o).value == null : value.equals(((RealmString) o).value));
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
