// Stand-in for Realm Java's io.realm.RealmConfiguration (in-memory Realm stand-in).
package io.realm;

public class RealmConfiguration {
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(long schemaVersion, RealmMigration migration) {
        mSchemaVersion = schemaVersion;
        mMigration = migration;
    }

    public long getSchemaVersion() {
        return mSchemaVersion;
    }

    public RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {
        private long mSchemaVersion;
        private RealmMigration mMigration;

        /**
         * Negative versions are kept here, unlike Realm, which throws IllegalArgumentException for
         * them.
         */
        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mSchemaVersion, mMigration);
        }
    }
}
