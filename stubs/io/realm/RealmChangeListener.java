// Stand-in for Realm Java's io.realm.RealmChangeListener (in-memory Realm stand-in).
package io.realm;

/**
 * Called on the looper of the thread that added it, after a commit changed what it watches.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
