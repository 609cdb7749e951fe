package com.pridelio.academygo.model;

import java.io.Serializable;

/**
 * A version notice. updateState: 0 none, 1 update offered, 2 update required. isCurrent tells
 * whether the notice is for the installed version.
 */
public class VersionInfo implements Serializable {

    private final int updateState;
    private final String message;
    private final boolean isCurrent;

    public VersionInfo(int updateState, String message, boolean isCurrent) {
        this.updateState = updateState;
        this.message = message != null ? message : "";
        this.isCurrent = isCurrent;
    }

    public int getUpdateState() {
        return updateState;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCurrent() {
        return isCurrent;
    }
}
