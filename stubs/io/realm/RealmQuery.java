// Stand-in for Realm Java's io.realm.RealmQuery (in-memory Realm stand-in): conditions are tested
// on the stored objects' fields by name, link paths ("answer.isCorrect", "categories.name") included.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined with AND; or() starts a new AND group (AND binds tighter, as in Realm);
 * not() negates the next condition. A condition on a path through a list matches when any element
 * matches.
 */
public class RealmQuery<E> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<List<Predicate<Object>>> mGroups = new ArrayList<>();
    private boolean mNegateNext;
    private Comparator<Object> mOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
        mGroups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return any(fieldName, v -> {
            for (Integer value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> not() {
        mNegateNext = true;
        return this;
    }

    public RealmQuery<E> or() {
        // A new group with no conditions matches every object, so an or() with nothing on one side
        // makes this stub's query match every object, whereas Realm rejects a query with a missing
        // side of OR.
        mGroups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, v -> v != null);
    }

    /** A non-empty string or list. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return any(fieldName, v -> v instanceof String ? !((String) v).isEmpty() : v instanceof Collection && !((Collection<?>) v).isEmpty());
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        boolean insensitive = casing == Case.INSENSITIVE;
        String part = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return any(fieldName, v -> v instanceof String && (insensitive ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(part));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        mOrder = order(fieldNames, sortOrders);
        return this;
    }

    public long count() {
        return MemoryStore.find(mClass, filter(), null).size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRealm, mClass, filter(), mOrder, false);
    }

    /** Empty at first; filled on this thread's looper, which then calls the listeners. */
    public RealmResults<E> findAllAsync() {
        // On a thread without a looper the results are found at once here, whereas Realm throws
        // IllegalStateException for an async query on such a thread.
        return new RealmResults<>(mRealm, mClass, filter(), mOrder, true);
    }

    public E findFirst() {
        List<E> found = MemoryStore.find(mClass, filter(), mOrder);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The stored object (or, when nothing matches, an invalid one); the listeners added to it
     * after this call are called once on this thread's looper, as when Realm's query completes.
     */
    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        E found = findFirst();
        RealmObject object = (RealmObject) found;
        if (object == null) {
            object = (RealmObject) MemoryStore.newInstance(mClass);
            object.managed = true;
            object.removed = true;
        }
        final RealmObject result = object;
        final List<Object[]> earlier = result.listeners();
        // Without a looper the handler is null and the delivery runs inline, before the caller can
        // add listeners; Realm instead throws IllegalStateException for an async query on such a
        // thread.
        MemoryStore.deliver(Realm.handler(), () -> result.notifyListeners(true, earlier));
        return (E) result;
    }

    private RealmQuery<E> any(String path, Predicate<Object> test) {
        String[] names = path.split("\\.");
        Predicate<Object> condition = o -> {
            for (Object value : values(o, names)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        };
        mGroups.get(mGroups.size() - 1).add(mNegateNext ? condition.negate() : condition);
        mNegateNext = false;
        return this;
    }

    /** The values at the end of the path; lists on the way are expanded, null links end it. */
    private static List<Object> values(Object o, String[] path) {
        List<Object> current = Collections.singletonList(o);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object x : current) {
                Object v = MemoryStore.field(x, path[i]);
                if (i < path.length - 1 && v instanceof List) {
                    next.addAll((List<?>) v);
                } else if (i == path.length - 1 || v != null) {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float
                    ? ((Number) a).doubleValue() == ((Number) b).doubleValue()
                    : ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private Predicate<Object> filter() {
        List<List<Predicate<Object>>> groups = new ArrayList<>();
        for (List<Predicate<Object>> group : mGroups) {
            groups.add(new ArrayList<>(group));
        }
        return o -> {
            for (List<Predicate<Object>> group : groups) {
                boolean all = true;
                for (int i = 0; all && i < group.size(); i++) {
                    all = group.get(i).test(o);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Nulls first, then numbers and booleans by value; strings ignoring case first, upper case
     * before lower case on ties, which is how Realm orders Latin text.
     */
    static Comparator<Object> order(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            Comparator<Object> one = (a, b) -> compare(MemoryStore.field(a, name), MemoryStore.field(b, name));
            if (sortOrders[i] == Sort.DESCENDING) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        return order;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Double || a instanceof Float) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
