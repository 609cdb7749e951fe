// Stand-in for Realm Java's io.realm.RealmList (in-memory Realm stand-in).
package io.realm;

import java.util.ArrayList;

/**
 * A plain list. In a stored object it is the stored list itself: elements added to it inside a
 * transaction are stored at commit, and deleted objects drop out of it.
 */
public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
