// Stand-in for Realm Java's io.realm.Realm (in-memory Realm stand-in): the members the project
// calls, over one in-memory store per process (MemoryStore). Nothing is written to disk.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * As in Realm, one instance per thread, counted: getDefaultInstance hands out the thread's open
 * instance and close() closes it when every getDefaultInstance has been matched. One thread at a
 * time writes; beginTransaction waits for the others.
 */
public class Realm {
    private static final ThreadLocal<Realm> CURRENT = new ThreadLocal<>();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async-transaction");
        t.setDaemon(true);
        return t;
    });
    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private int mReferences;
    private boolean mClosed;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * The configuration is kept for its owner; with nothing on disk there is never an older file
     * to migrate, so its migration is not run here (DynamicRealm runs one explicitly).
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = CURRENT.get();
        if (realm == null) {
            realm = new Realm();
            CURRENT.set(realm);
        }
        realm.mReferences++;
        return realm;
    }

    /**
     * Closing the last reference ends the thread's instance; a transaction still open is
     * cancelled.
     */
    public void close() {
        if (mClosed || --mReferences > 0) {
            return;
        }
        if (MemoryStore.WRITE.isHeldByCurrentThread()) {
            cancelTransaction();
        }
        mClosed = true;
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    public String getPath() {
        return new File(sContext.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (MemoryStore.WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        MemoryStore.WRITE.lock();
        MemoryStore.begin();
    }

    /**
     * Listeners whose objects or results the transaction changed are called afterwards, each on
     * the looper of the thread that added it.
     */
    public void commitTransaction() {
        checkWrite();
        Runnable deliver;
        try {
            deliver = MemoryStore.commit();
        } finally {
            MemoryStore.WRITE.unlock();
        }
        deliver.run();
    }

    /**
     * Puts back every object, link and list the transaction changed, and drops what it stored.
     */
    public void cancelTransaction() {
        checkWrite();
        try {
            MemoryStore.cancel();
        } finally {
            MemoryStore.WRITE.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (MemoryStore.WRITE.isHeldByCurrentThread()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction on a worker thread with that thread's own instance. The callbacks run
     * on the looper of the calling thread; a failure without OnError is thrown there, as Realm does.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        final Handler handler = handler();
        WRITER.execute(() -> {
            Realm realm = getDefaultInstance();
            Throwable failure = null;
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            if (error == null && onSuccess != null) {
                MemoryStore.deliver(handler, onSuccess::onSuccess);
            } else if (error != null && onError != null) {
                MemoryStore.deliver(handler, () -> onError.onError(error));
            } else if (error != null) {
                MemoryStore.deliver(handler, () -> {
                    throw new RuntimeException("Async transaction failed", error);
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        return (E) MemoryStore.copy((RealmObject) object, false, new IdentityHashMap<>());
    }

    /**
     * Stores the object, or writes its fields into the stored one with the same primary key, and
     * does so for linked objects and list elements too. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (MemoryStore.info(object.getClass()).key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return (E) MemoryStore.copy((RealmObject) object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    /**
     * A detached copy, linked objects included; links deeper than maxDepth are null.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        checkValid(object);
        return (E) MemoryStore.detach((RealmObject) object, 0, maxDepth, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<RealmObject, RealmObject> cache = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            checkValid(object);
            copies.add((E) MemoryStore.detach((RealmObject) object, 0, Integer.MAX_VALUE, cache));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        return (E) MemoryStore.create(clazz, null);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return (E) MemoryStore.create(clazz, primaryKeyValue);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        MemoryStore.removeAll(clazz::equals);
    }

    public void deleteAll() {
        checkWrite();
        MemoryStore.removeAll(c -> true);
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkValid(Object object) {
        if (!(object instanceof RealmObject) || !((RealmObject) object).managed || ((RealmObject) object).removed) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    static void checkWrite() {
        if (!MemoryStore.WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The open instance of this thread, or null. */
    static Realm current() {
        return CURRENT.get();
    }

    /** A handler on this thread's looper, or null on a thread without one (then work runs inline). */
    static Handler handler() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : new Handler(looper);
    }
}
