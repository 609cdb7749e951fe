// Stand-in for Realm Java's io.realm.DynamicRealm (in-memory Realm stand-in), as a migration sees it.
package io.realm;

/**
 * Opens the schema a migration works on. Nothing is kept on disk, so there is no older file: the
 * schema starts empty, and whoever runs a migration creates the classes of its starting version.
 */
public class DynamicRealm {
    private final RealmSchema mSchema = new RealmSchema();

    private DynamicRealm() {
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return mSchema;
    }

    /** Deletes every stored object of the named class (Realm names a class by its simple name). */
    public void delete(String className) {
        MemoryStore.removeAll(c -> c.getSimpleName().equals(className));
    }
}
