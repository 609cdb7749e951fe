// Stand-in for Realm Java's io.realm.RealmObjectChangeListener (in-memory Realm stand-in).
package io.realm;

/**
 * Like RealmChangeListener for one object; the change set is null for the first delivery of
 * findFirstAsync.
 */
public interface RealmObjectChangeListener<T> {
    void onChange(T t, ObjectChangeSet changeSet);
}
