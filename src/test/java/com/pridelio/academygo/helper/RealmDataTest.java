/*
 * Exercises the models' JSON constructors and Realm behaviour the app relies on: link-path
 * filters, sorting on several fields, rollback of a cancelled transaction, change listeners
 * delivered on the main looper, and the schema migration from version 0. Every test starts from
 * the default Realm emptied in the setup method and closes it afterwards. The migration test works
 * on a separate DynamicRealm and compares each built class with its model's fields by reflection.
 */
package com.pridelio.academygo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.pridelio.academygo.model.Product;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.CourseSearch;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.lessons.Module;
import com.pridelio.academygo.model.library.FlashCard;
import com.pridelio.academygo.model.npq.Answer;
import com.pridelio.academygo.model.npq.Question;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's models, JSON constructors and Realm helpers over the in-memory Realm stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmDataTest {
    /**
     * Opened before each test and closed after it; every test uses this one instance.
     */
    private Realm realm;

    @Before
    public void openEmptyRealm() {
        // Realm must be initialised with the application before the default instance can be
        // opened.
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        // Rows left by another test would change the counts asserted below, so the realm is
        // emptied in a transaction.
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void close() {
        realm.close();
    }

    @Test
    public void linkPathsFilterOnCategoriesAndAnswers() throws Exception {
        realm.beginTransaction();
        // Categories map an id key to a name: cards 1 and 2 carry Cardio (3), and cards 2 and 3
        // carry Renal (4).
        realm.copyToRealmOrUpdate(new FlashCard(new JSONObject("{\"id\":1,\"categories\":{\"3\":\"Cardio\"},\"front\":\"a\"}")));
        realm.copyToRealmOrUpdate(new FlashCard(new JSONObject("{\"id\":2,\"categories\":{\"4\":\"Renal\",\"3\":\"Cardio\"}}")));
        realm.copyToRealmOrUpdate(new FlashCard(new JSONObject("{\"id\":3,\"categories\":{\"4\":\"Renal\"}}")));
        for (int i = 0; i < 3; i++) {
            // All three questions share session 7; question 0 stays unanswered, 1 gets a wrong
            // answer and 2 a correct one.
            Question question = realm.copyToRealmOrUpdate(new Question(7, new JSONObject("{\"id\":" + i + "}")));
            if (i > 0) {
                // as QuestionFragment stores an answer
                Answer answer = realm.createObject(Answer.class);
                answer.setCorrect(i == 2);
                answer.addAnswer("x");
                question.setAnswer(answer);
            }
        }
        realm.commitTransaction();

        // The link path matches cards 1 and 2, giving 2.
        assertEquals(2, realm.where(FlashCard.class).equalTo("categories.name", "Cardio").count());
        // Only cards 2 and 3 have category id 4; sorting by id descending puts 3 first and 2
        // second.
        RealmResults<FlashCard> renal = realm.where(FlashCard.class).in("categories.id", new Integer[]{4}).findAll().sort("id", Sort.DESCENDING);
        assertEquals(3, renal.get(0).getId());
        assertEquals(2, renal.get(1).getId());
        // Only question 2 is in session 7 with a correct answer.
        assertEquals(1, realm.where(Question.class).equalTo("sessionId", 7L).equalTo("answer.isCorrect", true).count());
        // Questions 1 and 2 have answers, so the unanswered question 0 is left out.
        assertEquals(2, realm.where(Question.class).isNotNull("answer").findAll().size());
        // the answer list element added to a stored answer is stored at commit
        Question answered = realm.where(Question.class).equalTo("answer.isCorrect", true).findFirst();
        assertTrue(RealmObject.isManaged(answered.getAnswer().getAnswers().get(0)));
    }

    @Test
    public void searchRowsSortOnSeveralFields() {
        realm.beginTransaction();
        // Two rows are titled Alpha and two beta; within each title the rows differ only in their
        // order values.
        realm.copyToRealmOrUpdate(new CourseSearch(1, 1, "L1", 10, 0, "M", 100, 0, "beta"));
        realm.copyToRealmOrUpdate(new CourseSearch(2, 0, "L2", 11, 1, "M", 200, 1, "Alpha"));
        realm.copyToRealmOrUpdate(new CourseSearch(3, 0, "L3", 10, 0, "M", 100, 0, "beta"));
        realm.copyToRealmOrUpdate(new CourseSearch(4, 0, "L4", 12, 0, "M", 200, 1, "Alpha"));
        realm.commitTransaction();

        // as CourseSearchFragment lists them
        RealmResults<CourseSearch> rows = realm.where(CourseSearch.class)
                .sort(new String[]{"courseTitle", "moduleOrder", "lessonOrder"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING})
                .findAll();
        List<Integer> ids = new ArrayList<>();
        // The sorted results are copied out and read in the order the query returned them.
        for (CourseSearch row : realm.copyFromRealm(rows)) {
            ids.add(row.getLessonId());
        }
        // Both Alpha rows come before both beta rows, and within each title the lower orders come
        // first, giving lesson ids 4, 2, 3, 1.
        assertEquals("[4, 2, 3, 1]", ids.toString());
    }

    @Test
    public void aCancelledTransactionLeavesNothingBehind() throws Exception {
        realm.beginTransaction();
        // Course 5 is committed first with the title Old, which the cancelled update below must
        // leave as it is.
        realm.copyToRealmOrUpdate(new Course(new JSONObject("{\"id\":5,\"title\":\"Old\"}"), realm));
        realm.commitTransaction();

        realm.beginTransaction();
        // the course constructor stores its modules and lessons, as LibraryLoader's course sync does
        realm.copyToRealmOrUpdate(new Course(new JSONObject("{\"id\":5,\"title\":\"New\",\"modules\":[{\"id\":8,"
                + "\"lessons\":[{\"id\":9,\"title\":\"L\",\"cheatsheet\":[{\"id\":4,\"cheat_sheet_title\":\"C\"}]}]}]}"), realm));
        // Inside the open transaction, the lesson stored by the constructor can already be
        // queried.
        assertEquals(1, realm.where(Lesson.class).count());
        // Changing a managed field inside the transaction is also undone by the cancel.
        realm.where(Course.class).findFirst().setLive(false);
        // Cancelling drops the new title, the live flag change and the module and lesson rows
        // stored by the constructor.
        realm.cancelTransaction();

        Course course = realm.where(Course.class).findFirst();
        assertEquals("Old", course.getTitle());
        // The course committed first reads as live, so the false set before the cancel did not
        // stick.
        assertTrue(course.isLive());
        // The sum is zero only when neither module 8 nor lesson 9 survived.
        assertEquals(0, realm.where(Module.class).count() + realm.where(Lesson.class).count());
    }

    @Test
    public void listenersFireAfterCommitsThatChangeWhatTheyWatch() throws Exception {
        // as UpgradeFragment watches its product before RevenueCatHelper has saved it
        Product pending = realm.where(Product.class).equalTo("id", "npq_unlock_all").findFirstAsync();
        List<Boolean> productCalls = new ArrayList<>();
        // Records whether the object is valid on each call; the first delivery finds no match and
        // records false.
        pending.addChangeListener(p -> productCalls.add(RealmObject.isValid(p)));
        RealmResults<Product> products = realm.where(Product.class).findAllAsync();
        List<Integer> sizes = new ArrayList<>();
        products.addChangeListener(results -> sizes.add(results.size()));
        // Idling the main looper runs the pending async queries and delivers their first results
        // to both listeners.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false]", productCalls.toString());
        assertEquals("[0]", sizes.toString());

        // Saves a product whose id comes from the productId of the store JSON.
        RealmHelper.saveProduct(new SkuDetails("{\"productId\":\"npq_unlock_all\",\"type\":\"inapp\",\"price\":\"$9\",\"title\":\"NPQ\"}"));
        // a commit on this thread shows in its results at once; the listeners run on the looper
        assertEquals(1, products.size());
        assertEquals("[0]", sizes.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the looper runs does the results listener see the new size of 1.
        assertEquals("[0, 1]", sizes.toString());

        Product product = products.get(0);
        // This listener is attached to the stored product itself, not to the pending query.
        product.addChangeListener(p -> productCalls.add(RealmObject.isValid(p)));
        RealmHelper.saveProductPurchased("other_sku", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Marking a different id purchased reaches neither object listener, so the list still
        // holds only the first false.
        assertEquals("[false]", productCalls.toString());
        RealmHelper.saveProductPurchased("npq_unlock_all", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Marking this product purchased changes the watched object, and its listener reports it
        // as valid.
        assertEquals("[false, true]", productCalls.toString());
        // Across both purchase saves the results listener ran once more, and the size stayed 1.
        assertEquals("[0, 1, 1]", sizes.toString());
        // Saving other_sku as purchased created no product row of its own.
        assertEquals(1, realm.where(Product.class).equalTo("purchased", true).count());
    }

    @Test
    public void migrationFromVersionZeroBuildsTheModelsSchema() throws Exception {
        // The migration is attached to the configuration and read back from it below, rather than
        // run by opening a typed Realm.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(26).migration(new RealmMigrationHelper()).build();
        // A DynamicRealm reads and edits the schema by class name, with no model classes needed.
        DynamicRealm dynamicRealm = DynamicRealm.getInstance(configuration);
        RealmSchema schema = dynamicRealm.getSchema();
        // the version 0 classes, which the migration only links to or edits
        for (String name : new String[]{"Category", "Reference", "Mnemonic", "Pathochart", "Audio", "Image"}) {
            // These classes are created empty; unless the migration adds fields to them, the field
            // check below leaves them out of the built set.
            schema.create(name);
        }
        // CarePlan and CheatSheet start with an orderByName field, giving the migration a field to
        // edit.
        schema.create("CarePlan").addField("orderByName", String.class);
        schema.create("CheatSheet").addField("orderByName", String.class);

        // Runs every migration step from version 0 up to the configured schema version.
        configuration.getMigration().migrate(dynamicRealm, 0, configuration.getSchemaVersion());

        Set<String> created = new HashSet<>();
        for (RealmObjectSchema classSchema : schema.getAll()) {
            // A class counts as built only when it ends up with fields; CarePlan and CheatSheet
            // are not in the expected set, so the migration leaves them fieldless.
            if (!classSchema.getFieldNames().isEmpty()) {
                created.add(classSchema.getClassName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("GlobalRank", "CategoryStat", "RealmString", "Answer", "Question", "Quiz",
                "SavedQuestion", "LastQuiz", "Calculator", "Product", "Course", "Lesson", "Module", "TimeCounter", "CourseSearch",
                "QuestionOption")), created);
        for (String name : created) {
            // each class the migration builds has the fields and primary key of its model
            Class<?> model = modelClass(name);
            // Classes with no model in the build are skipped instead of failing.
            if (model == null) {
                continue;
            }
            Set<String> fields = new HashSet<>();
            String key = null;
            // Only the model's own declared fields are read; static and @Ignore fields are skipped
            // because Realm stores neither.
            for (Field field : model.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
                    fields.add(field.getName());
                    // key keeps the @PrimaryKey field and stays null when the model has none.
                    key = field.isAnnotationPresent(PrimaryKey.class) ? field.getName() : key;
                }
            }
            RealmObjectSchema classSchema = schema.get(name);
            // The class name is the message, so a failure shows which class differs.
            assertEquals(name, fields, classSchema.getFieldNames());
            // A schema without a primary key is compared as null, which matches a model with no
            // @PrimaryKey field.
            assertEquals(name, key, classSchema.hasPrimaryKey() ? classSchema.getPrimaryKey() : null);
        }
        assertFalse(schema.get("CarePlan").getFieldNames().contains("orderByName"));
    }

    /** The model class of that name, or null where it is not in the build yet. */
    private static Class<?> modelClass(String name) {
        // Tries the base model package and then three subpackages, returning the first class that
        // loads.
        for (String pkg : new String[]{"", ".lessons", ".library", ".npq"}) {
            try {
                return Class.forName("com.pridelio.academygo.model" + pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }
}
