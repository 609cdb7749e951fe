/*
 * Backs the Lesson model with one row of a Realm table. Each instance reads and writes nine scalar
 * columns and seven link-list columns through a ProxyState that holds the Realm and the Row, using
 * column positions from the nested LessonColumnInfo. The static methods move data in both
 * directions: they build or update rows from a JSONObject or a JsonReader, copy unmanaged object
 * graphs in (copy, copyOrUpdate, update), write graphs through native table calls (insert,
 * insertOrUpdate), and copy rows out as detached objects (createDetachedCopy). Identity maps
 * passed as cache link the recursive calls, so an object met twice becomes one row and cycles end.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.model.library.Reference;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class com_pridelio_academygo_model_lessons_LessonRealmProxy extends Lesson
    implements RealmObjectProxy, com_pridelio_academygo_model_lessons_LessonRealmProxyInterface {

    /**
     * Maps every Lesson property to its column index in one open schema, so the accessors never
     * look up columns by name. The numbers belong to the schema they were read from. copy(boolean)
     * produces a separate instance with the same values, mutable or not.
     */
    static final class LessonColumnInfo extends ColumnInfo {
        /**
         * Column of the integer primary key. Besides the id accessors, every create, copy and
         * insert path below reads it as pkColumnIndex to find an existing row by id.
         */
        long idIndex;
        long titleIndex;
        long courseIdIndex;
        long moduleIdIndex;
        long orderIndex;
        long videoUrlIndex;
        long lessonOutlineIndex;
        long transcriptIndex;
        long questionsIndex;
        /**
         * The seven list indices, from references to images, point at link-list columns. They are
         * read through getModelList or wrapped in new OsList objects, never through scalar
         * getters.
         */
        long referencesIndex;
        long cheatSheetsIndex;
        long carePlansIndex;
        long mnemonicsIndex;
        long pathochartsIndex;
        long audiosIndex;
        long imagesIndex;
        /**
         * Highest column index of the Lesson object schema. It is passed to each OsObjectBuilder
         * in copy and update together with the table.
         */
        long maxColumnIndexValue;

        /**
         * Resolves each of the sixteen properties against the "Lesson" object schema. Both name
         * arguments of addColumnDetails are the same string for every field, so the Java name and
         * the stored name agree throughout this class.
         */
        LessonColumnInfo(OsSchemaInfo schemaInfo) {
            // Sixteen matches the columns registered below: nine scalar fields plus seven lists.
            super(16);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Lesson");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.titleIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.courseIdIndex = addColumnDetails("courseId", "courseId", objectSchemaInfo);
            this.moduleIdIndex = addColumnDetails("moduleId", "moduleId", objectSchemaInfo);
            this.orderIndex = addColumnDetails("order", "order", objectSchemaInfo);
            this.videoUrlIndex = addColumnDetails("videoUrl", "videoUrl", objectSchemaInfo);
            this.lessonOutlineIndex = addColumnDetails("lessonOutline", "lessonOutline", objectSchemaInfo);
            this.transcriptIndex = addColumnDetails("transcript", "transcript", objectSchemaInfo);
            this.questionsIndex = addColumnDetails("questions", "questions", objectSchemaInfo);
            this.referencesIndex = addColumnDetails("references", "references", objectSchemaInfo);
            this.cheatSheetsIndex = addColumnDetails("cheatSheets", "cheatSheets", objectSchemaInfo);
            this.carePlansIndex = addColumnDetails("carePlans", "carePlans", objectSchemaInfo);
            this.mnemonicsIndex = addColumnDetails("mnemonics", "mnemonics", objectSchemaInfo);
            this.pathochartsIndex = addColumnDetails("pathocharts", "pathocharts", objectSchemaInfo);
            this.audiosIndex = addColumnDetails("audios", "audios", objectSchemaInfo);
            this.imagesIndex = addColumnDetails("images", "images", objectSchemaInfo);
            // Read after all columns are registered; the value comes from the schema itself, not
            // from the largest index stored above.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor. The superclass takes the mutable flag and its own state, and then
         * copy(src, this) transfers the Lesson-specific indices, so the new instance matches src
         * field for field.
         */
        LessonColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Entry point ColumnInfo uses to get an independent instance with the same indices,
         * flagged mutable or immutable as asked.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new LessonColumnInfo(this, mutable);
        }

        /**
         * Overwrites every index field of dst with the value from src. Both arguments must really
         * be LessonColumnInfo, otherwise the casts throw ClassCastException. A field added to the
         * class must also be added here, or copies would keep the field's default of 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LessonColumnInfo src = (LessonColumnInfo) rawSrc;
            final LessonColumnInfo dst = (LessonColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.titleIndex = src.titleIndex;
            dst.courseIdIndex = src.courseIdIndex;
            dst.moduleIdIndex = src.moduleIdIndex;
            dst.orderIndex = src.orderIndex;
            dst.videoUrlIndex = src.videoUrlIndex;
            dst.lessonOutlineIndex = src.lessonOutlineIndex;
            dst.transcriptIndex = src.transcriptIndex;
            dst.questionsIndex = src.questionsIndex;
            dst.referencesIndex = src.referencesIndex;
            dst.cheatSheetsIndex = src.cheatSheetsIndex;
            dst.carePlansIndex = src.carePlansIndex;
            dst.mnemonicsIndex = src.mnemonicsIndex;
            dst.pathochartsIndex = src.pathochartsIndex;
            dst.audiosIndex = src.audiosIndex;
            dst.imagesIndex = src.imagesIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and shared by every caller of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indices for the Realm this proxy is bound to. Like proxyState, it is assigned only in
     * realm$injectObjectContext.
     */
    private LessonColumnInfo columnInfo;
    /**
     * Holds the Realm, the Row, the default-value switch and the excluded-field list. It stays
     * null until realm$injectObjectContext runs, and every accessor below dereferences it.
     */
    private ProxyState<Lesson> proxyState;
    /**
     * Cached list views, one per link column. Each getter builds its view on first call and
     * returns the same object afterwards, so these fields stay null until first read.
     */
    private RealmList<Reference> referencesRealmList;
    private RealmList<CheatSheet> cheatSheetsRealmList;
    private RealmList<CarePlan> carePlansRealmList;
    private RealmList<Mnemonic> mnemonicsRealmList;
    private RealmList<Pathochart> pathochartsRealmList;
    private RealmList<Audio> audiosRealmList;
    private RealmList<Image> imagesRealmList;

    /**
     * Relies on proxyState already being set by realm$injectObjectContext from the thread's
     * objectContext. Every construction site in this class fills that context first. Ending
     * construction here switches the setters from the default-value rules to normal writes, for
     * example turning a silent id assignment into an exception.
     */
    com_pridelio_academygo_model_lessons_LessonRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to whatever the current thread's objectContext holds: Realm, Row, column
     * info, whether field-initializer defaults are written, and which fields are excluded. The
     * null check makes a second call a no-op, so the first binding stays in place.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context is thread-local and is filled by the caller just before construction.
        // Reading it at any other time would pick up a stale row or nothing.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (LessonColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Lesson>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * checkIfValid throws if the Realm is closed or used from another thread. The stored 64-bit
     * value is then narrowed to int; a stored 4294967301 (2^32 + 5) would read back as 5.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * While under construction the id already came from row creation, so a default assigned by the
     * model is dropped.
     */
    @Override
    public void realmSet$id(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // This is a primary key field, and changing primary key field value is prohibited.
        proxyState.getRealm$realm().checkIfValid();
        // After construction every call throws, even one that passes the current id, but only
        // after the Realm has passed its validity check.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * title is a nullable column, so a null cell comes back as null.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$title() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.titleIndex);
    }

    /**
     * Two phases. Under construction, a value is written only when acceptDefaultValue is on, and
     * it goes through the Table with the trailing true marking it as a default. Afterwards, null
     * clears the cell and any other string is stored directly on the row.
     */
    @Override
    public void realmSet$title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Nullable column: null becomes a null cell and is not rejected.
            if (value == null) {
                row.getTable().setNull(columnInfo.titleIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.titleIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.titleIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.titleIndex, value);
        }
    }

    /**
     * courseId is a required integer column, so this read never meets a null.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$courseId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.courseIdIndex);
    }

    /**
     * Same two-phase pattern as realmSet$title, but for a required int: there is no null case, and
     * the int widens to long for storage. For example, 12 is stored as 12L.
     */
    @Override
    public void realmSet$courseId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.courseIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.courseIdIndex, value);
    }

    /**
     * Read exactly like courseId: validity check, then a long narrowed to int.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$moduleId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.moduleIdIndex);
    }

    /**
     * Identical rules to realmSet$courseId. During construction with acceptDefaultValue false, the
     * value is ignored without any error.
     */
    @Override
    public void realmSet$moduleId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.moduleIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.moduleIdIndex, value);
    }

    /**
     * Read like the other integer columns; a negative stored value comes back unchanged as a
     * negative int.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$order() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.orderIndex);
    }

    /**
     * Same two-phase rules as the other required int setters. Outside construction it writes
     * directly to the bound row after the validity check.
     */
    @Override
    public void realmSet$order(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.orderIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.orderIndex, value);
    }

    /**
     * videoUrl is nullable like title; an empty cell reads as null.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$videoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.videoUrlIndex);
    }

    /**
     * Null is accepted in both phases and stored as a null cell, the same as for realmSet$title.
     */
    @Override
    public void realmSet$videoUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.videoUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoUrlIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.videoUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.videoUrlIndex, value);
        }
    }

    /**
     * Required string column, declared REQUIRED in the schema, so a valid row always yields a
     * non-null value here.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$lessonOutline() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lessonOutlineIndex);
    }

    /**
     * Null throws IllegalArgumentException in both phases, with one exception. When construction
     * runs with acceptDefaultValue false, the method returns before the null check, so a null
     * default is silently ignored.
     */
    @Override
    public void realmSet$lessonOutline(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lessonOutline' to null.");
            }
            row.getTable().setString(columnInfo.lessonOutlineIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'lessonOutline' to null.");
        } else {
            proxyState.getRow$realm().setString(columnInfo.lessonOutlineIndex, value);
        }
    }

    /**
     * Required string read with the same validity check as the other getters.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$transcript() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.transcriptIndex);
    }

    /**
     * Same null handling as realmSet$lessonOutline: rejected with IllegalArgumentException except
     * when construction ignores defaults.
     */
    @Override
    public void realmSet$transcript(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'transcript' to null.");
            }
            row.getTable().setString(columnInfo.transcriptIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'transcript' to null.");
        } else {
            proxyState.getRow$realm().setString(columnInfo.transcriptIndex, value);
        }
    }

    /**
     * Required string, read without any conversion.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$questions() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.questionsIndex);
    }

    /**
     * Follows the lessonOutline and transcript rules. An unmanaged Lesson uses its own setter, not
     * this one, so these checks apply only to managed objects.
     */
    @Override
    public void realmSet$questions(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'questions' to null.");
            }
            row.getTable().setString(columnInfo.questionsIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'questions' to null.");
        } else {
            proxyState.getRow$realm().setString(columnInfo.questionsIndex, value);
        }
    }

    /**
     * On first call, wraps the row's link list in a RealmList bound to this Realm and stores it.
     * The view is backed by the OsList, so later changes to the row show through the same cached
     * object.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Reference> realmGet$references() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (referencesRealmList != null) {
            return referencesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.referencesIndex);
            referencesRealmList = new RealmList<Reference>(Reference.class, osList, proxyState.getRealm$realm());
            return referencesRealmList;
        }
    }

    /**
     * Rules during construction: if defaults are not accepted, or if "references" is in the
     * excluded fields, nothing is written. createOrUpdateUsingJsonObject excludes the lists its
     * JSON will fill.
     */
    @Override
    public void realmSet$references(RealmList<Reference> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("references")) {
                return;
            }
            // An unmanaged list is rebuilt before linking. Each unmanaged element is copied in
            // with copyToRealm, and null or managed elements are kept as they are. value is
            // rebound to the new list, so the caller's list is left unmodified.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Reference> original = value;
                value = new RealmList<Reference>();
                for (Reference item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // The construction branch falls through to here, so default values and ordinary writes
        // share the same list update below.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.referencesIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            // Example: the stored list links rows [7, 9, 4] and value has three elements. Slot i
            // is overwritten with element i's row index, so there are three setRow calls and
            // nothing is removed.
            for (int i = 0; i < objects; i++) {
                Reference linkedObject = value.get(i);
                // Each element is checked just before its row index is read. An element that fails
                // the check throws with slots 0 to i-1 already rewritten and the rest untouched.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            // Reached after removeAll, so passing null empties the stored list instead of leaving
            // it as it was.
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            // Example: the stored list has 3 links and value has 2 elements. The sizes differ, so
            // all three old links are dropped and two rows are appended in order.
            for (int i = 0; i < objects; i++) {
                Reference linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same lazy view as realmGet$references, for CheatSheet links. Repeat calls return the same
     * RealmList instance.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<CheatSheet> realmGet$cheatSheets() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (cheatSheetsRealmList != null) {
            return cheatSheetsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cheatSheetsIndex);
            cheatSheetsRealmList = new RealmList<CheatSheet>(CheatSheet.class, osList, proxyState.getRealm$realm());
            return cheatSheetsRealmList;
        }
    }

    /**
     * Mirrors realmSet$references for CheatSheet links. The exclusion check uses the literal
     * "cheatSheets", which must match the string createOrUpdateUsingJsonObject puts into
     * excludeFields, or a JSON-supplied list would also receive the default.
     */
    @Override
    public void realmSet$cheatSheets(RealmList<CheatSheet> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("cheatSheets")) {
                return;
            }
            // Unmanaged elements are copied into this Realm one by one during construction;
            // elements already managed keep their identity.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<CheatSheet> original = value;
                value = new RealmList<CheatSheet>();
                for (CheatSheet item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cheatSheetsIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CheatSheet linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Only the linked row's index is stored, so the slot points at the managed row
                // behind linkedObject, not at the Java object.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CheatSheet linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazy, cached view over the CarePlan link column; it is built from columnInfo.carePlansIndex
     * on first use.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<CarePlan> realmGet$carePlans() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (carePlansRealmList != null) {
            return carePlansRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.carePlansIndex);
            carePlansRealmList = new RealmList<CarePlan>(CarePlan.class, osList, proxyState.getRealm$realm());
            return carePlansRealmList;
        }
    }

    /**
     * Same rules as the other list setters. During construction a default is skipped when defaults
     * are off or "carePlans" is excluded, and outside construction the list is rewritten in place
     * or rebuilt.
     */
    @Override
    public void realmSet$carePlans(RealmList<CarePlan> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("carePlans")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<CarePlan> original = value;
                value = new RealmList<CarePlan>();
                for (CarePlan item : original) {
                    // A null element is passed through unchanged here; whether the later
                    // checkValidObject accepts it is decided inside ProxyState.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.carePlansIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CarePlan linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Equal sizes keep the list's length and rewrite each slot, so links at positions
                // that already held the same row are written again with that same index.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CarePlan linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazy view over the Mnemonic links, cached after the first call like the other list getters.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Mnemonic> realmGet$mnemonics() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (mnemonicsRealmList != null) {
            return mnemonicsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mnemonicsIndex);
            mnemonicsRealmList = new RealmList<Mnemonic>(Mnemonic.class, osList, proxyState.getRealm$realm());
            return mnemonicsRealmList;
        }
    }

    /**
     * Same structure as realmSet$references, keyed on "mnemonics" for exclusion.
     */
    @Override
    public void realmSet$mnemonics(RealmList<Mnemonic> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("mnemonics")) {
                return;
            }
            // Example: an unmanaged list [m1 managed, m2 unmanaged] becomes [m1, copyToRealm(m2)]
            // before linking, and the caller still holds its original two-element list.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Mnemonic> original = value;
                value = new RealmList<Mnemonic>();
                for (Mnemonic item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.mnemonicsIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Mnemonic linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            // A null value ends here with the stored Mnemonic links already removed.
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Mnemonic linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazy view over the Pathochart link column, stored in pathochartsRealmList after the first
     * call.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Pathochart> realmGet$pathocharts() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (pathochartsRealmList != null) {
            return pathochartsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.pathochartsIndex);
            pathochartsRealmList = new RealmList<Pathochart>(Pathochart.class, osList, proxyState.getRealm$realm());
            return pathochartsRealmList;
        }
    }

    /**
     * Writes Pathochart links with the shared rules: the construction gate first, then either
     * slot-by-slot replacement or clear-and-append.
     */
    @Override
    public void realmSet$pathocharts(RealmList<Pathochart> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("pathocharts")) {
                return;
            }
            // Copying happens only in the construction phase. After construction, an unmanaged
            // element reaches checkValidObject unchanged.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Pathochart> original = value;
                value = new RealmList<Pathochart>();
                for (Pathochart item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.pathochartsIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Pathochart linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Example: two stored links and a two-element value give setRow(0, …) and
                // setRow(1, …), with no removal.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Pathochart linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazy view over the Audio links. The cache holds for the proxy's lifetime because nothing in
     * this class resets it.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Audio> realmGet$audios() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (audiosRealmList != null) {
            return audiosRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.audiosIndex);
            audiosRealmList = new RealmList<Audio>(Audio.class, osList, proxyState.getRealm$realm());
            return audiosRealmList;
        }
    }

    /**
     * Audio variant of the list setter. During construction, "audios" in the excluded fields makes
     * the call a no-op.
     */
    @Override
    public void realmSet$audios(RealmList<Audio> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("audios")) {
                return;
            }
            // A managed list passes through as is, because its elements already have rows in a
            // Realm.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Audio> original = value;
                value = new RealmList<Audio>();
                for (Audio item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.audiosIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Audio linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            // Null empties the Audio list, matching the behaviour of the other six list setters.
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Audio linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Lazy view over the Image links, built from columnInfo.imagesIndex.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Image> realmGet$images() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (imagesRealmList != null) {
            return imagesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.imagesIndex);
            imagesRealmList = new RealmList<Image>(Image.class, osList, proxyState.getRealm$realm());
            return imagesRealmList;
        }
    }

    /**
     * Image variant of the list setter, with the same construction gate, copy-in of unmanaged
     * elements and two update strategies.
     */
    @Override
    public void realmSet$images(RealmList<Image> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("images")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Image> original = value;
                value = new RealmList<Image>();
                for (Image item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        // copyToRealm needs the typed Realm, so proxyState's BaseRealm is cast to
                        // Realm at the start of this block.
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.imagesIndex);
        // Lists of equal length are updated element by element instead of being cleared.
        if (value != null && value.size() == osList.size()) {
            // Update all elements of the list
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Image linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clear previous object list and copy all elements from the new one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            // Add all elements.
            int objects = value.size();
            // Example: the stored list has 1 link and value has 3 elements. The old link is
            // removed and three links are appended in the order of value.
            for (int i = 0; i < objects; i++) {
                Image linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Declares the sixteen persisted properties in the order LessonColumnInfo registers them; 16
     * counts them and 0 is the computed-property capacity. id is the primary key, indexed and
     * required. title and videoUrl are the only nullable scalars, and the other seven scalars are
     * required. Each list names its target class by string.
     */
    @SuppressWarnings("cast")
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Lesson", 16, 0);
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, Property.PRIMARY_KEY, Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("title", RealmFieldType.STRING, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.NOT_REQUIRED);
        builder.addPersistedProperty("courseId", RealmFieldType.INTEGER, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("moduleId", RealmFieldType.INTEGER, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("order", RealmFieldType.INTEGER, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("videoUrl", RealmFieldType.STRING, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.NOT_REQUIRED);
        builder.addPersistedProperty("lessonOutline", RealmFieldType.STRING, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("transcript", RealmFieldType.STRING, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("questions", RealmFieldType.STRING, Property.NOT_PRIMARY_KEY, Property.NOT_INDEXED, Property.REQUIRED);
        builder.addPersistedLinkProperty("references", RealmFieldType.LIST, "Reference");
        builder.addPersistedLinkProperty("cheatSheets", RealmFieldType.LIST, "CheatSheet");
        builder.addPersistedLinkProperty("carePlans", RealmFieldType.LIST, "CarePlan");
        builder.addPersistedLinkProperty("mnemonics", RealmFieldType.LIST, "Mnemonic");
        builder.addPersistedLinkProperty("pathocharts", RealmFieldType.LIST, "Pathochart");
        builder.addPersistedLinkProperty("audios", RealmFieldType.LIST, "Audio");
        builder.addPersistedLinkProperty("images", RealmFieldType.LIST, "Image");
        return builder.build();
    }

    /**
     * Returns the single shared schema instance built at class load; every caller gets the same
     * object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column indices for the given schema. The result is valid only for tables that
     * follow that schema's column numbering.
     */
    public static LessonColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LessonColumnInfo(schemaInfo);
    }

    /**
     * Both this and INTERNAL_CLASS_NAME give "Lesson", the same name the schema builder and
     * LessonColumnInfo use to find the table.
     */
    public static String getSimpleClassName() {
        return "Lesson";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "Lesson";
    }

    /**
     * Creates or updates one managed Lesson from a JSONObject and returns its proxy. With update,
     * a row whose id matches the JSON is reused; otherwise a new row is created, which requires an
     * "id" key. Keys present in the JSON overwrite fields and absent keys are left alone. Lists
     * are rebuilt from their arrays by recursing into the child proxies with the same update flag.
     */
    @SuppressWarnings("cast")
    public static Lesson createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 7 matches the number of list fields that can be excluded below.
        final List<String> excludeFields = new ArrayList<String>(7);
        com_pridelio_academygo_model_lessons_LessonRealmProxy obj = null;
        // The lookup reads the id with getLong, while the creation path further down reads it with
        // getInt.
        if (update) {
            Table table = realm.getTable(Lesson.class);
            LessonColumnInfo columnInfo = (LessonColumnInfo) realm.getSchema().getColumnInfo(Lesson.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // json.isNull is also true for an absent key. A missing or null id therefore leaves
            // rowIndex at NO_MATCH, skips the lookup and falls through to creation.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is set only around the proxy constructor and cleared in finally, so
                // a failed construction cannot leave this row in place for the next proxy built on
                // this thread. acceptDefaultValue false keeps the existing row's data intact.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Lesson.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached for every new object: without update, or when no row matched.
        if (obj == null) {
            // Excluding the lists the JSON carries stops realmSet$… from writing model defaults
            // into them during creation, because the loops below fill them anyway.
            if (json.has("references")) {
                excludeFields.add("references");
            }
            if (json.has("cheatSheets")) {
                excludeFields.add("cheatSheets");
            }
            if (json.has("carePlans")) {
                excludeFields.add("carePlans");
            }
            if (json.has("mnemonics")) {
                excludeFields.add("mnemonics");
            }
            if (json.has("pathocharts")) {
                excludeFields.add("pathocharts");
            }
            if (json.has("audios")) {
                excludeFields.add("audios");
            }
            if (json.has("images")) {
                excludeFields.add("images");
            }
            // A JSON null id creates an object with a null primary key. A missing id throws before
            // any row is created.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy) realm.createObjectInternal(Lesson.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy) realm.createObjectInternal(Lesson.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // Only keys present in the JSON are applied. On a reused row the other columns keep their
        // stored values; on a new row they hold what creation wrote.
        if (json.has("title")) {
            if (json.isNull("title")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$title(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$title((String) json.getString("title"));
            }
        }
        // The required ints reject a JSON null with IllegalArgumentException. By this point the
        // object has already been created or bound.
        if (json.has("courseId")) {
            if (json.isNull("courseId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'courseId' to null.");
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$courseId((int) json.getInt("courseId"));
            }
        }
        if (json.has("moduleId")) {
            if (json.isNull("moduleId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'moduleId' to null.");
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$moduleId((int) json.getInt("moduleId"));
            }
        }
        if (json.has("order")) {
            if (json.isNull("order")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'order' to null.");
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$order((int) json.getInt("order"));
            }
        }
        if (json.has("videoUrl")) {
            if (json.isNull("videoUrl")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$videoUrl(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$videoUrl((String) json.getString("videoUrl"));
            }
        }
        // lessonOutline, transcript and questions pass a JSON null straight to the proxy setter,
        // which throws IllegalArgumentException because these columns are required.
        if (json.has("lessonOutline")) {
            if (json.isNull("lessonOutline")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$lessonOutline(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$lessonOutline((String) json.getString("lessonOutline"));
            }
        }
        if (json.has("transcript")) {
            if (json.isNull("transcript")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$transcript(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$transcript((String) json.getString("transcript"));
            }
        }
        if (json.has("questions")) {
            if (json.isNull("questions")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$questions(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$questions((String) json.getString("questions"));
            }
        }
        // A JSON array replaces the stored list: the list is cleared, then each element is created
        // or updated through the child proxy and appended. A JSON null goes through
        // realmSet$references(null), which also empties the list. Example: two objects under
        // "references" leave exactly two links, in array order.
        if (json.has("references")) {
            if (json.isNull("references")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$references(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$references().clear();
                // getJSONArray throws JSONException if the value is not an array, and
                // getJSONObject does the same for an element that is not an object.
                JSONArray array = json.getJSONArray("references");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Reference reference = com_pridelio_academygo_model_library_ReferenceRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$references().add(reference);
                }
            }
        }
        // Same replace-by-array handling for cheatSheets; each element goes through the CheatSheet
        // proxy with this call's update flag.
        if (json.has("cheatSheets")) {
            if (json.isNull("cheatSheets")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$cheatSheets(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$cheatSheets().clear();
                JSONArray array = json.getJSONArray("cheatSheets");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CheatSheet cheatSheet = com_pridelio_academygo_model_library_CheatSheetRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$cheatSheets().add(cheatSheet);
                }
            }
        }
        // carePlans follow the same pattern. An empty JSON array leaves the list cleared and
        // empty.
        if (json.has("carePlans")) {
            if (json.isNull("carePlans")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$carePlans(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$carePlans().clear();
                JSONArray array = json.getJSONArray("carePlans");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CarePlan carePlan = com_pridelio_academygo_model_library_CarePlanRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$carePlans().add(carePlan);
                }
            }
        }
        // mnemonics are rebuilt from the array in order. A child that already exists is handled
        // according to update by the Mnemonic proxy.
        if (json.has("mnemonics")) {
            if (json.isNull("mnemonics")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$mnemonics(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$mnemonics().clear();
                JSONArray array = json.getJSONArray("mnemonics");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Mnemonic mnemonic = com_pridelio_academygo_model_library_MnemonicRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$mnemonics().add(mnemonic);
                }
            }
        }
        // pathocharts get the same clear-then-append treatment; list order follows array order.
        if (json.has("pathocharts")) {
            if (json.isNull("pathocharts")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$pathocharts(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$pathocharts().clear();
                JSONArray array = json.getJSONArray("pathocharts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Pathochart pathochart = com_pridelio_academygo_model_library_PathochartRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$pathocharts().add(pathochart);
                }
            }
        }
        // audios follow the same pattern. The getter is called per element, but it returns the
        // cached view each time.
        if (json.has("audios")) {
            if (json.isNull("audios")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$audios(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$audios().clear();
                JSONArray array = json.getJSONArray("audios");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Audio audio = com_pridelio_academygo_model_library_AudioRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$audios().add(audio);
                }
            }
        }
        // images, the last list, are handled like the others.
        if (json.has("images")) {
            if (json.isNull("images")) {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmSet$images(null);
            } else {
                ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$images().clear();
                JSONArray array = json.getJSONArray("images");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Image image = com_pridelio_academygo_model_library_ImageRealmProxy.createOrUpdateUsingJsonObject(realm, item, update);
                    ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj).realmGet$images().add(image);
                }
            }
        }
        // The proxy is managed by realm whether its row was found or newly created.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged Lesson, then copies it in with
     * copyToRealm, so unlike createOrUpdateUsingJsonObject it never updates an existing row. Keys
     * may come in any order, unknown keys are skipped, and a missing id is reported only after the
     * whole object has been read.
     */
    @SuppressWarnings("cast")
    public static Lesson createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        boolean jsonHasPrimaryKey = false;
        // A plain Lesson, so the setters called below are the model's own and touch no Realm until
        // the final copy.
        Lesson obj = new Lesson();
        final com_pridelio_academygo_model_lessons_LessonRealmProxyInterface objProxy = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // The null token is skipped before throwing, so the reader has moved past the
                // value when the exception surfaces.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    objProxy.realmSet$id((int) reader.nextInt());
                }
                // Set only after a non-null id has been read, because the null case throws first.
                jsonHasPrimaryKey = true;
            } else if (name.equals("title")) {
                // A null title is kept as null, since the column is nullable.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$title(null);
                } else {
                    objProxy.realmSet$title((String) reader.nextString());
                }
            } else if (name.equals("courseId")) {
                // Required ints throw on JSON null, the same as in createOrUpdateUsingJsonObject.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'courseId' to null.");
                } else {
                    objProxy.realmSet$courseId((int) reader.nextInt());
                }
            } else if (name.equals("moduleId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'moduleId' to null.");
                } else {
                    objProxy.realmSet$moduleId((int) reader.nextInt());
                }
            } else if (name.equals("order")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'order' to null.");
                } else {
                    objProxy.realmSet$order((int) reader.nextInt());
                }
            } else if (name.equals("videoUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$videoUrl(null);
                } else {
                    objProxy.realmSet$videoUrl((String) reader.nextString());
                }
            } else if (name.equals("lessonOutline")) {
                // For the required strings, a JSON null is stored as null in the unmanaged object.
                // Nothing here rejects it before copyToRealm.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$lessonOutline(null);
                } else {
                    objProxy.realmSet$lessonOutline((String) reader.nextString());
                }
            } else if (name.equals("transcript")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$transcript(null);
                } else {
                    objProxy.realmSet$transcript((String) reader.nextString());
                }
            } else if (name.equals("questions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$questions(null);
                } else {
                    objProxy.realmSet$questions((String) reader.nextString());
                }
            } else if (name.equals("references")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$references(null);
                } else {
                    // A fresh list is attached before the elements are read. Each element comes
                    // from the child proxy's stream reader and is appended in stream order.
                    objProxy.realmSet$references(new RealmList<Reference>());
                    // beginArray and endArray frame the elements; a non-array value here makes the
                    // reader throw.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Reference item = com_pridelio_academygo_model_library_ReferenceRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$references().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("cheatSheets")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$cheatSheets(null);
                } else {
                    objProxy.realmSet$cheatSheets(new RealmList<CheatSheet>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CheatSheet item = com_pridelio_academygo_model_library_CheatSheetRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$cheatSheets().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("carePlans")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$carePlans(null);
                } else {
                    objProxy.realmSet$carePlans(new RealmList<CarePlan>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CarePlan item = com_pridelio_academygo_model_library_CarePlanRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$carePlans().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("mnemonics")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mnemonics(null);
                } else {
                    objProxy.realmSet$mnemonics(new RealmList<Mnemonic>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Mnemonic item = com_pridelio_academygo_model_library_MnemonicRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$mnemonics().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("pathocharts")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$pathocharts(null);
                } else {
                    objProxy.realmSet$pathocharts(new RealmList<Pathochart>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Pathochart item = com_pridelio_academygo_model_library_PathochartRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$pathocharts().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("audios")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$audios(null);
                } else {
                    objProxy.realmSet$audios(new RealmList<Audio>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Audio item = com_pridelio_academygo_model_library_AudioRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$audios().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("images")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$images(null);
                } else {
                    objProxy.realmSet$images(new RealmList<Image>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Image item = com_pridelio_academygo_model_library_ImageRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$images().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are consumed whole, including nested objects or arrays, so parsing
                // resumes at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked after endObject, so the stream is already positioned past this object when the
        // exception is thrown.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // Returns the managed copy produced by copyToRealm, not the unmanaged obj built above.
        return realm.copyToRealm(obj);
    }

    /**
     * Binds a new proxy to an existing row. The context is filled with acceptDefaultValue false
     * and no excluded fields, the constructor reads it through realm$injectObjectContext, and the
     * context is cleared right after.
     */
    private static com_pridelio_academygo_model_lessons_LessonRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Default values are not accepted for the new proxy
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Lesson.class), false, Collections.<String>emptyList());
        io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy obj = new io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed Lesson for the given object. An object already managed by this Realm file
     * on this thread comes back unchanged, and one from another thread is refused. Otherwise the
     * cache is consulted, then, with update, an existing row with the same id is updated; in every
     * other case a new row is copied in.
     */
    public static Lesson copyOrUpdate(Realm realm, LessonColumnInfo columnInfo, Lesson object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // threadId is compared first, so an object from another thread throws even if it
                // belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread and same path: the object is already in this Realm and no copy is
                // made.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        Lesson realmObject = null;
        // A hit means this object was already handled earlier in the same copy chain, for example
        // when the graph reaches this lesson twice.
        Object cachedRow = cache.get(object);
        if (cachedRow != null) {
            return (Lesson) cachedRow;
        }
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Lesson.class);
            long pkColumnIndex = columnInfo.idIndex;
            // The source's id is looked up. A match turns this call into an update of that row; no
            // match means a plain copy even though update was requested.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_pridelio_academygo_model_lessons_LessonRealmProxy();
                    // Cached before update runs, so children that link back to this lesson resolve
                    // to this proxy instead of recursing again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row from an object that is not yet in this Realm. Scalar columns are collected
     * in an OsObjectBuilder and written in one createNewObject call, then the proxy is cached, and
     * then each list is filled by recursing into the child proxies.
     */
    public static Lesson copy(Realm realm, LessonColumnInfo columnInfo, Lesson newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Lesson) cachedRealmObject;
        }

        final com_pridelio_academygo_model_lessons_LessonRealmProxyInterface unmanagedSource = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) newObject;

        Table table = realm.getTable(Lesson.class);
        // flags are passed through unchanged to the builder.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, unmanagedSource.realmGet$id());
        // title and videoUrl may be null here; the required strings are expected to be non-null in
        // the source.
        builder.addString(columnInfo.titleIndex, unmanagedSource.realmGet$title());
        builder.addInteger(columnInfo.courseIdIndex, unmanagedSource.realmGet$courseId());
        builder.addInteger(columnInfo.moduleIdIndex, unmanagedSource.realmGet$moduleId());
        builder.addInteger(columnInfo.orderIndex, unmanagedSource.realmGet$order());
        builder.addString(columnInfo.videoUrlIndex, unmanagedSource.realmGet$videoUrl());
        builder.addString(columnInfo.lessonOutlineIndex, unmanagedSource.realmGet$lessonOutline());
        builder.addString(columnInfo.transcriptIndex, unmanagedSource.realmGet$transcript());
        builder.addString(columnInfo.questionsIndex, unmanagedSource.realmGet$questions());

        // Create the underlying object and cache it before setting any object/objectlist references
        com_pridelio_academygo_model_lessons_LessonRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        // Caching here, before any list is touched, is what lets a child that points back at this
        // lesson find the new copy in the map.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<Reference> referencesList = unmanagedSource.realmGet$references();
        // A null source list leaves the new row's list as created. Otherwise the list is cleared
        // and filled in order, reusing cached copies so that a child shared by several lists maps
        // to one row.
        if (referencesList != null) {
            RealmList<Reference> referencesRealmList = realmObjectCopy.realmGet$references();
            referencesRealmList.clear();
            for (int i = 0; i < referencesList.size(); i++) {
                Reference referencesItem = referencesList.get(i);
                Reference cachereferences = (Reference) cache.get(referencesItem);
                if (cachereferences != null) {
                    referencesRealmList.add(cachereferences);
                } else {
                    // Recurses into the child proxy with this call's update flag, cache and flags;
                    // the child's ColumnInfo comes from the Realm schema.
                    referencesRealmList.add(com_pridelio_academygo_model_library_ReferenceRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_ReferenceRealmProxy.ReferenceColumnInfo) realm.getSchema().getColumnInfo(Reference.class), referencesItem, update, cache, flags));
                }
            }
        }

        // cheatSheets are copied the same way: a cached managed copy is reused, and any other item
        // is copied or updated.
        RealmList<CheatSheet> cheatSheetsList = unmanagedSource.realmGet$cheatSheets();
        if (cheatSheetsList != null) {
            RealmList<CheatSheet> cheatSheetsRealmList = realmObjectCopy.realmGet$cheatSheets();
            cheatSheetsRealmList.clear();
            for (int i = 0; i < cheatSheetsList.size(); i++) {
                CheatSheet cheatSheetsItem = cheatSheetsList.get(i);
                CheatSheet cachecheatSheets = (CheatSheet) cache.get(cheatSheetsItem);
                if (cachecheatSheets != null) {
                    cheatSheetsRealmList.add(cachecheatSheets);
                } else {
                    cheatSheetsRealmList.add(com_pridelio_academygo_model_library_CheatSheetRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_CheatSheetRealmProxy.CheatSheetColumnInfo) realm.getSchema().getColumnInfo(CheatSheet.class), cheatSheetsItem, update, cache, flags));
                }
            }
        }

        // carePlans follow the same cache-first pattern, and list order is kept.
        RealmList<CarePlan> carePlansList = unmanagedSource.realmGet$carePlans();
        if (carePlansList != null) {
            RealmList<CarePlan> carePlansRealmList = realmObjectCopy.realmGet$carePlans();
            carePlansRealmList.clear();
            for (int i = 0; i < carePlansList.size(); i++) {
                CarePlan carePlansItem = carePlansList.get(i);
                CarePlan cachecarePlans = (CarePlan) cache.get(carePlansItem);
                if (cachecarePlans != null) {
                    carePlansRealmList.add(cachecarePlans);
                } else {
                    carePlansRealmList.add(com_pridelio_academygo_model_library_CarePlanRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_CarePlanRealmProxy.CarePlanColumnInfo) realm.getSchema().getColumnInfo(CarePlan.class), carePlansItem, update, cache, flags));
                }
            }
        }

        // mnemonics are copied in order. A duplicate item in the source list resolves to the same
        // managed object twice.
        RealmList<Mnemonic> mnemonicsList = unmanagedSource.realmGet$mnemonics();
        if (mnemonicsList != null) {
            RealmList<Mnemonic> mnemonicsRealmList = realmObjectCopy.realmGet$mnemonics();
            mnemonicsRealmList.clear();
            for (int i = 0; i < mnemonicsList.size(); i++) {
                Mnemonic mnemonicsItem = mnemonicsList.get(i);
                Mnemonic cachemnemonics = (Mnemonic) cache.get(mnemonicsItem);
                if (cachemnemonics != null) {
                    mnemonicsRealmList.add(cachemnemonics);
                } else {
                    mnemonicsRealmList.add(com_pridelio_academygo_model_library_MnemonicRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_MnemonicRealmProxy.MnemonicColumnInfo) realm.getSchema().getColumnInfo(Mnemonic.class), mnemonicsItem, update, cache, flags));
                }
            }
        }

        // pathocharts use the same pattern; the first occurrence of a child creates it and later
        // ones reuse the cache.
        RealmList<Pathochart> pathochartsList = unmanagedSource.realmGet$pathocharts();
        if (pathochartsList != null) {
            RealmList<Pathochart> pathochartsRealmList = realmObjectCopy.realmGet$pathocharts();
            pathochartsRealmList.clear();
            for (int i = 0; i < pathochartsList.size(); i++) {
                Pathochart pathochartsItem = pathochartsList.get(i);
                Pathochart cachepathocharts = (Pathochart) cache.get(pathochartsItem);
                if (cachepathocharts != null) {
                    pathochartsRealmList.add(cachepathocharts);
                } else {
                    pathochartsRealmList.add(com_pridelio_academygo_model_library_PathochartRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_PathochartRealmProxy.PathochartColumnInfo) realm.getSchema().getColumnInfo(Pathochart.class), pathochartsItem, update, cache, flags));
                }
            }
        }

        // audios are copied in the same way as the other lists.
        RealmList<Audio> audiosList = unmanagedSource.realmGet$audios();
        if (audiosList != null) {
            RealmList<Audio> audiosRealmList = realmObjectCopy.realmGet$audios();
            audiosRealmList.clear();
            for (int i = 0; i < audiosList.size(); i++) {
                Audio audiosItem = audiosList.get(i);
                Audio cacheaudios = (Audio) cache.get(audiosItem);
                if (cacheaudios != null) {
                    audiosRealmList.add(cacheaudios);
                } else {
                    audiosRealmList.add(com_pridelio_academygo_model_library_AudioRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_AudioRealmProxy.AudioColumnInfo) realm.getSchema().getColumnInfo(Audio.class), audiosItem, update, cache, flags));
                }
            }
        }

        // images are the last list and follow the same rules.
        RealmList<Image> imagesList = unmanagedSource.realmGet$images();
        if (imagesList != null) {
            RealmList<Image> imagesRealmList = realmObjectCopy.realmGet$images();
            imagesRealmList.clear();
            for (int i = 0; i < imagesList.size(); i++) {
                Image imagesItem = imagesList.get(i);
                Image cacheimages = (Image) cache.get(imagesItem);
                if (cacheimages != null) {
                    imagesRealmList.add(cacheimages);
                } else {
                    imagesRealmList.add(com_pridelio_academygo_model_library_ImageRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_ImageRealmProxy.ImageColumnInfo) realm.getSchema().getColumnInfo(Image.class), imagesItem, update, cache, flags));
                }
            }
        }

        // The returned proxy is also the value cached for newObject.
        return realmObjectCopy;
    }

    /**
     * Writes a lesson straight into the table through native calls and returns its row index,
     * without creating a proxy. A row with the same id already present makes it throw. Children
     * are inserted recursively unless the cache already maps them to a row.
     */
    public static long insert(Realm realm, Lesson object, Map<RealmModel,Long> cache) {
        // An object managed by this same Realm file is already stored, so only its row index is
        // returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
            && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Lesson.class);
        long tableNativePtr = table.getNativePtr();
        LessonColumnInfo columnInfo = (LessonColumnInfo) realm.getSchema().getColumnInfo(Lesson.class);
        long pkColumnIndex = columnInfo.idIndex;
        Lesson lessonObj = object;
        // id is a primitive int, so the boxed value is never null and the lookup below always
        // runs.
        Integer primaryKeyValue = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id());
        } else {
            // A matching id aborts the insert with a duplicate-key exception; insertOrUpdate
            // reuses the row instead.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the list columns are written, so a child that links back to this lesson
        // reuses rowIndex instead of inserting it again.
        cache.put(object, rowIndex);
        String realmGet$title = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$title();
        // Null strings are skipped rather than written, which leaves the new row's cell as
        // creation set it.
        if (realmGet$title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
        }
        // The trailing false marks these as ordinary writes, not default values.
        Table.nativeSetLong(tableNativePtr, columnInfo.courseIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$courseId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.moduleIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$moduleId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$order(), false);
        String realmGet$videoUrl = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$videoUrl();
        if (realmGet$videoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, realmGet$videoUrl, false);
        }
        String realmGet$lessonOutline = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$lessonOutline();
        if (realmGet$lessonOutline != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, realmGet$lessonOutline, false);
        }
        String realmGet$transcript = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$transcript();
        if (realmGet$transcript != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
        }
        String realmGet$questions = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$questions();
        if (realmGet$questions != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.questionsIndex, rowIndex, realmGet$questions, false);
        }

        RealmList<Reference> referencesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$references();
        if (referencesList != null) {
            // Elements are only appended here. A child not yet in the cache is inserted first, and
            // the row index it returns is linked.
            OsList referencesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.referencesIndex);
            for (Reference referencesItem : referencesList) {
                Long cacheItemIndexreferences = cache.get(referencesItem);
                if (cacheItemIndexreferences == null) {
                    cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insert(realm, referencesItem, cache);
                }
                referencesOsList.addRow(cacheItemIndexreferences);
            }
        }

        // cheatSheets links are appended in list order after each child is resolved through the
        // cache or inserted.
        RealmList<CheatSheet> cheatSheetsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$cheatSheets();
        if (cheatSheetsList != null) {
            OsList cheatSheetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cheatSheetsIndex);
            for (CheatSheet cheatSheetsItem : cheatSheetsList) {
                Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                if (cacheItemIndexcheatSheets == null) {
                    cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insert(realm, cheatSheetsItem, cache);
                }
                cheatSheetsOsList.addRow(cacheItemIndexcheatSheets);
            }
        }

        // carePlans are added the same way. A null list leaves the column untouched.
        RealmList<CarePlan> carePlansList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$carePlans();
        if (carePlansList != null) {
            OsList carePlansOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.carePlansIndex);
            for (CarePlan carePlansItem : carePlansList) {
                Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                if (cacheItemIndexcarePlans == null) {
                    cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insert(realm, carePlansItem, cache);
                }
                carePlansOsList.addRow(cacheItemIndexcarePlans);
            }
        }

        // mnemonics use the same cache-or-insert resolution.
        RealmList<Mnemonic> mnemonicsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$mnemonics();
        if (mnemonicsList != null) {
            OsList mnemonicsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mnemonicsIndex);
            for (Mnemonic mnemonicsItem : mnemonicsList) {
                Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                if (cacheItemIndexmnemonics == null) {
                    cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insert(realm, mnemonicsItem, cache);
                }
                mnemonicsOsList.addRow(cacheItemIndexmnemonics);
            }
        }

        // pathocharts links are appended after resolution.
        RealmList<Pathochart> pathochartsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$pathocharts();
        if (pathochartsList != null) {
            OsList pathochartsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pathochartsIndex);
            for (Pathochart pathochartsItem : pathochartsList) {
                Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                if (cacheItemIndexpathocharts == null) {
                    cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insert(realm, pathochartsItem, cache);
                }
                pathochartsOsList.addRow(cacheItemIndexpathocharts);
            }
        }

        // audios links are appended the same way.
        RealmList<Audio> audiosList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$audios();
        if (audiosList != null) {
            OsList audiosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.audiosIndex);
            for (Audio audiosItem : audiosList) {
                Long cacheItemIndexaudios = cache.get(audiosItem);
                if (cacheItemIndexaudios == null) {
                    cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insert(realm, audiosItem, cache);
                }
                audiosOsList.addRow(cacheItemIndexaudios);
            }
        }

        // images are the last list written for this row.
        RealmList<Image> imagesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$images();
        if (imagesList != null) {
            OsList imagesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.imagesIndex);
            for (Image imagesItem : imagesList) {
                Long cacheItemIndeximages = cache.get(imagesItem);
                if (cacheItemIndeximages == null) {
                    cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insert(realm, imagesItem, cache);
                }
                imagesOsList.addRow(cacheItemIndeximages);
            }
        }

        return rowIndex;
    }

    /**
     * Bulk insert that shares one Table, native pointer and column info across all objects. The
     * cache both skips objects already handled and records each new row, so children shared
     * between lessons are inserted once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Lesson.class);
        long tableNativePtr = table.getNativePtr();
        LessonColumnInfo columnInfo = (LessonColumnInfo) realm.getSchema().getColumnInfo(Lesson.class);
        long pkColumnIndex = columnInfo.idIndex;
        Lesson object = null;
        while (objects.hasNext()) {
            object = (Lesson) objects.next();
            // Skips an object inserted earlier in this batch or by a recursive child insert.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // A managed object of this file is recorded with its existing index and not
                // rewritten.
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = Table.NO_MATCH;
            Integer primaryKeyValue = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id());
            } else {
                // A duplicate id throws partway through the batch; rows written earlier in the
                // loop are not undone by this method.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            // Recorded before the lists are written, for the same back-link reason as in the
            // single-object insert.
            cache.put(object, rowIndex);
            String realmGet$title = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$title();
            if (realmGet$title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.courseIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$courseId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.moduleIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$moduleId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$order(), false);
            String realmGet$videoUrl = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$videoUrl();
            if (realmGet$videoUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, realmGet$videoUrl, false);
            }
            String realmGet$lessonOutline = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$lessonOutline();
            if (realmGet$lessonOutline != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, realmGet$lessonOutline, false);
            }
            String realmGet$transcript = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$transcript();
            if (realmGet$transcript != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
            }
            String realmGet$questions = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$questions();
            if (realmGet$questions != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.questionsIndex, rowIndex, realmGet$questions, false);
            }

            // The list handling matches the single-object insert: the new row's lists are appended
            // to and never cleared.
            RealmList<Reference> referencesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$references();
            if (referencesList != null) {
                OsList referencesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.referencesIndex);
                for (Reference referencesItem : referencesList) {
                    Long cacheItemIndexreferences = cache.get(referencesItem);
                    if (cacheItemIndexreferences == null) {
                        cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insert(realm, referencesItem, cache);
                    }
                    referencesOsList.addRow(cacheItemIndexreferences);
                }
            }

            RealmList<CheatSheet> cheatSheetsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$cheatSheets();
            if (cheatSheetsList != null) {
                OsList cheatSheetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cheatSheetsIndex);
                for (CheatSheet cheatSheetsItem : cheatSheetsList) {
                    Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                    if (cacheItemIndexcheatSheets == null) {
                        cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insert(realm, cheatSheetsItem, cache);
                    }
                    cheatSheetsOsList.addRow(cacheItemIndexcheatSheets);
                }
            }

            RealmList<CarePlan> carePlansList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$carePlans();
            if (carePlansList != null) {
                OsList carePlansOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.carePlansIndex);
                for (CarePlan carePlansItem : carePlansList) {
                    Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                    if (cacheItemIndexcarePlans == null) {
                        cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insert(realm, carePlansItem, cache);
                    }
                    carePlansOsList.addRow(cacheItemIndexcarePlans);
                }
            }

            RealmList<Mnemonic> mnemonicsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$mnemonics();
            if (mnemonicsList != null) {
                OsList mnemonicsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mnemonicsIndex);
                for (Mnemonic mnemonicsItem : mnemonicsList) {
                    Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                    if (cacheItemIndexmnemonics == null) {
                        cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insert(realm, mnemonicsItem, cache);
                    }
                    mnemonicsOsList.addRow(cacheItemIndexmnemonics);
                }
            }

            RealmList<Pathochart> pathochartsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$pathocharts();
            if (pathochartsList != null) {
                OsList pathochartsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pathochartsIndex);
                for (Pathochart pathochartsItem : pathochartsList) {
                    Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                    if (cacheItemIndexpathocharts == null) {
                        cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insert(realm, pathochartsItem, cache);
                    }
                    pathochartsOsList.addRow(cacheItemIndexpathocharts);
                }
            }

            RealmList<Audio> audiosList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$audios();
            if (audiosList != null) {
                OsList audiosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.audiosIndex);
                for (Audio audiosItem : audiosList) {
                    Long cacheItemIndexaudios = cache.get(audiosItem);
                    if (cacheItemIndexaudios == null) {
                        cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insert(realm, audiosItem, cache);
                    }
                    audiosOsList.addRow(cacheItemIndexaudios);
                }
            }

            RealmList<Image> imagesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$images();
            if (imagesList != null) {
                OsList imagesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.imagesIndex);
                for (Image imagesItem : imagesList) {
                    Long cacheItemIndeximages = cache.get(imagesItem);
                    if (cacheItemIndeximages == null) {
                        cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insert(realm, imagesItem, cache);
                    }
                    imagesOsList.addRow(cacheItemIndeximages);
                }
            }

        }
    }

    /**
     * Like insert, but an existing row with the same id is overwritten instead of rejected. Null
     * strings are written as null cells, and every list is rewritten, so the row ends up matching
     * the object exactly.
     */
    public static long insertOrUpdate(Realm realm, Lesson object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
            && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Lesson.class);
        long tableNativePtr = table.getNativePtr();
        LessonColumnInfo columnInfo = (LessonColumnInfo) realm.getSchema().getColumnInfo(Lesson.class);
        long pkColumnIndex = columnInfo.idIndex;
        Lesson lessonObj = object;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id());
        }
        // A new row is created only when no row has this id; otherwise the found row is reused
        // without error.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$id());
        }
        cache.put(object, rowIndex);
        String realmGet$title = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$title();
        if (realmGet$title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
        } else {
            // Writing null explicitly matters for a reused row, because skipping it would keep the
            // previous title.
            Table.nativeSetNull(tableNativePtr, columnInfo.titleIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.courseIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$courseId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.moduleIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$moduleId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$order(), false);
        String realmGet$videoUrl = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$videoUrl();
        if (realmGet$videoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, realmGet$videoUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, false);
        }
        String realmGet$lessonOutline = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$lessonOutline();
        if (realmGet$lessonOutline != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, realmGet$lessonOutline, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, false);
        }
        String realmGet$transcript = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$transcript();
        if (realmGet$transcript != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.transcriptIndex, rowIndex, false);
        }
        String realmGet$questions = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$questions();
        if (realmGet$questions != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.questionsIndex, rowIndex, realmGet$questions, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.questionsIndex, rowIndex, false);
        }

        // Example: the row's references hold 3 links and the lesson's list has 3 elements, which
        // gives three setRow calls. With 4 elements the list gets removeAll and four addRow calls.
        // With a null list the stored list is emptied.
        OsList referencesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.referencesIndex);
        RealmList<Reference> referencesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$references();
        if (referencesList != null && referencesList.size() == referencesOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = referencesList.size();
            for (int i = 0; i < objectCount; i++) {
                Reference referencesItem = referencesList.get(i);
                Long cacheItemIndexreferences = cache.get(referencesItem);
                if (cacheItemIndexreferences == null) {
                    // Children go through insertOrUpdate rather than insert, matching this
                    // method's overwrite behaviour.
                    cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insertOrUpdate(realm, referencesItem, cache);
                }
                referencesOsList.setRow(i, cacheItemIndexreferences);
            }
        } else {
            referencesOsList.removeAll();
            if (referencesList != null) {
                for (Reference referencesItem : referencesList) {
                    Long cacheItemIndexreferences = cache.get(referencesItem);
                    if (cacheItemIndexreferences == null) {
                        cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insertOrUpdate(realm, referencesItem, cache);
                    }
                    referencesOsList.addRow(cacheItemIndexreferences);
                }
            }
        }

        // cheatSheets use the same equal-size rewrite or clear-and-append, so stale links from an
        // earlier version of the row disappear.
        OsList cheatSheetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cheatSheetsIndex);
        RealmList<CheatSheet> cheatSheetsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$cheatSheets();
        if (cheatSheetsList != null && cheatSheetsList.size() == cheatSheetsOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = cheatSheetsList.size();
            for (int i = 0; i < objectCount; i++) {
                CheatSheet cheatSheetsItem = cheatSheetsList.get(i);
                Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                if (cacheItemIndexcheatSheets == null) {
                    cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insertOrUpdate(realm, cheatSheetsItem, cache);
                }
                cheatSheetsOsList.setRow(i, cacheItemIndexcheatSheets);
            }
        } else {
            cheatSheetsOsList.removeAll();
            if (cheatSheetsList != null) {
                for (CheatSheet cheatSheetsItem : cheatSheetsList) {
                    Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                    if (cacheItemIndexcheatSheets == null) {
                        cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insertOrUpdate(realm, cheatSheetsItem, cache);
                    }
                    cheatSheetsOsList.addRow(cacheItemIndexcheatSheets);
                }
            }
        }

        // carePlans are rewritten in the same way.
        OsList carePlansOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.carePlansIndex);
        RealmList<CarePlan> carePlansList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$carePlans();
        if (carePlansList != null && carePlansList.size() == carePlansOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = carePlansList.size();
            for (int i = 0; i < objectCount; i++) {
                CarePlan carePlansItem = carePlansList.get(i);
                Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                if (cacheItemIndexcarePlans == null) {
                    cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insertOrUpdate(realm, carePlansItem, cache);
                }
                carePlansOsList.setRow(i, cacheItemIndexcarePlans);
            }
        } else {
            carePlansOsList.removeAll();
            if (carePlansList != null) {
                for (CarePlan carePlansItem : carePlansList) {
                    Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                    if (cacheItemIndexcarePlans == null) {
                        cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insertOrUpdate(realm, carePlansItem, cache);
                    }
                    carePlansOsList.addRow(cacheItemIndexcarePlans);
                }
            }
        }

        // mnemonics: a size match rewrites slots in place; a mismatch or null rebuilds the list.
        OsList mnemonicsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mnemonicsIndex);
        RealmList<Mnemonic> mnemonicsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$mnemonics();
        if (mnemonicsList != null && mnemonicsList.size() == mnemonicsOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = mnemonicsList.size();
            for (int i = 0; i < objectCount; i++) {
                Mnemonic mnemonicsItem = mnemonicsList.get(i);
                Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                if (cacheItemIndexmnemonics == null) {
                    cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insertOrUpdate(realm, mnemonicsItem, cache);
                }
                mnemonicsOsList.setRow(i, cacheItemIndexmnemonics);
            }
        } else {
            mnemonicsOsList.removeAll();
            if (mnemonicsList != null) {
                for (Mnemonic mnemonicsItem : mnemonicsList) {
                    Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                    if (cacheItemIndexmnemonics == null) {
                        cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insertOrUpdate(realm, mnemonicsItem, cache);
                    }
                    mnemonicsOsList.addRow(cacheItemIndexmnemonics);
                }
            }
        }

        // pathocharts are handled like the other lists.
        OsList pathochartsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pathochartsIndex);
        RealmList<Pathochart> pathochartsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$pathocharts();
        if (pathochartsList != null && pathochartsList.size() == pathochartsOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = pathochartsList.size();
            for (int i = 0; i < objectCount; i++) {
                Pathochart pathochartsItem = pathochartsList.get(i);
                Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                if (cacheItemIndexpathocharts == null) {
                    cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insertOrUpdate(realm, pathochartsItem, cache);
                }
                pathochartsOsList.setRow(i, cacheItemIndexpathocharts);
            }
        } else {
            pathochartsOsList.removeAll();
            if (pathochartsList != null) {
                for (Pathochart pathochartsItem : pathochartsList) {
                    Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                    if (cacheItemIndexpathocharts == null) {
                        cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insertOrUpdate(realm, pathochartsItem, cache);
                    }
                    pathochartsOsList.addRow(cacheItemIndexpathocharts);
                }
            }
        }

        // audios are rewritten the same way.
        OsList audiosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.audiosIndex);
        RealmList<Audio> audiosList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$audios();
        if (audiosList != null && audiosList.size() == audiosOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = audiosList.size();
            for (int i = 0; i < objectCount; i++) {
                Audio audiosItem = audiosList.get(i);
                Long cacheItemIndexaudios = cache.get(audiosItem);
                if (cacheItemIndexaudios == null) {
                    cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insertOrUpdate(realm, audiosItem, cache);
                }
                audiosOsList.setRow(i, cacheItemIndexaudios);
            }
        } else {
            audiosOsList.removeAll();
            if (audiosList != null) {
                for (Audio audiosItem : audiosList) {
                    Long cacheItemIndexaudios = cache.get(audiosItem);
                    if (cacheItemIndexaudios == null) {
                        cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insertOrUpdate(realm, audiosItem, cache);
                    }
                    audiosOsList.addRow(cacheItemIndexaudios);
                }
            }
        }

        // images are rewritten last, using the same rules.
        OsList imagesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.imagesIndex);
        RealmList<Image> imagesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) lessonObj).realmGet$images();
        if (imagesList != null && imagesList.size() == imagesOsList.size()) {
            // Lists of equal length are updated element by element instead of being cleared.
            int objectCount = imagesList.size();
            for (int i = 0; i < objectCount; i++) {
                Image imagesItem = imagesList.get(i);
                Long cacheItemIndeximages = cache.get(imagesItem);
                if (cacheItemIndeximages == null) {
                    cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                }
                imagesOsList.setRow(i, cacheItemIndeximages);
            }
        } else {
            imagesOsList.removeAll();
            if (imagesList != null) {
                for (Image imagesItem : imagesList) {
                    Long cacheItemIndeximages = cache.get(imagesItem);
                    if (cacheItemIndeximages == null) {
                        cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                    }
                    imagesOsList.addRow(cacheItemIndeximages);
                }
            }
        }

        // Returns the index of the row that was found or created.
        return rowIndex;
    }

    /**
     * Bulk version of insertOrUpdate. Objects already in the cache or managed by this file are
     * skipped after their index is recorded, and every other object overwrites or creates its row.
     * Unlike the bulk insert, an existing id never throws.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Lesson.class);
        long tableNativePtr = table.getNativePtr();
        LessonColumnInfo columnInfo = (LessonColumnInfo) realm.getSchema().getColumnInfo(Lesson.class);
        long pkColumnIndex = columnInfo.idIndex;
        Lesson object = null;
        while (objects.hasNext()) {
            object = (Lesson) objects.next();
            // An object already handled, even by a child recursion from an earlier lesson, is not
            // written twice.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = Table.NO_MATCH;
            Integer primaryKeyValue = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id());
            }
            if (rowIndex == Table.NO_MATCH) {
                // Only a missing id leads to row creation; an existing row is silently reused.
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$id());
            }
            cache.put(object, rowIndex);
            String realmGet$title = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$title();
            if (realmGet$title != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
            } else {
                // Explicit null overwrites any title the reused row held.
                Table.nativeSetNull(tableNativePtr, columnInfo.titleIndex, rowIndex, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.courseIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$courseId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.moduleIdIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$moduleId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.orderIndex, rowIndex, ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$order(), false);
            String realmGet$videoUrl = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$videoUrl();
            if (realmGet$videoUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, realmGet$videoUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.videoUrlIndex, rowIndex, false);
            }
            String realmGet$lessonOutline = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$lessonOutline();
            if (realmGet$lessonOutline != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, realmGet$lessonOutline, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.lessonOutlineIndex, rowIndex, false);
            }
            String realmGet$transcript = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$transcript();
            if (realmGet$transcript != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.transcriptIndex, rowIndex, false);
            }
            String realmGet$questions = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$questions();
            if (realmGet$questions != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.questionsIndex, rowIndex, realmGet$questions, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.questionsIndex, rowIndex, false);
            }

            // Each list is rewritten per object with the same size-based strategy as the
            // single-object insertOrUpdate.
            OsList referencesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.referencesIndex);
            RealmList<Reference> referencesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$references();
            if (referencesList != null && referencesList.size() == referencesOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = referencesList.size();
                for (int i = 0; i < objectCount; i++) {
                    Reference referencesItem = referencesList.get(i);
                    Long cacheItemIndexreferences = cache.get(referencesItem);
                    if (cacheItemIndexreferences == null) {
                        cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insertOrUpdate(realm, referencesItem, cache);
                    }
                    referencesOsList.setRow(i, cacheItemIndexreferences);
                }
            } else {
                referencesOsList.removeAll();
                if (referencesList != null) {
                    for (Reference referencesItem : referencesList) {
                        Long cacheItemIndexreferences = cache.get(referencesItem);
                        if (cacheItemIndexreferences == null) {
                            cacheItemIndexreferences = com_pridelio_academygo_model_library_ReferenceRealmProxy.insertOrUpdate(realm, referencesItem, cache);
                        }
                        referencesOsList.addRow(cacheItemIndexreferences);
                    }
                }
            }

            OsList cheatSheetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cheatSheetsIndex);
            RealmList<CheatSheet> cheatSheetsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$cheatSheets();
            if (cheatSheetsList != null && cheatSheetsList.size() == cheatSheetsOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = cheatSheetsList.size();
                for (int i = 0; i < objectCount; i++) {
                    CheatSheet cheatSheetsItem = cheatSheetsList.get(i);
                    Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                    if (cacheItemIndexcheatSheets == null) {
                        cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insertOrUpdate(realm, cheatSheetsItem, cache);
                    }
                    cheatSheetsOsList.setRow(i, cacheItemIndexcheatSheets);
                }
            } else {
                cheatSheetsOsList.removeAll();
                if (cheatSheetsList != null) {
                    for (CheatSheet cheatSheetsItem : cheatSheetsList) {
                        Long cacheItemIndexcheatSheets = cache.get(cheatSheetsItem);
                        if (cacheItemIndexcheatSheets == null) {
                            cacheItemIndexcheatSheets = com_pridelio_academygo_model_library_CheatSheetRealmProxy.insertOrUpdate(realm, cheatSheetsItem, cache);
                        }
                        cheatSheetsOsList.addRow(cacheItemIndexcheatSheets);
                    }
                }
            }

            OsList carePlansOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.carePlansIndex);
            RealmList<CarePlan> carePlansList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$carePlans();
            if (carePlansList != null && carePlansList.size() == carePlansOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = carePlansList.size();
                for (int i = 0; i < objectCount; i++) {
                    CarePlan carePlansItem = carePlansList.get(i);
                    Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                    if (cacheItemIndexcarePlans == null) {
                        cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insertOrUpdate(realm, carePlansItem, cache);
                    }
                    carePlansOsList.setRow(i, cacheItemIndexcarePlans);
                }
            } else {
                carePlansOsList.removeAll();
                if (carePlansList != null) {
                    for (CarePlan carePlansItem : carePlansList) {
                        Long cacheItemIndexcarePlans = cache.get(carePlansItem);
                        if (cacheItemIndexcarePlans == null) {
                            cacheItemIndexcarePlans = com_pridelio_academygo_model_library_CarePlanRealmProxy.insertOrUpdate(realm, carePlansItem, cache);
                        }
                        carePlansOsList.addRow(cacheItemIndexcarePlans);
                    }
                }
            }

            OsList mnemonicsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.mnemonicsIndex);
            RealmList<Mnemonic> mnemonicsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$mnemonics();
            if (mnemonicsList != null && mnemonicsList.size() == mnemonicsOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = mnemonicsList.size();
                for (int i = 0; i < objectCount; i++) {
                    Mnemonic mnemonicsItem = mnemonicsList.get(i);
                    Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                    if (cacheItemIndexmnemonics == null) {
                        cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insertOrUpdate(realm, mnemonicsItem, cache);
                    }
                    mnemonicsOsList.setRow(i, cacheItemIndexmnemonics);
                }
            } else {
                mnemonicsOsList.removeAll();
                if (mnemonicsList != null) {
                    for (Mnemonic mnemonicsItem : mnemonicsList) {
                        Long cacheItemIndexmnemonics = cache.get(mnemonicsItem);
                        if (cacheItemIndexmnemonics == null) {
                            cacheItemIndexmnemonics = com_pridelio_academygo_model_library_MnemonicRealmProxy.insertOrUpdate(realm, mnemonicsItem, cache);
                        }
                        mnemonicsOsList.addRow(cacheItemIndexmnemonics);
                    }
                }
            }

            OsList pathochartsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pathochartsIndex);
            RealmList<Pathochart> pathochartsList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$pathocharts();
            if (pathochartsList != null && pathochartsList.size() == pathochartsOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = pathochartsList.size();
                for (int i = 0; i < objectCount; i++) {
                    Pathochart pathochartsItem = pathochartsList.get(i);
                    Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                    if (cacheItemIndexpathocharts == null) {
                        cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insertOrUpdate(realm, pathochartsItem, cache);
                    }
                    pathochartsOsList.setRow(i, cacheItemIndexpathocharts);
                }
            } else {
                pathochartsOsList.removeAll();
                if (pathochartsList != null) {
                    for (Pathochart pathochartsItem : pathochartsList) {
                        Long cacheItemIndexpathocharts = cache.get(pathochartsItem);
                        if (cacheItemIndexpathocharts == null) {
                            cacheItemIndexpathocharts = com_pridelio_academygo_model_library_PathochartRealmProxy.insertOrUpdate(realm, pathochartsItem, cache);
                        }
                        pathochartsOsList.addRow(cacheItemIndexpathocharts);
                    }
                }
            }

            OsList audiosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.audiosIndex);
            RealmList<Audio> audiosList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$audios();
            if (audiosList != null && audiosList.size() == audiosOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = audiosList.size();
                for (int i = 0; i < objectCount; i++) {
                    Audio audiosItem = audiosList.get(i);
                    Long cacheItemIndexaudios = cache.get(audiosItem);
                    if (cacheItemIndexaudios == null) {
                        cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insertOrUpdate(realm, audiosItem, cache);
                    }
                    audiosOsList.setRow(i, cacheItemIndexaudios);
                }
            } else {
                audiosOsList.removeAll();
                if (audiosList != null) {
                    for (Audio audiosItem : audiosList) {
                        Long cacheItemIndexaudios = cache.get(audiosItem);
                        if (cacheItemIndexaudios == null) {
                            cacheItemIndexaudios = com_pridelio_academygo_model_library_AudioRealmProxy.insertOrUpdate(realm, audiosItem, cache);
                        }
                        audiosOsList.addRow(cacheItemIndexaudios);
                    }
                }
            }

            OsList imagesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.imagesIndex);
            RealmList<Image> imagesList = ((com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) object).realmGet$images();
            if (imagesList != null && imagesList.size() == imagesOsList.size()) {
                // Lists of equal length are updated element by element instead of being cleared.
                int objectCount = imagesList.size();
                for (int i = 0; i < objectCount; i++) {
                    Image imagesItem = imagesList.get(i);
                    Long cacheItemIndeximages = cache.get(imagesItem);
                    if (cacheItemIndeximages == null) {
                        cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                    }
                    imagesOsList.setRow(i, cacheItemIndeximages);
                }
            } else {
                imagesOsList.removeAll();
                if (imagesList != null) {
                    for (Image imagesItem : imagesList) {
                        Long cacheItemIndeximages = cache.get(imagesItem);
                        if (cacheItemIndeximages == null) {
                            cacheItemIndeximages = com_pridelio_academygo_model_library_ImageRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                        }
                        imagesOsList.addRow(cacheItemIndeximages);
                    }
                }
            }

        }
    }

    /**
     * Copies a managed lesson into a new unmanaged Lesson, following list links down to maxDepth.
     * The cache maps each managed object to its copy and the shallowest depth it was copied at, so
     * shared children become shared copies and cycles end.
     */
    public static Lesson createDetachedCopy(Lesson realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Beyond maxDepth, or for a null source, the result is null, and list loops add that null
        // as an element.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Lesson unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Lesson();
            // Registered before the fields are filled, so a cycle back to this lesson returns this
            // same unfinished copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Lesson)cachedObject.object;
            }
            unmanagedObject = (Lesson)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_pridelio_academygo_model_lessons_LessonRealmProxyInterface unmanagedCopy = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) unmanagedObject;
        com_pridelio_academygo_model_lessons_LessonRealmProxyInterface realmSource = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) realmObject;
        // Called on a plain Lesson, so this is the model's own setter and the proxy's primary-key
        // restriction does not apply.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$title(realmSource.realmGet$title());
        unmanagedCopy.realmSet$courseId(realmSource.realmGet$courseId());
        unmanagedCopy.realmSet$moduleId(realmSource.realmGet$moduleId());
        unmanagedCopy.realmSet$order(realmSource.realmGet$order());
        unmanagedCopy.realmSet$videoUrl(realmSource.realmGet$videoUrl());
        unmanagedCopy.realmSet$lessonOutline(realmSource.realmGet$lessonOutline());
        unmanagedCopy.realmSet$transcript(realmSource.realmGet$transcript());
        unmanagedCopy.realmSet$questions(realmSource.realmGet$questions());

        // Deep copy of references
        if (currentDepth == maxDepth) {
            // At the depth limit the lists are set to null, not to empty lists. Example: with
            // maxDepth 0 the copy has all nine scalars and seven null lists.
            unmanagedCopy.realmSet$references(null);
        } else {
            RealmList<Reference> managedreferencesList = realmSource.realmGet$references();
            RealmList<Reference> unmanagedreferencesList = new RealmList<Reference>();
            // The list is attached before it is filled, so the copy already holds it if a child
            // recursion reaches this lesson again through the cache.
            unmanagedCopy.realmSet$references(unmanagedreferencesList);
            // Children are copied one level deeper. With maxDepth 1 they are copied at depth 1,
            // where their own lists are cut off.
            int nextDepth = currentDepth + 1;
            int size = managedreferencesList.size();
            for (int i = 0; i < size; i++) {
                Reference item = com_pridelio_academygo_model_library_ReferenceRealmProxy.createDetachedCopy(managedreferencesList.get(i), nextDepth, maxDepth, cache);
                unmanagedreferencesList.add(item);
            }
        }

        // Deep copy of cheatSheets
        if (currentDepth == maxDepth) {
            // cheatSheets are cut off at the same depth limit as references.
            unmanagedCopy.realmSet$cheatSheets(null);
        } else {
            RealmList<CheatSheet> managedcheatSheetsList = realmSource.realmGet$cheatSheets();
            RealmList<CheatSheet> unmanagedcheatSheetsList = new RealmList<CheatSheet>();
            unmanagedCopy.realmSet$cheatSheets(unmanagedcheatSheetsList);
            int nextDepth = currentDepth + 1;
            int size = managedcheatSheetsList.size();
            for (int i = 0; i < size; i++) {
                CheatSheet item = com_pridelio_academygo_model_library_CheatSheetRealmProxy.createDetachedCopy(managedcheatSheetsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcheatSheetsList.add(item);
            }
        }

        // Deep copy of carePlans
        if (currentDepth == maxDepth) {
            // carePlans follow the same depth rule.
            unmanagedCopy.realmSet$carePlans(null);
        } else {
            RealmList<CarePlan> managedcarePlansList = realmSource.realmGet$carePlans();
            RealmList<CarePlan> unmanagedcarePlansList = new RealmList<CarePlan>();
            unmanagedCopy.realmSet$carePlans(unmanagedcarePlansList);
            int nextDepth = currentDepth + 1;
            int size = managedcarePlansList.size();
            for (int i = 0; i < size; i++) {
                CarePlan item = com_pridelio_academygo_model_library_CarePlanRealmProxy.createDetachedCopy(managedcarePlansList.get(i), nextDepth, maxDepth, cache);
                unmanagedcarePlansList.add(item);
            }
        }

        // Deep copy of mnemonics
        if (currentDepth == maxDepth) {
            // mnemonics are nulled at the limit and copied element by element below it.
            unmanagedCopy.realmSet$mnemonics(null);
        } else {
            RealmList<Mnemonic> managedmnemonicsList = realmSource.realmGet$mnemonics();
            RealmList<Mnemonic> unmanagedmnemonicsList = new RealmList<Mnemonic>();
            unmanagedCopy.realmSet$mnemonics(unmanagedmnemonicsList);
            int nextDepth = currentDepth + 1;
            int size = managedmnemonicsList.size();
            for (int i = 0; i < size; i++) {
                Mnemonic item = com_pridelio_academygo_model_library_MnemonicRealmProxy.createDetachedCopy(managedmnemonicsList.get(i), nextDepth, maxDepth, cache);
                unmanagedmnemonicsList.add(item);
            }
        }

        // Deep copy of pathocharts
        if (currentDepth == maxDepth) {
            // pathocharts follow the same depth rule.
            unmanagedCopy.realmSet$pathocharts(null);
        } else {
            RealmList<Pathochart> managedpathochartsList = realmSource.realmGet$pathocharts();
            RealmList<Pathochart> unmanagedpathochartsList = new RealmList<Pathochart>();
            unmanagedCopy.realmSet$pathocharts(unmanagedpathochartsList);
            int nextDepth = currentDepth + 1;
            int size = managedpathochartsList.size();
            for (int i = 0; i < size; i++) {
                Pathochart item = com_pridelio_academygo_model_library_PathochartRealmProxy.createDetachedCopy(managedpathochartsList.get(i), nextDepth, maxDepth, cache);
                unmanagedpathochartsList.add(item);
            }
        }

        // Deep copy of audios
        if (currentDepth == maxDepth) {
            // audios follow the same depth rule.
            unmanagedCopy.realmSet$audios(null);
        } else {
            RealmList<Audio> managedaudiosList = realmSource.realmGet$audios();
            RealmList<Audio> unmanagedaudiosList = new RealmList<Audio>();
            unmanagedCopy.realmSet$audios(unmanagedaudiosList);
            int nextDepth = currentDepth + 1;
            int size = managedaudiosList.size();
            for (int i = 0; i < size; i++) {
                Audio item = com_pridelio_academygo_model_library_AudioRealmProxy.createDetachedCopy(managedaudiosList.get(i), nextDepth, maxDepth, cache);
                unmanagedaudiosList.add(item);
            }
        }

        // Deep copy of images
        if (currentDepth == maxDepth) {
            // images follow the same depth rule and are the last field copied.
            unmanagedCopy.realmSet$images(null);
        } else {
            RealmList<Image> managedimagesList = realmSource.realmGet$images();
            RealmList<Image> unmanagedimagesList = new RealmList<Image>();
            unmanagedCopy.realmSet$images(unmanagedimagesList);
            int nextDepth = currentDepth + 1;
            int size = managedimagesList.size();
            for (int i = 0; i < size; i++) {
                Image item = com_pridelio_academygo_model_library_ImageRealmProxy.createDetachedCopy(managedimagesList.get(i), nextDepth, maxDepth, cache);
                unmanagedimagesList.add(item);
            }
        }

        // The same unmanagedObject is also stored in the cache for realmObject.
        return unmanagedObject;
    }

    /**
     * Overwrites the existing row behind realmObject with every field of newObject. All values,
     * including rebuilt lists, go into one OsObjectBuilder, and updateExistingObject applies them
     * together. Children are always copied with update true, whatever the caller of copyOrUpdate
     * passed.
     */
    static Lesson update(Realm realm, LessonColumnInfo columnInfo, Lesson realmObject, Lesson newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_pridelio_academygo_model_lessons_LessonRealmProxyInterface realmObjectTarget = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) realmObject;
        com_pridelio_academygo_model_lessons_LessonRealmProxyInterface realmObjectSource = (com_pridelio_academygo_model_lessons_LessonRealmProxyInterface) newObject;
        Table table = realm.getTable(Lesson.class);
        // Built over the same table as copy, but applied to an existing object rather than
        // creating one.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addString(columnInfo.titleIndex, realmObjectSource.realmGet$title());
        builder.addInteger(columnInfo.courseIdIndex, realmObjectSource.realmGet$courseId());
        builder.addInteger(columnInfo.moduleIdIndex, realmObjectSource.realmGet$moduleId());
        builder.addInteger(columnInfo.orderIndex, realmObjectSource.realmGet$order());
        builder.addString(columnInfo.videoUrlIndex, realmObjectSource.realmGet$videoUrl());
        builder.addString(columnInfo.lessonOutlineIndex, realmObjectSource.realmGet$lessonOutline());
        builder.addString(columnInfo.transcriptIndex, realmObjectSource.realmGet$transcript());
        builder.addString(columnInfo.questionsIndex, realmObjectSource.realmGet$questions());

        // Add all "object reference" fields
        RealmList<Reference> referencesList = realmObjectSource.realmGet$references();
        // The rebuilt list holds managed objects only: cached copies, or results of the child's
        // copyOrUpdate.
        if (referencesList != null) {
            RealmList<Reference> referencesManagedCopy = new RealmList<Reference>();
            for (int i = 0; i < referencesList.size(); i++) {
                Reference referencesItem = referencesList.get(i);
                Reference cachereferences = (Reference) cache.get(referencesItem);
                if (cachereferences != null) {
                    referencesManagedCopy.add(cachereferences);
                } else {
                    referencesManagedCopy.add(com_pridelio_academygo_model_library_ReferenceRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_ReferenceRealmProxy.ReferenceColumnInfo) realm.getSchema().getColumnInfo(Reference.class), referencesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.referencesIndex, referencesManagedCopy);
        } else {
            // A null source list becomes an empty list, so the stored links are cleared rather
            // than kept.
            builder.addObjectList(columnInfo.referencesIndex, new RealmList<Reference>());
        }

        // cheatSheets are rebuilt the same way; null clears them.
        RealmList<CheatSheet> cheatSheetsList = realmObjectSource.realmGet$cheatSheets();
        if (cheatSheetsList != null) {
            RealmList<CheatSheet> cheatSheetsManagedCopy = new RealmList<CheatSheet>();
            for (int i = 0; i < cheatSheetsList.size(); i++) {
                CheatSheet cheatSheetsItem = cheatSheetsList.get(i);
                CheatSheet cachecheatSheets = (CheatSheet) cache.get(cheatSheetsItem);
                if (cachecheatSheets != null) {
                    cheatSheetsManagedCopy.add(cachecheatSheets);
                } else {
                    cheatSheetsManagedCopy.add(com_pridelio_academygo_model_library_CheatSheetRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_CheatSheetRealmProxy.CheatSheetColumnInfo) realm.getSchema().getColumnInfo(CheatSheet.class), cheatSheetsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.cheatSheetsIndex, cheatSheetsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.cheatSheetsIndex, new RealmList<CheatSheet>());
        }

        // carePlans are rebuilt from the source, or emptied when it is null.
        RealmList<CarePlan> carePlansList = realmObjectSource.realmGet$carePlans();
        if (carePlansList != null) {
            RealmList<CarePlan> carePlansManagedCopy = new RealmList<CarePlan>();
            for (int i = 0; i < carePlansList.size(); i++) {
                CarePlan carePlansItem = carePlansList.get(i);
                CarePlan cachecarePlans = (CarePlan) cache.get(carePlansItem);
                if (cachecarePlans != null) {
                    carePlansManagedCopy.add(cachecarePlans);
                } else {
                    carePlansManagedCopy.add(com_pridelio_academygo_model_library_CarePlanRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_CarePlanRealmProxy.CarePlanColumnInfo) realm.getSchema().getColumnInfo(CarePlan.class), carePlansItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.carePlansIndex, carePlansManagedCopy);
        } else {
            builder.addObjectList(columnInfo.carePlansIndex, new RealmList<CarePlan>());
        }

        // mnemonics are rebuilt or emptied.
        RealmList<Mnemonic> mnemonicsList = realmObjectSource.realmGet$mnemonics();
        if (mnemonicsList != null) {
            RealmList<Mnemonic> mnemonicsManagedCopy = new RealmList<Mnemonic>();
            for (int i = 0; i < mnemonicsList.size(); i++) {
                Mnemonic mnemonicsItem = mnemonicsList.get(i);
                Mnemonic cachemnemonics = (Mnemonic) cache.get(mnemonicsItem);
                if (cachemnemonics != null) {
                    mnemonicsManagedCopy.add(cachemnemonics);
                } else {
                    mnemonicsManagedCopy.add(com_pridelio_academygo_model_library_MnemonicRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_MnemonicRealmProxy.MnemonicColumnInfo) realm.getSchema().getColumnInfo(Mnemonic.class), mnemonicsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.mnemonicsIndex, mnemonicsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.mnemonicsIndex, new RealmList<Mnemonic>());
        }

        // pathocharts are rebuilt or emptied.
        RealmList<Pathochart> pathochartsList = realmObjectSource.realmGet$pathocharts();
        if (pathochartsList != null) {
            RealmList<Pathochart> pathochartsManagedCopy = new RealmList<Pathochart>();
            for (int i = 0; i < pathochartsList.size(); i++) {
                Pathochart pathochartsItem = pathochartsList.get(i);
                Pathochart cachepathocharts = (Pathochart) cache.get(pathochartsItem);
                if (cachepathocharts != null) {
                    pathochartsManagedCopy.add(cachepathocharts);
                } else {
                    pathochartsManagedCopy.add(com_pridelio_academygo_model_library_PathochartRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_PathochartRealmProxy.PathochartColumnInfo) realm.getSchema().getColumnInfo(Pathochart.class), pathochartsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.pathochartsIndex, pathochartsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.pathochartsIndex, new RealmList<Pathochart>());
        }

        // audios are rebuilt or emptied.
        RealmList<Audio> audiosList = realmObjectSource.realmGet$audios();
        if (audiosList != null) {
            RealmList<Audio> audiosManagedCopy = new RealmList<Audio>();
            for (int i = 0; i < audiosList.size(); i++) {
                Audio audiosItem = audiosList.get(i);
                Audio cacheaudios = (Audio) cache.get(audiosItem);
                if (cacheaudios != null) {
                    audiosManagedCopy.add(cacheaudios);
                } else {
                    audiosManagedCopy.add(com_pridelio_academygo_model_library_AudioRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_AudioRealmProxy.AudioColumnInfo) realm.getSchema().getColumnInfo(Audio.class), audiosItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.audiosIndex, audiosManagedCopy);
        } else {
            builder.addObjectList(columnInfo.audiosIndex, new RealmList<Audio>());
        }

        // images are rebuilt or emptied, completing the sixteen columns in the builder.
        RealmList<Image> imagesList = realmObjectSource.realmGet$images();
        if (imagesList != null) {
            RealmList<Image> imagesManagedCopy = new RealmList<Image>();
            for (int i = 0; i < imagesList.size(); i++) {
                Image imagesItem = imagesList.get(i);
                Image cacheimages = (Image) cache.get(imagesItem);
                if (cacheimages != null) {
                    imagesManagedCopy.add(cacheimages);
                } else {
                    imagesManagedCopy.add(com_pridelio_academygo_model_library_ImageRealmProxy.copyOrUpdate(realm, (com_pridelio_academygo_model_library_ImageRealmProxy.ImageColumnInfo) realm.getSchema().getColumnInfo(Image.class), imagesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.imagesIndex, imagesManagedCopy);
        } else {
            builder.addObjectList(columnInfo.imagesIndex, new RealmList<Image>());
        }

        // Applies every collected column to the existing object at once.
        builder.updateExistingObject();
        // Returns the same proxy that copyOrUpdate cached, now reflecting newObject's values.
        return realmObject;
    }

    /**
     * A proxy that is not valid prints "Invalid object". Otherwise every scalar is printed and
     * each list appears as its size only, for example "Lesson =
     * proxy[{id:3},{title:null},…,{references:RealmList<Reference>[2]},…]".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Lesson = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        // Only the nullable strings get an explicit "null" fallback.
        stringBuilder.append(realmGet$title() != null ? realmGet$title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{courseId:");
        stringBuilder.append(realmGet$courseId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{moduleId:");
        stringBuilder.append(realmGet$moduleId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{order:");
        stringBuilder.append(realmGet$order());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoUrl:");
        stringBuilder.append(realmGet$videoUrl() != null ? realmGet$videoUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lessonOutline:");
        stringBuilder.append(realmGet$lessonOutline());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{transcript:");
        stringBuilder.append(realmGet$transcript());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{questions:");
        stringBuilder.append(realmGet$questions());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{references:");
        // Printing a list size goes through the getter, which builds and caches the list view if
        // this is its first use.
        stringBuilder.append("RealmList<Reference>[").append(realmGet$references().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cheatSheets:");
        stringBuilder.append("RealmList<CheatSheet>[").append(realmGet$cheatSheets().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carePlans:");
        stringBuilder.append("RealmList<CarePlan>[").append(realmGet$carePlans().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mnemonics:");
        stringBuilder.append("RealmList<Mnemonic>[").append(realmGet$mnemonics().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pathocharts:");
        stringBuilder.append("RealmList<Pathochart>[").append(realmGet$pathocharts().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{audios:");
        stringBuilder.append("RealmList<Audio>[").append(realmGet$audios().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{images:");
        stringBuilder.append("RealmList<Image>[").append(realmGet$images().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding to the static methods, which use it to read another proxy's Realm and
     * row index.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Identity is the Realm file path, the table name and the row index, not field values.
     * Example: path hash P, table hash T and row 5 give 31*(31*17 + P) + T + 5, because 5 ^ (5 >>>
     * 32) is 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal when both proxies point at the same row index of the same table in the same Realm
     * file. The getClass check means a plain unmanaged Lesson never equals a proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_pridelio_academygo_model_lessons_LessonRealmProxy aLesson = (com_pridelio_academygo_model_lessons_LessonRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aLesson.proxyState.getRealm$realm().getPath();
        // Null-safe path comparison: two null paths count as equal, one null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aLesson.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after the file and table have matched.
        return proxyState.getRow$realm().getIndex() == aLesson.proxyState.getRow$realm().getIndex();
    }
}
