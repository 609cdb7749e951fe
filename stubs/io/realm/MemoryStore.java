// Stand-in for the storage engine behind Realm Java (io.realm): one in-memory store per process,
// nothing written to disk. Not a Realm class; the other stand-in files use it.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * Stored objects are the model instances themselves, kept per class and keyed by their
 * {@link PrimaryKey} field (or by a running number). A transaction holds the write lock and a
 * snapshot of every stored object's fields; the commit compares against it to find what changed,
 * and a cancel puts it back.
 */
final class MemoryStore {
    static final Object LOCK = new Object();
    static final ReentrantLock WRITE = new ReentrantLock();
    private static final Map<Class<?>, Info> INFO = new ConcurrentHashMap<>();
    private static final Set<RealmObject> OBSERVED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<WeakReference<RealmResults<?>>> LIVE = new ArrayList<>();
    /**
     * Callers on every thread get these same model instances, unlike Realm, where a managed object
     * belongs to the thread of the Realm instance that returned it, and using it from another
     * thread throws IllegalStateException.
     */
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> tablesBefore;
    private static IdentityHashMap<RealmObject, Object[]> before;
    private static long nextKey;

    private MemoryStore() {
    }

    /** The persisted fields of a model class, found by walking its superclasses up to RealmObject. */
    static final class Info {
        final Map<String, Field> fields = new LinkedHashMap<>();
        Field key;

        Info(Class<?> c) {
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        key = f;
                    }
                }
            }
        }
    }

    static Info info(Class<?> c) {
        Info in = INFO.get(c);
        if (in == null) {
            in = new Info(c);
            INFO.put(c, in);
        }
        return in;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object field(Object o, String name) {
        Field f = info(o.getClass()).fields.get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
        }
        return get(f, o);
    }

    static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object norm(Object key) {
        return key instanceof Integer || key instanceof Short || key instanceof Byte ? Long.valueOf(((Number) key).longValue()) : key;
    }

    private static List<RealmObject> all() {
        List<RealmObject> out = new ArrayList<>();
        synchronized (LOCK) {
            for (LinkedHashMap<Object, RealmObject> t : tables.values()) {
                out.addAll(t.values());
            }
        }
        return out;
    }

    static RealmObject byKey(Class<?> c, Object key) {
        synchronized (LOCK) {
            Map<Object, RealmObject> t = tables.get(c);
            return t == null ? null : t.get(norm(key));
        }
    }

    private static void add(RealmObject o) {
        Field k = info(o.getClass()).key;
        synchronized (LOCK) {
            Object key = k == null ? Long.valueOf(nextKey++) : norm(get(k, o));
            LinkedHashMap<Object, RealmObject> t = tables.get(o.getClass());
            if (t == null) {
                t = new LinkedHashMap<>();
                tables.put(o.getClass(), t);
            }
            t.put(key, o);
            o.storeKey = key;
        }
        o.managed = true;
        o.removed = false;
    }

    static void remove(RealmObject o) {
        synchronized (LOCK) {
            Map<Object, RealmObject> t = tables.get(o.getClass());
            if (t != null && t.get(o.storeKey) == o) {
                t.remove(o.storeKey);
            }
        }
        o.removed = true;
    }

    static void removeAll(Predicate<Class<?>> which) {
        synchronized (LOCK) {
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : tables.entrySet()) {
                if (which.test(e.getKey())) {
                    for (RealmObject o : e.getValue().values()) {
                        o.removed = true;
                    }
                    e.getValue().clear();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> find(Class<E> c, Predicate<Object> filter, Comparator<Object> order) {
        List<Object> out = new ArrayList<>();
        synchronized (LOCK) {
            Map<Object, RealmObject> t = tables.get(c);
            if (t != null) {
                out.addAll(t.values());
            }
        }
        out.removeIf(filter.negate());
        if (order != null) {
            out.sort(order);
        }
        return (List<E>) out;
    }

    /** createObject: a new instance from the model's constructor, keyed by the given value. */
    static RealmObject create(Class<?> c, Object primaryKey) {
        Info in = info(c);
        RealmObject o = (RealmObject) newInstance(c);
        if (in.key != null) {
            if (byKey(c, primaryKey) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
            }
            set(in.key, o, primaryKey);
        }
        for (Field f : in.fields.values()) {
            if (f.getType() == RealmList.class && get(f, o) == null) {
                set(f, o, new RealmList<>());
            }
        }
        add(o);
        return o;
    }

    /**
     * copyToRealm(OrUpdate): returns the stored object for src, storing a copy of it (or, with a
     * primary key already stored and update set, writing its fields into the stored one), and does
     * the same for every linked object and list element.
     */
    @SuppressWarnings("unchecked")
    static RealmObject copy(RealmObject src, boolean update, IdentityHashMap<RealmObject, RealmObject> cache) {
        if (src.managed) {
            if (src.removed) {
                throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
            }
            return src;
        }
        RealmObject target = cache.get(src);
        if (target != null) {
            return target;
        }
        Info in = info(src.getClass());
        // A class without a primary key is stored as a new copy here even when update is set,
        // unlike Realm's copyToRealmOrUpdate, which throws IllegalArgumentException for a class
        // that has no primary key.
        target = in.key == null ? null : byKey(src.getClass(), get(in.key, src));
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(in.key, src));
        }
        boolean fresh = target == null;
        if (fresh) {
            target = newInstance(src.getClass());
        }
        cache.put(src, target);
        for (Field f : in.fields.values()) {
            Object v = get(f, src);
            if (v instanceof RealmObject) {
                v = copy((RealmObject) v, update, cache);
            } else if (f.getType() == RealmList.class) {
                List<Object> items = v == null ? Collections.emptyList() : new ArrayList<>((List<Object>) v);
                RealmList<Object> list = fresh ? null : (RealmList<Object>) get(f, target);
                if (list == null) {
                    list = new RealmList<>();
                }
                list.clear();
                for (Object e : items) {
                    list.add(e instanceof RealmObject ? copy((RealmObject) e, update, cache) : e);
                }
                v = list;
            }
            set(f, target, v);
        }
        if (fresh) {
            add(target);
        }
        return target;
    }

    /** copyFromRealm: a detached copy; links deeper than max become null. */
    static RealmObject detach(RealmObject o, int depth, int max, IdentityHashMap<RealmObject, RealmObject> cache) {
        RealmObject c = cache.get(o);
        if (c != null) {
            return c;
        }
        c = newInstance(o.getClass());
        cache.put(o, c);
        for (Field f : info(o.getClass()).fields.values()) {
            Object v = get(f, o);
            if (v instanceof RealmObject) {
                v = depth < max ? detach((RealmObject) v, depth + 1, max, cache) : null;
            } else if (v instanceof RealmList) {
                RealmList<Object> l = null;
                if (depth < max) {
                    l = new RealmList<>();
                    for (Object e : (List<?>) v) {
                        l.add(e instanceof RealmObject ? detach((RealmObject) e, depth + 1, max, cache) : e);
                    }
                }
                v = l;
            }
            set(f, c, v);
        }
        return c;
    }

    // ---- transactions (the caller holds WRITE) ----

    static void begin() {
        synchronized (LOCK) {
            tablesBefore = new HashMap<>();
            before = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : tables.entrySet()) {
                tablesBefore.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
                for (RealmObject o : e.getValue().values()) {
                    before.put(o, state(o));
                }
            }
        }
    }

    private static Object[] state(RealmObject o) {
        Map<String, Field> fields = info(o.getClass()).fields;
        Object[] s = new Object[fields.size()];
        int i = 0;
        for (Field f : fields.values()) {
            Object v = get(f, o);
            s[i++] = v instanceof RealmList ? new Object[]{v, new ArrayList<>((List<?>) v)} : v;
        }
        return s;
    }

    private static boolean same(Object x, Object y) {
        if (x instanceof Object[] && y instanceof Object[]) {
            List<?> a = (List<?>) ((Object[]) x)[1];
            List<?> b = (List<?>) ((Object[]) y)[1];
            boolean same = ((Object[]) x)[0] == ((Object[]) y)[0] && a.size() == b.size();
            for (int i = 0; same && i < a.size(); i++) {
                same = same(a.get(i), b.get(i));
            }
            return same;
        }
        return x instanceof RealmObject || y instanceof RealmObject ? x == y : Objects.equals(x, y);
    }

    /**
     * Stores the unmanaged objects that stored objects now link to, drops deleted objects from
     * links and lists, and returns the delivery of the change listeners, to run after the unlock.
     */
    static Runnable commit() {
        IdentityHashMap<RealmObject, RealmObject> cache = new IdentityHashMap<>();
        // Links to unmanaged objects are stored, and links to deleted objects are cleared, only
        // here at commit, so within a transaction a link or list still shows the unmanaged or
        // deleted object; Realm copies a linked object in when it is assigned, and drops a deleted
        // object from links and lists as soon as it is deleted.
        for (RealmObject o : all()) {
            fixLinks(o, cache);
        }
        Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : all()) {
            Object[] was = before.get(o);
            Object[] now = was == null ? null : state(o);
            for (int i = 0; was != null && i < was.length; i++) {
                if (!same(was[i], now[i])) {
                    was = null;
                }
            }
            if (was == null) {
                changed.add(o);
            }
        }
        for (RealmObject o : before.keySet()) {
            if (o.removed) {
                changed.add(o);
            }
        }
        before = null;
        tablesBefore = null;
        return changed.isEmpty() ? () -> { } : publish(changed);
    }

    @SuppressWarnings("unchecked")
    private static void fixLinks(RealmObject o, IdentityHashMap<RealmObject, RealmObject> cache) {
        for (Field f : info(o.getClass()).fields.values()) {
            Object v = get(f, o);
            if (v instanceof RealmObject) {
                RealmObject r = (RealmObject) v;
                if (!r.managed) {
                    set(f, o, copy(r, true, cache));
                } else if (r.removed) {
                    set(f, o, null);
                }
            } else if (v instanceof RealmList) {
                for (ListIterator<Object> it = ((RealmList<Object>) v).listIterator(); it.hasNext(); ) {
                    Object e = it.next();
                    if (e instanceof RealmObject && !((RealmObject) e).managed) {
                        it.set(copy((RealmObject) e, true, cache));
                    } else if (e instanceof RealmObject && ((RealmObject) e).removed) {
                        it.remove();
                    }
                }
            } else if (v == null && f.getType() == RealmList.class) {
                set(f, o, new RealmList<>());
            }
        }
    }

    @SuppressWarnings("unchecked")
    static void cancel() {
        synchronized (LOCK) {
            for (LinkedHashMap<Object, RealmObject> t : tables.values()) {
                for (RealmObject o : t.values()) {
                    o.removed = !before.containsKey(o);
                }
            }
            tables = tablesBefore;
        }
        for (Map.Entry<RealmObject, Object[]> e : before.entrySet()) {
            RealmObject o = e.getKey();
            int i = 0;
            for (Field f : info(o.getClass()).fields.values()) {
                Object v = e.getValue()[i++];
                if (v instanceof Object[]) {
                    List<Object> list = (List<Object>) ((Object[]) v)[0];
                    list.clear();
                    list.addAll((List<?>) ((Object[]) v)[1]);
                    v = list;
                }
                set(f, o, v);
            }
            o.removed = false;
        }
        before = null;
        tablesBefore = null;
    }

    // ---- change listeners ----

    static void observe(RealmObject o, boolean on) {
        synchronized (OBSERVED) {
            if (on) {
                OBSERVED.add(o);
            } else {
                OBSERVED.remove(o);
            }
        }
    }

    static void live(RealmResults<?> r) {
        synchronized (LIVE) {
            LIVE.add(new WeakReference<RealmResults<?>>(r));
        }
    }

    /** True when o, or an object it links to directly, is among the changed ones. */
    static boolean touches(RealmObject o, Set<RealmObject> changed) {
        if (changed == null || changed.contains(o)) {
            return changed != null;
        }
        for (Field f : info(o.getClass()).fields.values()) {
            Object v = get(f, o);
            if (v instanceof RealmList) {
                for (Object e : (List<?>) v) {
                    if (changed.contains(e)) {
                        return true;
                    }
                }
            } else if (v instanceof RealmObject && changed.contains(v)) {
                return true;
            }
        }
        return false;
    }

    private static Runnable publish(final Set<RealmObject> changed) {
        final List<RealmObject> objects = new ArrayList<>();
        synchronized (OBSERVED) {
            for (RealmObject o : OBSERVED) {
                if (touches(o, changed)) {
                    objects.add(o);
                }
            }
        }
        return () -> {
            for (RealmObject o : objects) {
                o.notifyListeners(false, Collections.<Object[]>emptyList());
            }
            synchronized (LIVE) {
                for (Iterator<WeakReference<RealmResults<?>>> it = LIVE.iterator(); it.hasNext(); ) {
                    final RealmResults<?> r = it.next().get();
                    if (r == null || r.realm.isClosed()) {
                        it.remove();
                    } else {
                        if (r.handler.getLooper() == Looper.myLooper()) {
                            r.reload();
                        }
                        r.handler.post(() -> r.refresh(changed));
                    }
                }
            }
        };
    }

    static void deliver(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
