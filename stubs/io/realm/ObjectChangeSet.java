// Stand-in for Realm Java's io.realm.ObjectChangeSet (in-memory Realm stand-in).
package io.realm;

public interface ObjectChangeSet {
    /**
     * True when the commit removed the object from the store.
     */
    boolean isDeleted();
}
