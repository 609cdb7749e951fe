// Stand-in for Realm Java's io.realm.RealmObjectSchema (in-memory Realm stand-in): records a
// class's field names with their types, and the primary key.
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fails as Realm does on a field added twice, a missing field or primary key, and a null class to
 * link to.
 */
public class RealmObjectSchema {
    private final String mClassName;
    private final Map<String, String> mFields = new LinkedHashMap<>();
    private String mPrimaryKey;

    RealmObjectSchema(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(mFields.keySet());
    }

    public boolean hasPrimaryKey() {
        return mPrimaryKey != null;
    }

    public String getPrimaryKey() {
        if (mPrimaryKey == null) {
            throw new IllegalStateException(mClassName + " doesn't have a primary key.");
        }
        return mPrimaryKey;
    }

    /**
     * Any field type is accepted here and recorded by its simple name, unlike Realm, which throws
     * IllegalArgumentException for a type it cannot store.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        put(fieldName, fieldType.getSimpleName());
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                if (mPrimaryKey != null) {
                    throw new IllegalStateException("A primary key is already defined in " + mClassName);
                }
                mPrimaryKey = fieldName;
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        put(fieldName, objectSchema.getClassName());
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        put(fieldName, "RealmList<" + objectSchema.getClassName() + ">");
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        getPrimaryKey();
        mPrimaryKey = null;
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        check(fieldName);
        mFields.remove(fieldName);
        if (fieldName.equals(mPrimaryKey)) {
            mPrimaryKey = null;
        }
        return this;
    }

    /** Checks that the field exists; nullability is not recorded. */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        check(fieldName);
        return this;
    }

    private void put(String fieldName, String type) {
        if (mFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        }
        mFields.put(fieldName, type);
    }

    private void check(String fieldName) {
        if (!mFields.containsKey(fieldName)) {
            throw new IllegalStateException("Field name doesn't exist on object '" + mClassName + "': " + fieldName);
        }
    }
}
