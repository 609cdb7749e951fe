// Stand-in for Realm Java's io.realm.RealmSchema (in-memory Realm stand-in): records class names.
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> mClasses = new LinkedHashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        if (mClasses.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        mClasses.put(className, schema);
        return schema;
    }

    /** Null when the schema has no such class, as in Realm. */
    public RealmObjectSchema get(String className) {
        return mClasses.get(className);
    }

    public Set<RealmObjectSchema> getAll() {
        return new LinkedHashSet<>(mClasses.values());
    }
}
