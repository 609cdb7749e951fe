// Stand-in for Realm Java's io.realm.RealmObject (in-memory Realm stand-in). No proxies: a managed
// object is the stored model instance itself, so the model's getters read the stored fields.
package io.realm;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject implements RealmModel {
    // Store bookkeeping. The store's field walk stops at this class, so none of these is persisted.
    boolean managed;
    boolean removed;
    Object storeKey;
    private List<Object[]> listeners;

    /**
     * False once the object was deleted from the store (or, for findFirstAsync, when nothing
     * matched). Objects that were never stored are valid, as in Realm.
     */
    public final boolean isValid() {
        return !managed || !removed;
    }

    public static boolean isValid(RealmModel object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).managed;
    }

    public final void deleteFromRealm() {
        Realm.checkWrite();
        if (!managed) {
            throw new IllegalArgumentException("Only objects stored in Realm can be deleted.");
        }
        MemoryStore.remove(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listen(listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        listen(listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        List<Object[]> l = listeners;
        if (l != null) {
            l.removeIf(e -> e[0] == listener);
        }
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        List<Object[]> l = listeners;
        if (l != null) {
            l.removeIf(e -> e[0] == listener);
        }
    }

    public final void removeAllChangeListeners() {
        listeners = null;
        MemoryStore.observe(this, false);
    }

    private synchronized void listen(Object listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // The listener runs on the looper of this thread, while this thread's Realm is open.
        listeners.add(new Object[]{listener, Realm.handler(), Realm.current()});
        MemoryStore.observe(this, true);
    }

    List<Object[]> listeners() {
        List<Object[]> l = listeners;
        return l == null ? new ArrayList<Object[]>() : new ArrayList<>(l);
    }

    /**
     * Delivers to every listener but those in except, each on its own looper. The first delivery
     * of findFirstAsync (initial) has no change set.
     */
    @SuppressWarnings("unchecked")
    void notifyListeners(final boolean initial, List<Object[]> except) {
        for (final Object[] e : listeners()) {
            if (except.contains(e)) {
                continue;
            }
            MemoryStore.deliver((Handler) e[1], () -> {
                List<Object[]> now = listeners;
                if (now == null || !now.contains(e) || (e[2] != null && ((Realm) e[2]).isClosed())) {
                    return;
                }
                if (e[0] instanceof RealmObjectChangeListener) {
                    ((RealmObjectChangeListener<RealmObject>) e[0]).onChange(this, initial ? null : () -> removed);
                } else {
                    ((RealmChangeListener<RealmObject>) e[0]).onChange(this);
                }
            });
        }
    }
}
