// Stand-in for Realm Java's io.realm.RealmResults (in-memory Realm stand-in).
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The stored objects a query found, as a read-only List. On a thread with a looper the results are
 * live, as in Realm: a commit on that thread shows in them at once, a commit on another thread once
 * the looper gets to it; the listeners are called on the looper when the list or one of its objects
 * (or an object one of them links to) changed since their last call.
 */
public class RealmResults<E> extends AbstractList<E> {
    final Realm realm;
    final Handler handler;
    private final Class<E> mClass;
    private final Predicate<Object> mFilter;
    private final Comparator<Object> mOrder;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new CopyOnWriteArrayList<>();
    private List<E> mData = Collections.emptyList();
    private List<E> mDelivered;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> filter, Comparator<Object> order, boolean async) {
        this.realm = realm;
        mClass = clazz;
        mFilter = filter;
        mOrder = order;
        handler = Realm.handler();
        if (handler != null) {
            MemoryStore.live(this);
        }
        if (async && handler != null) {
            handler.post(() -> refresh(null));
        } else {
            reload();
            mDelivered = mData;
        }
    }

    void reload() {
        mData = MemoryStore.find(mClass, mFilter, mOrder);
    }

    void refresh(Set<RealmObject> changed) {
        if (realm.isClosed()) {
            return;
        }
        List<E> before = mDelivered;
        reload();
        mDelivered = mData;
        boolean differs = before == null || before.size() != mData.size();
        for (int i = 0; !differs && i < mData.size(); i++) {
            differs = mData.get(i) != before.get(i) || MemoryStore.touches((RealmObject) mData.get(i), changed);
        }
        if (differs) {
            for (RealmChangeListener<RealmResults<E>> listener : mListeners) {
                listener.onChange(this);
            }
        }
    }

    @Override
    public E get(int location) {
        return mData.get(location);
    }

    @Override
    public int size() {
        return mData.size();
    }

    /** False once the Realm that found them is closed. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sorted(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    private RealmResults<E> sorted(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> order = RealmQuery.order(fieldNames, sortOrders);
        return new RealmResults<>(realm, mClass, mFilter, mOrder == null ? order : order.thenComparing(mOrder), false);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mListeners.add(listener);
    }

    public void removeAllChangeListeners() {
        mListeners.clear();
    }

    public boolean deleteAllFromRealm() {
        Realm.checkWrite();
        for (E object : mData) {
            MemoryStore.remove((RealmObject) object);
        }
        boolean deleted = !mData.isEmpty();
        mData = new ArrayList<>();
        return deleted;
    }
}
